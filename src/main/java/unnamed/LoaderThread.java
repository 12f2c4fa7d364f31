package unnamed;

import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * One online request: POSTs data to location + name and hands the whole answer to the owner's
 * game thread (GameScreen2.queueLoad), kind 0 on success, -1 with no data on any failure. The
 * answer is dropped when the owner has stopped or replaced this loader meanwhile.
 */
final class LoaderThread implements Runnable {

    GameScreen2 owner;

    /** The request's path under location. */
    String name;

    /** The server address. */
    String location;

    byte[] data;

    final void start() {
        new Thread(this).start();
    }

    public final void run() {
        int kind = -1;
        byte[] answer = null;
        HttpConnection connection = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            connection = (HttpConnection) Connector.open(this.location + this.name, Connector.READ_WRITE, true);
            connection.setRequestMethod(HttpConnection.POST);
            connection.setRequestProperty("Content-Type", "application/octet-stream");
            connection.setRequestProperty("Content-Length", String.valueOf(this.data.length));
            out = connection.openOutputStream();
            out.write(this.data);
            out.flush();
            if (connection.getResponseCode() == HttpConnection.HTTP_OK) {
                in = connection.openInputStream();
                answer = Archive.readAll(in);
                kind = 0;
            }
        } catch (Throwable ex) {
            kind = -1;
            answer = null;
        } finally {
            close(out);
            close(in);
            close(connection);
        }
        // Under the owner's lock, as startLoader/stopLoader, so a stop cannot slip in between the
        // check and the queueing.
        synchronized (this.owner) {
            if (this.owner.loader == this) {
                GameScreen2.queueLoad(this.owner, kind, answer);
            }
        }
    }

    private static void close(Object stream) {
        try {
            if (stream instanceof InputStream) {
                ((InputStream) stream).close();
            } else if (stream instanceof OutputStream) {
                ((OutputStream) stream).close();
            } else if (stream instanceof HttpConnection) {
                ((HttpConnection) stream).close();
            }
        } catch (Throwable ex) {
        }
    }
}
