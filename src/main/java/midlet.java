/*
 * Runs the application. A date field lets the user fetch the note for a chosen day over HTTP,
 * reread the last saved note, or read an about text. A read starts an InternetConnection thread,
 * which answers through received or failure. received decodes the bytes, saves them as record 1
 * through recordStores and shows them in a FoundBox. The Calendar now is set when a read starts
 * and is used again in received to build the heading. Errors show an alert that returns to the
 * main form.
 */
import java.util.Calendar;
import java.util.Date;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;

public class midlet extends MIDlet implements CommandListener, Receiver {
    Form mainMenu = new Form (Locale.MAIN_HDR);
    DateField date = new DateField (Locale.DATEFIELD_HDR, DateField.DATE);
    /**
     * Shared between commandAction and received, so a second read started before the first answers
     * changes the heading of the first.
     */
    Calendar now = Calendar.getInstance ();
    String fileName;

    static Command QUIT_CMD = new Command (Locale.EXIT_CMD,
					    Command.EXIT, 2);
    static Command BACK_CMD = new Command (Locale.BACK_CMD,
					    Command.BACK, 2);
    static Command LAST_CMD = new Command (Locale.LAST_CMD,
					    Command.BACK, 2);
    static Command ABOUT_CMD = new Command (Locale.ABOUT_CMD,
					    Command.BACK, 2);
    static Command DO_CMD = new Command (Locale.DO_CMD, Command.ITEM, 1);

    public midlet() {
        date.setDate (now.getTime ());
        mainMenu.append (date);
        mainMenu.addCommand (DO_CMD);
        mainMenu.addCommand (LAST_CMD);
        mainMenu.addCommand (ABOUT_CMD);
        mainMenu.addCommand (QUIT_CMD);

    }
 
 protected void destroyApp(boolean unconditional) {
	mainMenu = null;
 }

 protected void pauseApp() {
 }

 protected void startApp() {
	Display.getDisplay (this).setCurrent (mainMenu);
	mainMenu.setCommandListener (this);
 }

    // Число в виде двух цифр с ведущим нулем
    String oNum2(int i) {
	// For example, 7 gives "07" and 12 gives "12", so that file names keep a fixed width.
	return i<10? "0"+i: ""+i;
    }

    public void commandAction (Command c, Displayable d) {

	if (c == QUIT_CMD) {
	    destroyApp (true);
	    notifyDestroyed();
	} else if(c == DO_CMD) {
	    final Date whichDay = date.getDate ();
	    now = Calendar.getInstance ();
	    now.setTime (whichDay);
	    // Calendar.MONTH counts from zero, hence the +1; March 5 gives fileName "0305" and
	    // requests URL + "0305.txt".
	    fileName =""+oNum2(now.get (Calendar.MONTH) + 1)+oNum2(now.get (Calendar.DAY_OF_MONTH));
	    mainMenu.setTitle (Locale.WAIT_HDR);
	    new InternetConnection(
		Locale.URL + fileName + ".txt"
		, this);
	} else if( c == LAST_CMD ) {
	    recordStores rs = new recordStores();
	    // Only one saved note is kept, so this checks for exactly one record and reads id 1.
	    if(rs.getNumRecords()==1) {
		String record = rs.getRecord(1);
		if(record != null) {
		    new FoundBox(Locale.LAST_CMD, this, mainMenu, record);
		} else {
		    error(Locale.NODATA_MSG);
		}
		rs.closeRecords();
	    } else {
		error(Locale.NODATA_MSG);
	    }
	} else if( c == ABOUT_CMD ) {
	    new FoundBox(Locale.ABOUT_CMD, this, mainMenu,
"HTTP-сервис для получения ежедневных записей о праздниках, святцах, приметах, именинниках.\n"+
"Введите день и месяц и выберите '"+Locale.DO_CMD+"' для получения записи (должна быть подключена услуга CSD-Internet или GPRS-Internet, не путать с GPRS-WAP!).\n"+
"Последняя прочитанная по сети запись автоматически сохраняется. Для ее повторного чтения выберите '"+Locale.LAST_CMD+"'.\n"+
"Сервис создан для себя, поддерживается бесплатно и я НЕ гарантирую его работы в будущем.\n"+
"(C) NoteMaker, notes@mail.example");
	}
    }

    public void received(String url, byte[] b, int size) {
	mainMenu.setTitle (Locale.MAIN_HDR);
	// Monthes is indexed by the zero-based month directly, so March 5 gives "5 марта".
	String date = ""+now.get (Calendar.DAY_OF_MONTH)+" "+Locale.Monthes[now.get (Calendar.MONTH)];
	char c[] = new char[size];
	// Перекодировка из Windows-1251
	for(int i = 0; i < size; i++) {
	    byte value = b[i];
	    // Bytes 0–127 pass through unchanged, and -88 and -72 are handled on their own. Any other
	    // negative byte v maps to 0x400 | ((v & 0x7f) - 48); for example, -64 gives 64 - 48 = 16
	    // and so 0x410.
	    c[i] = (char)(
		value<0?
		    (value==-88? 'Ё': (value==-72? 'ё': 0x400 | ((value&0x7f)-48))):
		    value);
	}
	String s = new String(c);
	recordStores rs = new recordStores();
	// The heading line is stored ahead of the text so that the last-note screen still shows the
	// day.
	if(rs.setRecord(1, date+"\n"+s) == false)
	    error( Locale.NOSAVE_MSG );
	rs.closeRecords();
	new FoundBox(date, this, mainMenu, s);
    }

    public void failure(String url) {
	mainMenu.setTitle (Locale.MAIN_HDR);
	error(Locale.FAILURE_MSG);
    }

    void error(String message) {
	Alert a = new Alert(Locale.ERROR_HDR, message, null, AlertType.ERROR);
	// FOREVER keeps the alert up until the user dismisses it, then the display goes back to
	// mainMenu.
	a.setTimeout(Alert.FOREVER);
	Display.getDisplay (this).setCurrent(a, mainMenu);
    }
}
