/*
 * An abstract full-screen game canvas that drives its own game thread and supplies helpers for its
 * subclasses. The constructor starts the thread and waits until the thread sets the static state
 * to 1. When showNotify arrives the loop moves to state 3 and, each pass, replays queued hide and
 * show events, paces the frame, delivers a queued load result, calls update and the listener, then
 * renders into the off-screen buffer and flushes it. The helpers cover big-endian buffer coding,
 * record store persistence, sorting and searching, decoding a string table, parsing a bit-packed
 * tile map into callback hooks, and double-buffered key state guarded by keyLock.
 */
package unnamed;

import com.nokia.mid.ui.DirectUtils;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public abstract class GameScreen2 extends GameCanvas implements Runnable {
    /**
     * Set in the constructor and cleared on exit; notifyState and run also lock on it to hand
     * pendingState and stateTime between threads.
     */
    private static Thread thread;
    
    /**
     * Lifecycle shared by the UI thread and the game thread: 0 until run starts, 1 while run waits
     * for the first show, 2 once showNotify has arrived, 3 in the main loop, and 4 after exit,
     * which ends the loop.
     */
    private static volatile byte state;

    /**
     * Start time of the previous frame in milliseconds, used to measure the next frame's interval.
     */
    private long lastTime;

    
    private MIDlet midlet;

    /**
     * Optional; receives onExit, onVisibilityChanged and, on every shown frame after update, run.
     */
    Listener listener;

    /**
     * One-slot mailbox filled by queueLoad from any thread and emptied by the game loop, which
     * passes it to onRecordLoaded; every access goes through loadLock.
     */
    private volatile boolean loadPending;
    private volatile int loadKind;
    private volatile byte[] loadData;
    private Object loadLock;

    /**
     * Creates the lock on first use, so the mailbox can be used before any other setup.
     */
    private Object getLoadLock() {
        if (loadLock == null) {
            loadLock = new Object();
        }
        return loadLock;
    }
    
    /**
     * A new call overwrites a result that has not been delivered yet, so only the latest kind and
     * data arrive. An empty array is stored as null, so onRecordLoaded sees null for both an empty
     * and a missing payload.
     */
    static void queueLoad(GameScreen2 canvas, int kind, byte[] data) {
        synchronized (canvas.getLoadLock()) {
            canvas.loadPending = true;
            canvas.loadKind = kind;
            canvas.loadData = (data != null && data.length == 0) ? null : data;
        }
    }
    
    /**
     * The two buffers and their positions are shared by every instance; callers must assign a
     * buffer and reset its position before coding, and running past an array's end throws
     * ArrayIndexOutOfBoundsException.
     */
    public static byte[] readBuf;
    
    public static byte[] writeBuf;
    
    public static int readPos;
    
    public static int writePos;

    private boolean paused;
    boolean pauseRequested;
    

    /**
     * Holds every string back to back; fontOffsets has one more entry than there are strings, so
     * string i spans fontOffsets[i] up to fontOffsets[i + 1].
     */
    private byte[] fontData;
    

    private char[] fontOffsets;

    private TextEngine textEngine;
         
    /**
     * A zero or negative time returns at once; longer waits yield first. An interrupt is
     * swallowed, so the call may return early.
     */
    public static void sleep(int ms) {
        if (ms <= 0) {
            return;
        }
        if (ms >= 50) {
            Thread.yield();
        }
        // Sleep for the specified time interval.
        try {
            Thread.sleep(ms);
        } catch (InterruptedException ex) {
         }
    }
    
    public abstract void render(Graphics graphics);
    
    public abstract void update();

    /**
     * Writes a big-endian int to the write buffer.
     */
    public static void writeInt(int value) {
        // Most significant byte first, so 0x01020304 is written as 01 02 03 04 and writePos
        // advances by 4.
        writeBuf[writePos] = (byte) (value >> 24);
        writePos++;
        writeBuf[writePos] = (byte) (value >> 16);
        writePos++;
        writeBuf[writePos] = (byte) (value >> 8);
        writePos++;
        writeBuf[writePos] = (byte) value;
        writePos++;
    }

    /**
     * Writes a string to the write buffer as a 16-bit length followed by one byte per character.
     */
    public static void writeString(String text) {
        // Only the low 8 bits of each char are kept, and a length above 65535 wraps in the short.
        // For example "Hi" becomes 00 02 48 69.
        int length = text.length();
        short size = (short) length;
        writeBuf[writePos] = (byte) (size >> 8);
        writePos++;
        writeBuf[writePos] = (byte) size;
        writePos++;
        for (int i = 0; i < length; i++) {
            writeBuf[writePos] = (byte) text.charAt(i);
            writePos++;
        }
    }

    /**
     * Reads a big-endian int from the read buffer.
     */
    public static int readInt() {
        // The first byte is left unmasked on purpose: shifting it by 24 pushes any sign extension
        // out of the int, so bytes FF FF FF FE read back as -2.
        return readBuf[readPos++] << 24 | (readBuf[readPos++] & 0xff) << 16 | (readBuf[readPos++] & 0xff) << 8 | readBuf[readPos++] & 0xff;
    }

    /**
     * Reads a string written by {@link #writeString(String)} from the read buffer.
     */
    public static String readString() {
        // Masking stops after the cast to char, which keeps only the low 16 bits, so a high length
        // byte of 0x80 gives 32768 rather than a negative length.
        char length = (char) (readBuf[readPos++] << 8 | readBuf[readPos++] & 0xff);
        char[] chars = new char[length];
        for (int i = 0; i < length; i++) {
            chars[i] = (char) (readBuf[readPos + i] & 0xff);
        }
        readPos += length;
        return new String(chars);
    }

    /**
     * Returns 0 when the text is null or not a plain base-10 number, so a real 0 cannot be told
     * apart from a failure.
     */
    public static int parseInt(String text) {
        return parseIntOr(text, 0);
    }

    /**
     * Any exception from Integer.parseInt leaves the fallback unchanged.
     */
    private static int parseIntOr(String text, int fallback) {
        try {
            fallback = Integer.parseInt(text, 10);
        } catch (Exception ex) {
        }
        return fallback;
    }

    /**
     * Sorts the first {@code count} values in ascending order (comb sort).
     */
    public static void sort(int[] values, int count) {
        // The gap shrinks by 197/256, about 1/1.3 (for 10 values: 7, 5, 3, 2, 1), and passes go on
        // at gap 1 until nothing is swapped. A count of 0 or 1 makes no comparisons.
        int gap = count;
        int last = count - 1;
        boolean swapped;
        do {
            if (gap != 1) {
                gap = gap * 197 >> 8;
            }
            swapped = false;
            // Each pass walks from the top pair downward, comparing elements that are gap apart.
            int lo = last - gap;
            int hi = last;
            while (lo >= 0) {
                if (values[lo] > values[hi]) {
                    int temp = values[lo];
                    values[lo] = values[hi];
                    values[hi] = temp;
                    swapped = true;
                }
                lo--;
                hi--;
            }
        } while (swapped || gap > 1);
    }

    /**
     * Appends the decimal representation of a number to the buffer.
     */
    public static void appendInt(StringBuffer buffer, int value) {
        // Digits are inserted at a fixed position after the sign, so each later digit lands in
        // front of the earlier one and the number builds from right to left.
        int pos = buffer.length();
        int padding = 0;
        if (value < 0) {
            value = -value;
            buffer.insert(pos, '-');
            pos++;
        }
        // Values of 65536 and above use the library conversion, because the multiply-shift
        // division below is exact only across the 16-bit range.
        if (value >= 65536) {
            buffer.insert(pos, value);
            return;
        }
        int quotient;
        do {
            // value / 10
            quotient = value * 52429 >>> 19;
            // (quotient << 3) + (quotient << 1) is quotient * 10, so this adds the remainder to
            // '0'. For example 123 gives quotient 12 and digit '3', then 1 and '2', then 0 and
            // '1'.
            buffer.insert(pos, (char) (value - ((quotient << 3) + (quotient << 1)) + 48));
            padding--;
            value = quotient;
        } while (quotient != 0);
        while (padding > 0) {
            padding--;
            buffer.insert(pos, '0');
        }
    }

    /**
     * Reads all records of the record store named after the id, or returns null.
     */
    public static byte[] loadRecord(int id) {
        // Stores are named by the decimal id and opened without create, so a missing store throws
        // and yields null.
        RecordStore store = null;
        byte[] data;
        try {
            store = RecordStore.openRecordStore(String.valueOf(id), false);
            int numRecords = store.getNumRecords();
            int size = 0;
            // Record ids run from 1 to getNumRecords, which matches stores written by saveRecord
            // since it only adds records; the first pass sizes the array and the second
            // concatenates records in id order.
            for (int i = 1; i <= numRecords; i++) {
                size += store.getRecordSize(i);
            }
            data = new byte[size];
            int offset = 0;
            for (int i = 1; i <= numRecords; i++) {
                offset += store.getRecord(i, data, offset);
            }
        } catch (Throwable ex) {
            data = null;
        }
        // The store is closed whether or not reading failed, and a failure to close is ignored.
        if (store != null) {
            try {
                store.closeRecordStore();
            } catch (Throwable ex) {
            }
        }
        return data;
    }

    /**
     * Replaces the record store named after the id with the data, split into records of at most 442368 bytes.
     * A null array only deletes the store.
     */
    public static boolean saveRecord(int id, byte[] data) {
        String name = String.valueOf(id);
        RecordStore store = null;
        boolean success = true;
        try {
            // Any existing store with this name is deleted before writing, and the deletion is not
            // undone if a later step fails.
            String[] names = RecordStore.listRecordStores();
            if (names != null) {
                for (int i = 0; i < names.length; i++) {
                    if (name.equals(names[i])) {
                        RecordStore.deleteRecordStore(name);
                        break;
                    }
                }
            }
            if (data != null) {
                store = RecordStore.openRecordStore(name, true);
                // Rounds up, so 1,000,000 bytes become 3 records of 442368, 442368 and 115264
                // bytes. An empty array creates the store with no records.
                int numRecords = (data.length + 442368 - 1) / 442368;
                int offset = 0;
                for (int i = 1; i <= numRecords; i++) {
                    int size = data.length - offset;
                    if (size > 442368) {
                        size = 442368;
                    }
                    store.addRecord(data, offset, size);
                    offset += size;
                }
            }
        } catch (Throwable ex) {
            success = false;
        }
        if (store != null) {
            try {
                store.closeRecordStore();
            } catch (Throwable ex) {
            }
        }
        return success;
    }

    /**
     * Blocks the caller until the game thread has started.
     */
    public GameScreen2(MIDlet midlet) {
        // Passing false keeps key events flowing to keyPressed and keyReleased, which feed the key
        // state below.
        super(false);
        
        setFullScreenMode(true);
        
        this.midlet = midlet;
        state = 0;
        thread = new Thread(this);
        thread.start();
        // Wait until the game thread has started.
        while (state == 0) {
            sleep(50);
        }
        dirty = true;
        
        // The logical screen is fixed at 176 by 220; render, the clip helpers and the letterbox
        // code in run all measure against it.
        width = 176;
        height = 220;

        offsetX = 0;
        offsetY = 0;
        // A negative odd offset is raised by one before halving so that the shift rounds toward
        // zero, for example -3 becomes -2 and then -1.
        if (offsetX < 0) {
            offsetX++;
        }
        if (offsetY < 0) {
            offsetY++;
        }
        offsetX >>= 1;
        offsetY >>= 1;
        
    }
    
    
    /**
     * Synchronized on the canvas and acts only once; both flags stay set once raised.
     */
    public final synchronized void pause() {
        if (!paused) {
            paused = true;
            pauseRequested = true;
        }
    }
    
    /**
     * Returns a string from the game.
     */
    public final String getString(int index) {
        // Offsets are stored as chars, so a string can start no later than offset 65535.
        int offset = fontOffsets[index];
        int size = fontOffsets[index + 1] - offset;
        // When the table does not start at 0, the last two bytes of each entry are excluded from
        // the text.
        if (fontOffsets[0] != 0) {
            size -= 2;
        }
        String text = null;
        try {
              
            
            // Convert the string from byte data to a string.
            char[] chars = new char[size];
            int length = 0;
            int pos = 0;
            while (pos < size) {
                // The byte data is encoded in UTF-8 format.
                // There are three possibilities:
                // 1) a single byte representing one character.
                // 2) two bytes representing one character.
                // 3) three bytes representing one character.
                int onebyte = fontData[offset + pos] & 0xFF;
                // Pure ASCII text takes this fast path; the first byte of 128 or more falls
                // through to the full decoder below.
                if (onebyte < 128) {
                    chars[length++] = (char)onebyte;
                    pos++;
                } else {
                    break;
                }
            }
            while (pos < size) {
                int onebyte = fontData[offset + pos] & 0xFF;
                switch (onebyte >> 4) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                        // One byte values.
                        pos++;
                        chars[length++] = (char)onebyte;
                        break;
                    case 12:
                    case 13:
                        // Two byte values.
                        pos += 2;
                        // The byte is of the bit pattern "110x xxxx", bits 10-6.
                        // The subsequent byte is of the bit pattern "10xx xxxx", bits 5-0.
                        onebyte = ((onebyte & 0x1F) << 6) | (fontData[offset + pos - 1] & 0x3F);
                        chars[length++] = (char)onebyte;
                        break;
                    case 14:
                        // Three byte values.
                        pos += 3;
                        // The byte is of the bit pattern "1110 xxxx", bits 15-12.
                        // The subsequent byte is of the bit pattern "10xx xxxx", bits 11-6.
                        // The subsubsequent byte is of the bit pattern "10xx xxxx", bits 5-0.
                        onebyte = ((onebyte & 0x0F) << 12)
                                | ((fontData[offset + pos - 2] & 0x3F) << 6)
                                | ((fontData[offset + pos - 1] & 0x3F));
                        chars[length++] = (char)onebyte;
                        break;
                    default:
                        // Any other byte (a stray continuation byte, a four-byte lead) is skipped.
                        pos++;
                }
            }
            // The char array was sized by byte count, which is always enough since each character
            // uses at least one byte; only the decoded length is kept.
            text = new String(chars, 0, length);
        } catch (Exception ex) {
         }
        // Returns null if decoding throws, for example when the table is not loaded.
        return text;
    }
    
    /**
     * Loads string data.
     * @param id the id
     */
    public final void loadStrings(int id) {
        // Clears the old table first, so an id of -1 or a failed load leaves no strings or only
        // those read so far.
        fontData = null;
        fontOffsets = null;
        // Check if there is new data to load.
        if (id == -1) {
            return;
        }
        try {
            DataInputStream is = Buffers.openStream(id);
            // Read the number of strings.
            fontOffsets = new char[is.readShort() + 1];
            // Allocate the string data.
            fontData = new byte[Buffers.getLength(id) - (fontOffsets.length << 1)];
            int offset = 0;
            int index = 0;
            while (index < fontOffsets.length - 1) {
                // Store the string offset.
                // Read the string length.
                fontOffsets[index] = (char)offset;
                int size = is.readShort();
                // A zero-length entry reads nothing and gets the same start and end offset as its
                // neighbor.
                if (size > 0) {
                    is.readFully(fontData, offset, size);
                }
                offset += size;
                index++;
            }
            // Store the ending offset
            fontOffsets[index] = (char)offset;
        } catch (Exception ex) {
         
        } 
    }
    
    /**
     * Drops the current translation, shifts the target by it and restores it afterward, so pixels
     * land where a translated call would put them. For example a translation of (10, 5) with x = 3
     * draws at 13 with no translation. Alpha is processed.
     */
    public static void drawRgbTranslated(Graphics graphics, int[] rgbdata, int scanLength, int x, int y, int w, int h) {
        int originalTranslateX = graphics.getTranslateX();
        int originalTranslateY = graphics.getTranslateY();
        if (originalTranslateX != 0 || originalTranslateY != 0) {
            graphics.translate(-originalTranslateX, -originalTranslateY);
            x += originalTranslateX;
            y += originalTranslateY;
        }

        graphics.drawRGB(rgbdata, 0, scanLength, x, y, w, h, true);

        if (originalTranslateX != 0 || originalTranslateY != 0) {
            graphics.translate(originalTranslateX, originalTranslateY);
        }
    }
    
    /**
     * Created lazily and kept for the life of the canvas.
     */
    public final TextEngine getTextEngine() {
        if (textEngine == null) {
            textEngine = new TextEngine();
        }
        return textEngine;
    }
    
    public final void setGlyphs(Sprite[] glyph) {
        getTextEngine().setGlyphs(glyph);
    }
    
    public final int getFontHeight() {
        return getTextEngine().getFontHeight();
    }
    
    public final int getFontSize() {
        return getTextEngine().getFontSize();
    }
    
    /**
     * Returns the distance from the highest glyph top to the lowest glyph bottom. For glyphs with
     * offsetY 2 and 0 and heights 10 and 8 the top is 0 and the bottom 12, so the result is 12.
     */
    public final int getStringHeight(String text) {

        // Because the flag is set just before it is tested, the top is recomputed on every call.
        getTextEngine().recomputeTop = true;
        
        TextEngine textEngine = getTextEngine();
        int length = text.length();
        TextEngine.fillBuffer(text, 0, length);
        
        char[] chars = TextEngine.charBuffer;
        int height = 0;
        if (textEngine.recomputeTop) {
            textEngine.recomputeTop = false;
            if (textEngine.glyphs != null) {
                height = Integer.MAX_VALUE;
                for (int i = 0; i < length; i++) {
                    Sprite sprite = textEngine.getGlyph(chars[i]);
                    if (sprite != null) {
                        if (height > sprite.offsetY) {
                            height = sprite.offsetY;
                        }
                    }
                }
                 // No glyph found, for example with an empty string, counts as a top of 0.
                 if (height == Integer.MAX_VALUE) {
                    height = 0;
                }
            }
        }
        int top = height;
        height = 0;
        if (textEngine.glyphs != null) {
            for (int i = 0; i < length; i++) {
                Sprite sprite = textEngine.getGlyph(chars[i]);
                if (sprite != null) {
                    int value = sprite.offsetY + sprite.height;
                    if (height < value) {
                        height = value;
                    }
                }
            }
        } else if (textEngine.font != null) {
            height = textEngine.font.getHeight();
        }
        return height - top;
    }
    

    
    /**
     * Like the methods below, this copies the text into TextEngine's static charBuffer and works
     * from it, so each call replaces what the last one put there.
     */
    public final int getBufferWidth(StringBuffer text) {
        TextEngine textEngine = getTextEngine();
        int length = text.length();
        TextEngine.fillBuffer(text, length);
        return textEngine.measure(TextEngine.charBuffer, 0, length);
    } 
    
    public final int measureText(String text) {
        
        int length = text.length();
        TextEngine textEngine = getTextEngine();
        TextEngine.fillBuffer(text, 0, length);
           
        return textEngine.measure(TextEngine.charBuffer, 0, length);
    }
    
    public final void drawText(Graphics graphics, String message, int x, int y, int anchor) {
        TextEngine textEngine = getTextEngine();
        int length = message.length();
        TextEngine.fillBuffer(message, 0, length);
        textEngine.drawChars(graphics, TextEngine.charBuffer, 0, length, x, y, anchor);
    }
    
    /**
     * The text is passed through unbuffered together with a maximum width and a fixed left-top
     * alignment.
     */
    public final void drawTextAligned(Graphics graphics, String text, int x, int y, int anchor, int maxWidth) {
        getTextEngine().drawText(graphics, text, x, y, anchor, maxWidth, Graphics.LEFT | Graphics.TOP);
    }
    
    public final void drawBuffer(Graphics graphics, StringBuffer text, int x, int y) {
        TextEngine textEngine = getTextEngine();
        int length = text.length();
        TextEngine.fillBuffer(text, length);
        textEngine.drawChars(graphics, TextEngine.charBuffer, 0, length, x, y, Graphics.LEFT | Graphics.TOP);
    }
    
    /**
     * Cuts the source rectangle to the current clip before drawing, moving the source start along
     * with the destination. For example with a clip from x = 0, dx = -5 and sw = 20, 5 pixels are
     * removed so sw = 15, sx grows by 5 and dx = 0.
     */
    public static void drawImageClipped(Image source, int sx, int sy, int sw, int sh, Graphics graphics, int dx, int dy) {
        int cx = graphics.getClipX();
        int doff = cx - dx;
        if (doff > 0) {
            sw -= doff;
            sx += doff;
            dx = cx;
        }
        int clipOffset = (dx + sw) - (cx + graphics.getClipWidth());
        if (clipOffset > 0) {
            sw -= clipOffset;
        }
        int cy = graphics.getClipY();
        doff = cy - dy;
        if (doff > 0) {
            sh -= doff;
            sy += doff;
            dy = cy;
        }
        clipOffset = (dy + sh) - (cy + graphics.getClipHeight());
        if (clipOffset > 0) {
            sh -= clipOffset;
        }

        // Nothing is drawn when the region lies fully outside the clip; transform 0 draws the
        // region unrotated.
        if (sw > 0 && sh > 0) {
            graphics.drawRegion(source, sx, sy, sw, sh, 0, dx, dy, Graphics.LEFT | Graphics.TOP);
        }
    }
    
    public static Image createImage(int width, int height) {
        // Uses the Nokia DirectUtils extension to create a mutable image filled with ARGB
        // 0xFF000000.
        return DirectUtils.createImage(width, height, 0xFF000000); // Filled with opaque black
        
    }
    
    public static void getImageRgb(Image image, int[] rgbData, int scanLength, int x, int y, int width, int height) {
        image.getRGB(rgbData, 0, scanLength, x, y, width, height);
    }
    
    
    /**
     * State of the MSB-first bit reader used by loadTileMap; bitCount is how many unread low bits
     * remain in bitBuffer.
     */
    private DataInputStream mapStream;
    private int bitBuffer;
    private int bitCount;

    /**
     * Decodes a bit-packed map in three optional sections, each introduced by a one-bit flag, and
     * reports it through the on* hooks in stream order. Fields read and discarded keep the reader
     * aligned with the format.
     */
    public final void loadTileMap(int id) {
        mapStream = Buffers.openStream(id);
        bitBuffer = 0;
        bitCount = 0;
        // When the top bit of the header byte is set, sections end with 6 extra bits.
        boolean bit = readBits(8) << 24 < 0;
        if (readFlag()) {
            readBits(10);
            onMapBegin();
            if (bit) {
                readBits(6);
            }
        }
        if (readFlag()) {
            readBits(8);
            int tilesetColumns = readBits(12);
            readBits(17);
            readBits(10);
            readBits(10);
            if (readFlag()) {
                readBits(10);
            }
            int numTiles = readBits(12);
            char[] tiles = new char[numTiles + 1];
            int numbits = readBits(4);
            int i = 0;
            while (i < numTiles) {
                int tile = readBits(numbits) - 1;
                // Table entries start at 1 so that entry 0 stays 0. Each holds the tile's row in
                // the upper bits and its column plus 1 in the low 12 bits: with 8 columns a stored
                // 11 is tile 10, row 1 and column 2, giving 0x1003.
                tiles[++i] = (char)((tile / tilesetColumns << 12) | ((tile % tilesetColumns) + 1));
            }
            if (bit) {
                readBits(6);
            }
            int mapWidth = readBits(12);
            int mapHeight = readBits(12);
            onMapSize(mapWidth, mapHeight);
            // Each cell index uses as many bits as the bit length of numTiles, for example 3 bits
            // for 5 tiles. With no tiles the width is 0 and every cell reads entry 0.
            numbits = 0;
            int k = numTiles;
            while (k > 0) {
                k >>= 1;
                numbits++;
            }
            i = 0;
            while (i < mapHeight) {
                int j = 0;
                // Cells arrive row by row, left to right.
                while (j < mapWidth) {
                    onTilePlaced(j, i, tiles[readBits(numbits)]);
                    j++;
                }
                i++;
            }
        }
        if (readFlag()) {
            int rowWidth = readBits(16);
            int originX = readBits(10);
            int originY = readBits(10);
            int count = readBits(10);
            int deltaBits = readBits(5);
            int i = 0;
            while (i < count) {
                int patternIndex = readBits(10);
                int numPatterns = readBits(12);
                onTileStart(patternIndex, numPatterns);
                int[] pos = new int[numPatterns];
                int z = 0;
                // Positions are stored as gaps from the previous one and added up here, so gaps 3
                // and 25 give positions 3 and 28.
                for (int j = 0; j < numPatterns; j++) {
                    z += readBits(deltaBits);
                    pos[j] = z;
                }
                int j = 0;
                while (j < numPatterns) {
                    // Each position is unfolded into a row of rowWidth cells from the origin. With
                    // rowWidth 20 and origin (0, 0), position 28 becomes (8, 1).
                    onTileSet(patternIndex, originX + (pos[j] % rowWidth), originY + (pos[j] / rowWidth));
                    j++;
                }
                if (bit) {
                    readBits(6);
                }
                i++;
            }
        }
        // Only the stream reference is dropped here; the bit state is reset at the start of the
        // next load.
        mapStream = null;
    }
    
    /**
     * Returns up to 32 bits, most significant first, across byte boundaries. For a byte 0xB4
     * (10110100), reading 3 bits gives 5 and reading 4 more gives 0xA. At end of stream read()
     * returns -1, so further bits read as 1; a stream exception is ignored.
     */
    public final int readBits(int numBits) {
        int value = 0;
        while (numBits > 0) {
            if (bitCount == 0) {
                try {
                    bitBuffer = mapStream.read();
                } catch (Exception ex) {
                 }
                bitCount = 8;
            }
            int bitsRead = Math.min(numBits, bitCount);
            bitCount -= bitsRead;
            int tempValue = (bitBuffer >> bitCount) & ~(0xFFFFFFFF << bitsRead);
            numBits -= bitsRead;
            // numBits now counts the bits still to come, so this chunk is shifted above them.
            value |= tempValue << numBits;
        }
        return value;
    }
    
    public final boolean readFlag() {
        if (readBits(1) == 1) {
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * Hook called once, after the first section's fields are read; it does nothing here.
     */
    public void onMapBegin() {
         
    }
    
    /**
     * Hook called before any onTilePlaced with the map size in cells.
     */
    public void onMapSize(int width, int height) {
         
    }
    
    /**
     * Hook called for each cell with its packed table entry, 0 meaning table entry 0.
     */
    public void onTilePlaced(int x, int y, int tileData) {
         
    }
    
    /**
     * Hook called once for each group before the positions of that group.
     */
    public void onTileStart(int patternIndex, int tileCount) {
         
    }
    
    public void onTileSet(int patternIndex, int tileX, int tileY) {
         
    }
    
    /**
     * Searches the sorted values up to index {@code last}; returns the index of the value,
     * or the index where it would be inserted.
     */
    static int binarySearch(int[] array, int last, int searchValue) {
        int lo = 0;
        int hi = last;
        while (lo <= hi) {
            int mid = (lo + hi) >> 1;
            int midVal = array[mid];
            if (midVal < searchValue) {
                lo = mid + 1;
            } else if (midVal > searchValue) {
                hi = mid - 1;
            } else {
                return mid;
            }
        }
        return hi + 1;
    }
    
    /** The device key code for each key slot. */
    private static final int[] keyCodes = new int[64];
        static {
        // Slot 0 and every slot not assigned here stay 0, which no event matches because
        // setKeyState ignores key code 0.
        keyCodes[1] = -1;
        keyCodes[2] = -3;
        keyCodes[3] = KEY_POUND;
        keyCodes[4] = -8;
        keyCodes[5] = -4;
        keyCodes[6] = -2;
        keyCodes[8] = -5;
        keyCodes[10] = KEY_STAR;
        // Digit keys 0-9 occupy slots 16-25.
        for (int i = 0; i < 10; i++) {
            keyCodes[i + 16] = KEY_NUM0 + i;
        }
        keyCodes[27] = -6;
        keyCodes[29] = -7;
    }
    
    /**
     * The key status data. Per key: bits 0-5 count the presses, 0x40 marks a held key,
     * 0x80 a released key.
     */
    private byte[]
    keyState = new byte[64],
    /**
     * The key events collected since the last update.
     */
    keyPrev = new byte[64];
    
    /**
     * Guards both key arrays and the swap between them, since events come from the UI thread while
     * the game thread reads.
     */
    private Object keyLock = new Object();
    
    protected void keyPressed(int keyCode) {
        setKeyState(keyCode, true);
        super.keyPressed(keyCode);
        
    }
    
    protected void keyReleased(int keyCode) {
        setKeyState(keyCode, false);
        super.keyReleased(keyCode);
    }
    
    /**
     * Repeats only go to the superclass, so holding a key counts as a single press.
     */
    protected void keyRepeated(int keyCode) {
        super.keyRepeated(keyCode);
    }
    
    private void setKeyState(int keyCode, boolean pressedEvent) {
        if (keyCode == 0) {
            return;
        }
        synchronized (keyLock) {
            // Every slot mapped to this code is updated. A press is skipped while the slot is
            // already held, and the count stops at 63.
            for (int i = 1; i < 64; ++i) {
                if (keyCodes[i] == keyCode && (!pressedEvent || (keyPrev[i] & 0x40) == 0)) {
                    byte count = (byte) (keyPrev[i] & 0x3f);
                    if (pressedEvent) {
                        if (count < 63) {
                            ++count;
                        }
                        keyPrev[i] = (byte) (0x40 | count);
                    } else if ((keyPrev[i] & 0x40) != 0) {
                        keyPrev[i] = (byte) (0x80 | count);
                    }
                }
            }
        }
    }
    
     
    /**
     * Turns the collected events into the state the queries read, so a key's state changes only
     * here and in handleState. The new collecting buffer starts with just the held bit of each
     * key, so a key still down stays held without counting another press.
     */
    public final void swapKeyBuffers() {
        synchronized (keyLock) {
            byte[] old = keyState;
            
            keyState = keyPrev;
            keyPrev = old;

            // Register held keys as statically pressed, so they remain pressed
            // unless informed otherwise.
            for (int i = 0; i < 64; ++i) {
                keyPrev[i] = (byte) (keyState[i] & 0x40);
                // A key pressed since the last swap reads as held for this frame even if already
                // released, so a quick tap of 0x81 becomes 0xC1 and all three queries return true.
                if ((keyState[i] & 0x3f) != 0) {
                    keyState[i] |= 0x40;
                }
            }
        }
    }
    
    /**
     * True when the key was pressed at least once since the last swap.
     */
    public final boolean isKeyDown(byte key) {
        return checkKey(key, (byte) 63);
    }
    
    public final boolean isKeyHeld(byte key) {
        return checkKey(key, (byte) 64);
    }
    
    /**
     * The mask -128 is 0x80, the release bit.
     */
    public final boolean isKeyTapped(byte key) {
        return checkKey(key, (byte) -128);
    }
    
    private boolean checkKey(byte key, byte eventType) {
        int keyId = key;
        // Only slot numbers 1 to 63 are looked up; any other key reads as not set.
        if (key != 0 && keyId < 64 && keyId >= 0) {
            if (keyId < 0) {
                keyId = 63 - keyId;
            }
        } else {
            keyId = -1;
        }
        byte state = keyId >= 0 ? keyState[keyId] : 0;
        return (state & eventType) != 0;
    }
    
    /**
     * Duration of the last frame in milliseconds, kept between minDelay and maxDelay.
     */
    private int frameDelta = 10;

    private int minDelay = 10;

    private int maxDelay = 100;

    private boolean resetTiming;

    private int accumulator;
    /**
     * Fields are initialized in declaration order, so these start as 10 and 100. With slow frames
     * the bounds become 40 and 100, with fast frames 10 and 120, and with both 40 and 120.
     */
    private int slowInterval = minDelay;
    private int fastInterval = maxDelay;

    public final void useFastFrames() {
        fastInterval = 120;
        updateFrameBounds();
    }
    
    public final void useSlowFrames() {
        slowInterval = 40;
        updateFrameBounds();
    
    }
    
    public final int getFrameDelta() {
        return frameDelta;
    }
    
     
    
    /**
     * minDelay is at least 0 and maxDelay at least 1.
     */
    private void updateFrameBounds() {
         minDelay = Math.min(slowInterval, fastInterval);
         minDelay = Math.max(minDelay, 0);
         maxDelay = Math.max(slowInterval, fastInterval);
         maxDelay = Math.max(maxDelay, 1);
    }
    
    private int width;
    
    private int height;
    
    private int offsetX;
    
    private int offsetY;
    
    /**
     * Frames reach the screen only through flushGraphics() in run(), which has the host repaint:
     * GameCanvas then draws its off-screen buffer.
     */
    public final void paint(Graphics graphics) {
        super.paint(graphics);
    }
    
    /**
     * Uses the logical size, so after the translation in run it covers the game area only.
     */
    public final void setClipToScreen(Graphics graphics) {
        graphics.setClip(0, 0, width, height);
    }
    
    public final void setClipRect(Graphics graphics, int x, int y, int w, int h) {
        // Clamping is done only when the game area is offset, so the clip cannot spill into the
        // letterbox. For example (-4, 0, 20, 10) becomes (0, 0, 16, 10).
        if ((offsetX | offsetY) != 0) {
            // Clamp the clip rect to the screen if there is an offset.
            if (x < 0) {
                w += x;
                x = 0;
            }
            int clipOffset = x + w - width;
            if (clipOffset > 0) {
                w -= clipOffset;
            }
            if (y < 0) {
                h += y;
                y = 0;
            }
            clipOffset = y + h - height;
            if (clipOffset > 0) {
                h -= clipOffset;
            }
        }
        graphics.setClip(x, y, w, h);
    }
    
    
    /**
     * -1 when empty, otherwise the last hide (1) or show (2) queued by notifyState, with stateTime
     * its arrival in milliseconds.
     */
    private volatile int pendingState = -1;

    private volatile long stateTime;
    /**
     * Last visibility passed to the listener and handleState; starting at 2 makes the first queued
     * event send a hide first.
     */
    private int lastState = 2;
    
    protected void sizeChanged(int width, int height) {
        // Forces a full redraw on the next frame.
        dirty = true;
     }
    
     
    private volatile boolean fullRedraw;

    private volatile boolean dirty;
    
    
    /**
     * Type 3 exits once: state 4 ends the game loop, resources are released and the MIDlet is
     * destroyed. Types 0, 1 and 2 force a redraw, reset frame timing and clear input. Other types,
     * such as the 5 sent after a show, do nothing here.
     */
    public void handleState(int type) {
        if (type == 3) {
            // Exit the application.
            if (state == 4) {
                return;
            }
             state = 4;
            thread = null;
            Buffers.releaseAll();
            if (listener != null) {
                listener.onExit();
            }
            midlet.notifyDestroyed();
        }
        if (type == 0 || type == 1 || type == 2) {
            dirty = true;
            resetTiming = true;
             synchronized (keyLock) {
                for (int i = 1; i < 64; ++i) {
                    // A key held when focus changes gets a pending release instead, so after the
                    // next swap it reads as tapped rather than stuck down.
                    if ((keyState[i] & 0x40) != 0) {
                        keyPrev[i] = -128;
                    } else {
                        keyPrev[i] = 0;
                    }
                    keyState[i] = 0;
                }
            }
        }
    }
    
    public final void hideNotify() {
        notifyState(1);
    }
    
    /**
     * Besides queuing the event, this lets run leave its first wait by raising state from 0 or 1
     * to 2.
     */
    public final void showNotify() {
        notifyState(2);
        if (state < 2) {
            state = 2;
        }
    }
    
    
    /**
     * Nothing is done after exit. Exit and any other type go straight to handleState; hide and
     * show are only queued while the game loop runs (state 3) and are dropped earlier, so the game
     * thread replays them. A later event replaces an earlier one and restarts the timer.
     */
    public final void notifyState(int eventId) {

        if (state == 4) {
            return;
        }

        if (eventId == 3) {
            handleState(eventId);
        } else if (eventId == 1 || eventId == 2) {
            if (state == 3) { // pending state is handled by the game thread
                if (thread == null // cannot sync without a thread
                        ) {
                    pendingState = eventId;
                    stateTime = System.currentTimeMillis();
                } else {
                    synchronized (thread
                            ) {
                        pendingState = eventId;
                        stateTime = System.currentTimeMillis();
                    }
                }
            }
        } else {
            handleState(eventId);
        }
    }
    
    volatile LoaderThread loader;
    
    /**
     * Synchronized with stopLoader, which runs first, so a result from an earlier request still
     * waiting is dropped.
     */
    public final synchronized void startLoader(String name, String location, byte[] data) {
        stopLoader();
        loader = new LoaderThread();
        loader.owner = this;
        loader.name = name;
        loader.location = location;
        loader.data = data;
        loader.start();
    }
    
    /**
     * Discards any undelivered result and drops the reference to the loader.
     */
    public final synchronized void stopLoader() {
        synchronized (getLoadLock()) {
            loadPending = false;
            loadData = null;
        }
        loader = null;
    }
    
     /**
      * Hook called on the game thread with the kind and data from queueLoad, null for an empty
      * payload.
      */
     public void onRecordLoaded(int kind, byte[] data) {

    }
    
    /**
     * Runs on the game thread and returns only once state reaches 4.
     */
    public final void run() {

        // Wait until the canvas is shown for the first time.
        state = 1;
        while (state == 1) {
            sleep(50);
        }
        state = 3;
        handleState(0);
        // Update, paint and handle the state of the game.
        while (state != 4) {
            // Handle internally a pending state event of the game.
            while (pendingState != -1) {
                if (lastState != 1) {
                    if (listener != null) {
                        listener.onVisibilityChanged();
                    }
                    handleState(1);

                    lastState = 1;
                }
                // If there is no active thread to lock on, exit.
                Thread t = thread;
                // The thread reference is cleared on exit, leaving nothing to lock on.
                if (t == null) {
                    break;
                }
                synchronized (t
                        ) {
                    if (pendingState == 1) {
                        pendingState = -1;
                    }
                }
                // Wait until the canvas is shown.
                while (pendingState == 2 && !isShown()) {
                    sleep(50);
                }
                // Delay the pending show event by 750 ms.
                while (pendingState == 2 && isShown()) {
                    if ((int) (System.currentTimeMillis() - stateTime) < 750) {
                        sleep(250);
                        continue;
                    }
                    synchronized (t
                            ) {
                        // notifyState may have replaced the show while this thread slept, so it is
                        // checked again under the lock and the wait restarts if so.
                        if (pendingState != 2) {
                            continue;
                        }
                        pendingState = -1;
                    }
                    // launches hide/show listeners.
                    if (listener != null) {
                        listener.onVisibilityChanged();
                    }
                    handleState(2);

                    lastState = 2;

                    handleState(5);
                }
            }
            if (isShown()) {
                long time = System.currentTimeMillis();
                // Reset time averaging system related variables if new update starts
                if (resetTiming) {
                    resetTiming = false;
                    frameDelta = minDelay;
                    accumulator = 0;
                } else {
                    // Compute the time taken by the updating and rendering, at least minDelay.
                    int timeInterval = (int) (time - lastTime);
                    // A frame shorter than minDelay still counts as minDelay, and the shortfall
                    // builds up as drift. A negative interval counts as 0.
                    int delta = timeInterval >= minDelay ? timeInterval : minDelay;
                    if (timeInterval < 0) {
                        timeInterval = 0;
                    }
                    // Limit the time adjustment to 250 ms.
                    int timeDrift = Math.min(250, Math.max(-250, delta - timeInterval));
                    // Accumulate the adjustment and suspend the thread if necessary.
                    accumulator += timeDrift;
                    // Once over 40 ms of drift builds up, one eighth is slept and the measured
                    // time is taken off. With minDelay 40 and two 10 ms frames the drift reaches
                    // 60, grows to 70, 8 ms are slept, and about 18 ms elapsed leave 52.
                    if (accumulator > 40) {
                        accumulator += timeInterval;
                        sleep(accumulator / 8);
                        // Adjust the suspension duration by the real, measured execution time.
                        int elapsed = (int) ((time = System.currentTimeMillis()) - lastTime);
                        accumulator -= Math.max(elapsed, 0);
                    }
                    // Limit the frame delta to maxDelay.
                    frameDelta = delta > maxDelay ? maxDelay : delta;
                }
                lastTime = time;
                // Deliver a pending loaded record.
                if (loadPending) {
                    // Checked again under the lock because stopLoader or queueLoad may change the
                    // mailbox from another thread.
                    synchronized (getLoadLock()) {
                        if (loadPending) {
                            loadPending = false;
                            onRecordLoaded(loadKind, loadData);
                            loadData = null;
                        }
                    }
                }
                // Update the state of the game.
                update();
                // Terminate the application if the update results in a quit.
                if (state == 4) {
                    return;
                }
                if (listener != null && isShown()) {
                    listener.run();
                }
                // The listener can quit the application, so check the state again.
                if (state == 4) {
                    return;
                }

                if (isShown()) {
 
                    // Captures the redraw request once per frame, so a sizeChanged during drawing
                    // is kept for the next frame.
                    fullRedraw = dirty;
                    dirty = false;

                    Graphics graphics = getGraphics();
                    if (graphics == null) {
                        dirty = true; // Force another attempt to draw the graphics
                    } else {
                        // The logical size is set to 176 by 220 in the constructor, so this holds
                        // only when width or height differ from those values.
                        final boolean letterbox = 176 != width || 220 != height;

                        if (letterbox) {
                            if (fullRedraw) { // Only take the overhead of drawing the black stripes on full redraw
                                // Vertical stripes
                                int hh = ((220 - height) + 1) >>> 1;
                                graphics.setColor(0xFF000000);
                                if (hh > 0) {
                                    // Top stripe
                                    if (offsetY > 0) {
                                        graphics.fillRect(0, 0, 176, offsetY);
                                    }
                                    // Bottom stripe
                                    graphics.fillRect(0, 220 - hh, 176, hh);
                                }
                                // Horizontal stripes
                                int hw = ((176 - width) + 1) >>> 1;
                                if (hw > 0) {
                                    // Left stripe
                                    if (offsetX > 0) {
                                        graphics.fillRect(0, offsetY, offsetX, height);
                                    }
                                    // Right stripe
                                    graphics.fillRect(176 - hw, offsetY, hw, height);
                                }
                            }
                            // Offset all rendering to the screen area
                            graphics.translate(offsetX, offsetY);
                        }
                        // Reset the clip to the screen size because the clip can still persist from earlier frames
                        setClipToScreen(graphics);
                        render(graphics);
                    }

                    // Called even when no Graphics was obtained.
                    flushGraphics();
                }
            } else {
                // Suspend the game thread if the device is not shown.
                sleep(100);
                // Hidden time is not counted into the next frame's delta.
                resetTiming = true;
            }
            Thread.yield();
        }}
}
