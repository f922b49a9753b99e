/*
 * Tests the midlet end to end inside a headless MicroEmulator, driving it through the command
 * handler a phone would call and checking which screen appears next. One-time setup writes a
 * Windows-1251 note for December 11 into a temp folder, starts NotesServer on it and makes that
 * server the HTTP proxy, so the midlet's requests reach the stub. Each test starts a fresh midlet
 * and waits through give until its first screen is shown. The port field lets a test that swaps in
 * another server restore the stub afterwards.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import com.sun.net.httpserver.HttpServer;

// Мидлет запускается в MicroEmulator без окна, записи берутся у стенда из stubs/
public class midletTest {
    /**
     * The letters ё and Щ and the newline check that Windows-1251 bytes decode back to the
     * identical string.
     */
    static final String NOTE = "Рождество. Ёлка, ёж и Щука.\nИменины: Фёдор (1-я запись)";
    static String port;
    midlet m;

    @BeforeClass
    public static void notesService() throws Exception {
	File notes = Files.createTempDirectory("notes").toFile();
	Files.write(new File(notes, "1211.txt").toPath(), NOTE.getBytes("windows-1251"));
	// Port 0 lets the system choose a free port, which is then read back from the bound address.
	port = "" + NotesServer.start(0, notes).getAddress().getPort();
	System.setProperty("http.proxyHost", "127.0.0.1");
	System.setProperty("http.proxyPort", port);
    }

    @Before
    public void start() throws Exception {
	Headless.main(new String[] {"--usesystemclassloader", "midlet"});
	m = (midlet) MIDletBridge.getCurrentMIDlet();
	// With no listener this only waits for the midlet's first screen to replace the initial one.
	give(null, null);
    }

    Displayable shown() {
	return Display.getDisplay(m).getCurrent();
    }

    // Команда, как ее дает телефон; ждем, пока экран сменится
    Displayable give(Command c, CommandListener to) throws Exception {
	Displayable old = shown();
	if (to != null)
	    to.commandAction(c, old);
	// Polls every 50 ms for at most 200 rounds (10 seconds). If the screen never changes, the old
	// one is returned and the caller's assertion fails on it.
	for (int i = 0; i < 200 && shown() == old; i++)
	    Thread.sleep(50);
	return shown();
    }

    Displayable read(int month, int day) throws Exception {
	Calendar c = Calendar.getInstance();
	// The year is fixed and the month is a zero-based Calendar constant, so DECEMBER, 11 maps to
	// the file 1211.txt.
	c.set(2026, month, day);
	m.date.setDate(c.getTime());
	return give(midlet.DO_CMD, m);
    }

    String text(Displayable d) {
	// Result forms hold their text in the first item.
	return ((StringItem) ((Form) d).get(0)).getText();
    }

    void assertError(String message, Displayable d) {
	assertEquals(Locale.ERROR_HDR, d.getTitle());
	assertEquals(message, ((Alert) d).getString());
    }

    @Test
    public void startShowsMainForm() throws Exception {
	assertSame(m.mainMenu, shown());
	assertEquals("События дня", shown().getTitle());
	DateField date = (DateField) m.mainMenu.get(0);
	Calendar c = Calendar.getInstance();
	c.setTime(date.getDate());
	assertEquals(Calendar.getInstance().get(Calendar.DAY_OF_YEAR), c.get(Calendar.DAY_OF_YEAR));
	// The command list is read through reflection with access forced, in the order the commands
	// were added.
	Method commands = Displayable.class.getDeclaredMethod("getCommands");
	commands.setAccessible(true);
	String labels = "";
	for (Object o : (Vector<?>) commands.invoke(m.mainMenu))
	    labels += ((Command) o).getLabel() + ";";
	assertEquals("Читать;Последняя;О программе;Выход;", labels);
    }

    @Test
    public void readShowsNoteOfTheDay() throws Exception {
	Displayable d = read(Calendar.DECEMBER, 11);
	assertEquals("11 декабря", d.getTitle());
	assertEquals(NOTE, text(d));
	assertEquals("События дня", m.mainMenu.getTitle());
	// The stub has no 0101.txt and answers 404, which the test expects to appear as a
	// connection-failure alert.
	assertError("Сбой связи", read(Calendar.JANUARY, 1));
    }

    @Test
    public void lastShowsNoteReadBefore() throws Exception {
	assertError("Нет сохраненной записи", give(midlet.LAST_CMD, m));
	read(Calendar.DECEMBER, 11);
	Displayable d = give(midlet.LAST_CMD, m);
	assertEquals("Последняя", d.getTitle());
	assertEquals("11 декабря\n" + NOTE, text(d));
    }

    @Test
    public void aboutShowsService() throws Exception {
	Displayable d = give(midlet.ABOUT_CMD, m);
	assertEquals("О программе", d.getTitle());
	assertTrue(text(d).startsWith("HTTP-сервис для получения ежедневных записей"));
    }

    @Test
    public void backReturnsToMainForm() throws Exception {
	FoundBox about = (FoundBox) give(midlet.ABOUT_CMD, m);
	assertSame(m.mainMenu, give(midlet.BACK_CMD, about));
    }

    @Test
    public void exitDestroysMidlet() {
	// Called directly, without give, because exit brings up no new screen to wait for.
	m.commandAction(midlet.QUIT_CMD, m.mainMenu);
	assertNull(m.mainMenu);
	assertNotSame(m, MIDletBridge.getCurrentMIDlet());
    }

    // Сервер без Content-Length (chunked) и запись длиннее начального буфера
    @Test
    public void readGrowsBufferWithoutContentLength() throws Exception {
	String note = "";
	// In Windows-1251 each character is one byte, so the body is at least three times the midlet's
	// initial buffer.
	while (note.length() < 3 * InternetConnection.INIT_BUF_SIZE)
	    note += NOTE + "\n";
	final byte[] b = note.getBytes("windows-1251");
	HttpServer chunked = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
	chunked.createContext("/", ex -> {
	    // Length 0 makes HttpServer send a chunked body with no Content-Length header.
	    ex.sendResponseHeaders(200, 0);
	    ex.getResponseBody().write(b);
	    ex.close();
	});
	chunked.start();
	// Only the port changes; proxyHost stays 127.0.0.1. The finally block restores the stub's port
	// for the other tests.
	System.setProperty("http.proxyPort", "" + chunked.getAddress().getPort());
	try {
	    assertEquals(note, text(read(Calendar.DECEMBER, 11)));
	} finally {
	    System.setProperty("http.proxyPort", port);
	    chunked.stop(0);
	}
    }
}
