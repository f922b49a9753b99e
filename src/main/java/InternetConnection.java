import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * The constructor starts this thread. Results reach the Receiver from this thread, not from the UI
 * thread.
 */
public class InternetConnection extends Thread {
    String url;
    Receiver receiver;
    // Начальный размер буфера, если не удается определить
    // размер сообщения по заголовку Content-Length.
    // Буфер будет наращиваться в два раза по мере
    // надобности.
    final static int INIT_BUF_SIZE = 1024;
    // При больших размерах буфера добавлять сверх размера
    final static int BUF_SIZE_EXTENT = 0x4000;

    public void run() {
        HttpConnection c = null;
        InputStream is = null;
        OutputStream os = null;
	int size = 0;

        try {
          try {
            c = (HttpConnection) Connector.open (url);
            c.setRequestMethod (HttpConnection.GET);
            c.setRequestProperty ("User-Agent",
                    "Profile/MIDP-1.0 Configuration/CLDC-1.0");
            is = c.openInputStream ();
            c.getType ();
	    // getLength is -1 when Content-Length is absent, which selects the growing-buffer branch
	    // below.
	    size = (int)c.getLength ();
	    byte[] b;
	    // Checked by runtime class name, so only that HTTP implementation gets the 4-byte reserve.
	    if("com.mot.cldc.io.j2me.http.Protocol".equals(c.getClass().getName())) {
		// Реализация HTTP от Motorola: в буфере держим
		// резерв в 4 байта.
		int off;
		int len;

		if (size >= 0) {
		// Сразу отведем буфер на все, что должно прийти, и попытаемся
		// сделать это одним вызовом read.
		    b = new byte[size + 4];
		    // With a known size, all of it is read before delivery. A size of 0 delivers an empty
		    // array without reading.
		    for (off = 0; off < size; off += len) {
			len = is.read (b, off, size - off);
			if (len < 0) {
			    // обрыв связи
			    receiver.failure (url);
			    // Returning here still runs the finally block, so the connection is closed.
			    return;
			}
		    }
		} else {
		// Размера нет в заголовке. Будем читать пока не придет конец,
		// наращивая буфер по мере надобности.
		    b = new byte[INIT_BUF_SIZE];
		    size = 0;
		    while (true) {
			// Each read stops 4 bytes short of the array end, so the reserve stays unused.
			int l = b.length - size - 4;
			l = is.read (b, size, l);
			if (l < 0) break;
			// одиночный байт -1 считаем концом потока
			if(l == 1 && b[size] == -1) break;
			size += l;
			// Growth from 1024 goes 2048, 4096, 8192, then 24576, because doubling 8192 is not
			// under 16384. After that it adds 16384 each time.
			if (size + 4 == b.length) {
			// Мал буфер! Расширим его.
			    int csize = size + 4, nsize;
			    if ((csize << 1) < BUF_SIZE_EXTENT)
				// при больших буфферах не будем удваивать, а только добавлять
				nsize = csize << 1;
			    else
				nsize = csize + BUF_SIZE_EXTENT;
			    byte newb[] = new byte[nsize];
			    System.arraycopy (b, 0, newb, 0, size);
			    b = newb;
			}
		    }
		}
	    } else {	
		// Остальные телефоны: читаем без резерва в буфере.

		if (size >= 0 ) {
		// Сразу отведем буфер на все, что должно прийти, и попытаемся
		// сделать это одним вызовом read.
		    b = new byte[size];
		    int l;
		    // A read returning 0 just repeats the loop. Only a negative result aborts.
		    for (int off = 0; off < size; off += l) {
			l = is.read (b, off, size - off);
			if (l < 0) {
			    // обрыв связи
			    receiver.failure (url);
			    return;
			}
		    }
		} else {
		// Размера нет в заголовке. Будем читать пока не придет конец,
		// наращивая буфер по мере надобности.
		    b = new byte[INIT_BUF_SIZE];
		    size = 0;
		    while (true) {
			int l = b.length - size;
			l = is.read (b, size, l );
			if (l < 0) break;
			size += l;
			// This uses >= so the array is enlarged before the free space at the end falls below 4
			// bytes.
			if (size + 4 >= b.length) {
			// Мал буфер! Расширим его.
			    int csize = size + 4, nsize;
			    if ((csize << 1) < BUF_SIZE_EXTENT)
				// при больших буфферах не будем удваивать, а только добавлять
				nsize = csize << 1;
			    else
				nsize = csize + BUF_SIZE_EXTENT;
			    byte newb[] = new byte[nsize];
			    System.arraycopy (b, 0, newb, 0, size);
			    b = newb;
			}
		    }
		}
	    }
	    //  Полученное сообщение передаем потребителю.
	    receiver.received (url, b, size);
          } finally {
            // Runs on success, on an early return and on an exception. A failure in close falls to
            // the catch below.
            if (is != null) is.close ();
            if (os != null) os.close ();
            if (c != null)  c.close ();
          }
        } catch (Exception e) {
            e.printStackTrace ();
            receiver.failure(url);
        }
    }

    InternetConnection(String url, Receiver r) {
	this.receiver = r;
        this.url = url.startsWith ("http://")? url : "http://" + url;
        start ();
    }

 }
