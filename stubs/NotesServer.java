// Стенд вместо HTTP-сервиса записей (Locale.URL), недоступного отсюда.
// На GET /everydaynotes/MMDD.txt отдает байты файла MMDD.txt из папки
// (записи хранятся в Windows-1251), 404 - если на этот день файла нет.
// Запуск: java stubs/NotesServer.java ПОРТ ПАПКА; мидлет ходит к нему через
// -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=ПОРТ.
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import com.sun.net.httpserver.HttpServer;

public class NotesServer {
    public static void main(String[] args) throws Exception {
	start(Integer.parseInt(args[0]), new File(args[1]));
    }

    static HttpServer start(int port, File folder) throws Exception {
	HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
	server.createContext("/everydaynotes/", ex -> {
	    File note = new File(folder, new File(ex.getRequestURI().getPath()).getName());
	    if (note.isFile()) {
		byte[] b = Files.readAllBytes(note.toPath());
		ex.getResponseHeaders().set("Content-Type", "text/plain; charset=windows-1251");
		ex.sendResponseHeaders(200, b.length);
		try (OutputStream os = ex.getResponseBody()) { os.write(b); }
	    } else {
		ex.sendResponseHeaders(404, -1);
		ex.close();
	    }
	});
	server.start();
	return server;
    }
}
