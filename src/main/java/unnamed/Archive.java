package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/**
 * The game's resources. Resource id N (pack * 1024 + entry) is the file /r/N of the jar; its bytes
 * are read whole once and kept until reset().
 */
final class Archive {
    private Hashtable cache = new Hashtable();

    /**
     * Returns null when there is no such resource.
     */
    final byte[] getBytes(int id) {
        Integer key = new Integer(id);
        byte[] data = (byte[]) cache.get(key);
        if (data == null) {
            try {
                InputStream in = Archive.class.getResourceAsStream("/r/" + id);
                if (in == null) {
                    return null;
                }
                data = readAll(in);
                in.close();
                cache.put(key, data);
            } catch (Exception ex) {
                return null;
            }
        }
        return data;
    }

    /**
     * The rest of the stream, read whole; the stream is left open.
     */
    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        int n;
        while ((n = in.read(chunk)) > 0) {
            bytes.write(chunk, 0, n);
        }
        return bytes.toByteArray();
    }

    final DataInputStream openStream(int id) {
        byte[] data = getBytes(id);
        return data == null ? null : new DataInputStream(new ByteArrayInputStream(data));
    }

    /**
     * A PNG resource; a palette, when given, replaces the image's PLTE data for this image only.
     */
    final Image loadImage(int id, byte[] palette) {
        byte[] png = getBytes(id);
        Buffers.swapChunk(png, 0, palette);
        Image image = Image.createImage(png, 0, png.length);
        // The second swap puts the cached bytes and the caller's palette back as they were.
        Buffers.swapChunk(png, 0, palette);
        return image;
    }

    final byte getByte(int id) {
        return getBytes(id)[0];
    }

    /**
     * The big-endian int at the start of the resource.
     */
    final int getValue(int id) {
        try {
            return openStream(id).readInt();
        } catch (Exception ex) {
            return 0;
        }
    }

    final void reset() {
        cache = new Hashtable();
    }
}
