/*
 * Loads sprites, images, fonts and raw bytes from one shared Archive. It also decodes a sprite
 * table whose per-sprite values are packed column by column, each field one or two bytes wide or
 * absent as the header flags choose. loadSprites reads the table, builds the sprites and lets
 * Sprite load their images with an optional palette, then hands each sprite its decoded values.
 * swapChunk exchanges the bytes of a PNG's palette chunk with a given array. The decode scratch
 * arrays and the PNG offset are static and shared by every call, so calls must not overlap.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Image;

public final class Buffers {
    /**
     * Created once in the static initializer; every resource call below goes through it.
     */
    private static final Archive loader;
    private static boolean[] flags;
    private static byte[] flagTypes;
    private static short[] values;
    private static int offset;

    private Buffers() {
    }

    public static Sprite[] loadSprites(int resourceId) {
        return loadSprites(resourceId, null);
    }

    public static Sprite[] loadSprites(int resourceId, byte[] palette) {
        try {
            final DataInputStream stream;
            // The stream starts with the image id, one skipped byte and a length; the data block
            // read later holds that length less 4 bytes.
            final char imageId = (stream = loader.openStream(resourceId)).readChar();
            stream.readByte();
            final byte[] data = new byte[stream.readShort() - 4];
            final char fieldFlags = stream.readChar();
            final char header = stream.readChar();
            stream.readFully(data);
            // The scratch arrays are created on first use and reused by later calls; values has
            // one slot per field, ten in all.
            if (Buffers.flags == null) {
                Buffers.flags = new boolean[20];
                Buffers.flagTypes = new byte[10];
                Buffers.values = new short[10];
            }
            // The top four header bits land in flags 16 to 19, most significant first; the low
            // twelve bits give the sprite count, so there are at most 4095 sprites.
            for (int mask = 32768, i = 0; i < 4; ++i) {
                Buffers.flags[i + 16] = ((header & mask) != 0x0);
                mask >>= 1;
            }
            final int count = header & 0xFFF;
            for (int j = 0; j < 16; ++j) {
                // A clear bit j of fieldFlags sets flags[j]. Flags 0 to 2 switch the three field
                // groups on, and the flags from 5 on give the widths.
                Buffers.flags[j] = ((fieldFlags >> j & 0x1) == 0x0);
            }
            // each value is absent (0), one byte (1) or two bytes (2) wide
            int flagIndex = 5;
            int typeIndex = 0;
            // Group 0 has two fields and groups 1 and 2 four each, making ten. flagIndex moves
            // only inside a present group. Example: with flags 0 and 2 set and flags 5 and 6 set,
            // fields 0 and 1 are two bytes wide, fields 2 to 5 are absent, and field 6 reads its
            // width from flag 7.
            for (int k = 0; k < 3; ++k) {
                for (int l = 0; l < ((k == 0) ? 2 : 4); ++l) {
                    Buffers.flagTypes[typeIndex++] = (byte)(Buffers.flags[k] ? (Buffers.flags[flagIndex++] ? 2 : 1) : 0);
                }
            }
            final Sprite[] sprites = new Sprite[count];
            for (int s = 0; s < count; ++s) {
                sprites[s] = new Sprite();
            }
            // Images are loaded before any sprite gets its data, with the palette passed on as
            // given.
            Sprite.loadImages(sprites, imageId, palette);
            // values are stored column by column: the same value of every sprite follows each other
            for (int s = 0; s < count; ++s) {
                int position = 0;
                for (int field = 0; field < Buffers.values.length; ++field) {
                    int value = 0;
                    final int shift;
                    if ((shift = Buffers.flagTypes[field] - 1) >= 0) {
                        // position is the start of this field's column, and sprite s's entry lies
                        // s entries in. Adding count - s entries afterwards moves position to the
                        // next column. Example: count 3, a one-byte column at 0 and s 1 give at 1,
                        // and position becomes 3.
                        final int at = position + (s << shift);
                        if (shift == 0) {
                            value = data[at];
                            // One-byte values of fields 0, 1, 6 and 7 keep their sign (-128 to
                            // 127); the others are read as 0 to 255.
                            if (field > 1 && field != 6 && field != 7) {
                                value &= 0xFF;
                            }
                        }
                        else {
                            // Two-byte values are big-endian and become signed through the short
                            // cast.
                            value = ((data[at] & 0xFF) << 8 | (data[at + 1] & 0xFF));
                        }
                        position = at + (count - s << shift);
                    }
                    // An absent field is stored as 0.
                    Buffers.values[field] = (short)value;
                }
                // The same shared values array is refilled before each sprite's loadData call.
                sprites[s].loadData(Buffers.values);
            }
            return sprites;
        }
        catch (Exception ex) {
            // Any failure, such as a missing resource or a stream that ends early, yields null
            // instead of an array.
            return null;
        }
    }

    public static Image createImage(final byte[] array, final int offset, final int length) {
        return Image.createImage(array, offset, length);
    }

    public static Image loadImage(int resourceId) {
        return loadImage(resourceId, null);
    }

    public static Image loadImage(final int resourceId, final byte[] palette) {
        return Buffers.loader.loadImage(resourceId, palette);
    }

    /**
     * Does nothing when palette is null. Otherwise it exchanges palette.length bytes at the start
     * of the PLTE data with the array, so palette then holds the old bytes and a second call with
     * it restores the image.
     */
    public static void swapChunk(final byte[] png, final int start, final byte[] palette) {
        if (palette != null) {
            final DataInputStream stream = openStream(png, start, png.length - start);
            try {
                // skip the PNG signature, then walk the chunks until PLTE or IDAT
                stream.skipBytes(8);
                // offset counts bytes from start and ends at the first byte of the PLTE data.
                // Example: an IHDR of length 13 gives 8, then 16, then 33, then 41 after the PLTE
                // header.
                Buffers.offset = 8;
                int paletteLength = -1;
                while (true) {
                    final int length = stream.readInt();
                    final int type = stream.readInt();
                    Buffers.offset += 8;
                    if (1347179589 == type) { // "PLTE"
                        paletteLength = length;
                        break;
                    }
                    // Reaching IDAT first means the image has no palette chunk, so nothing is
                    // swapped.
                    if (1229278788 == type) { // "IDAT"
                        break;
                    }
                    // Skips the chunk body and its four-byte CRC.
                    stream.skipBytes(length + 4);
                    Buffers.offset += length + 4;
                }
                if (paletteLength != -1) {
                    int i = start + Buffers.offset;
                    for (int j = 0; j < palette.length; ++j, ++i) {
                        final byte b = png[i];
                        png[i] = palette[j];
                        palette[j] = b;
                    }
                }
            }
            catch (Exception ex) {}
        }
    }

    public static byte[] getBytes(final int resourceId) {
        return Buffers.loader.getBytes(resourceId);
    }

    public static DataInputStream openStream(final int resourceId) {
        return Buffers.loader.openStream(resourceId);
    }

    public static byte getByte(final int resourceId) {
        return Buffers.loader.getByte(resourceId);
    }

    public static int getValue(final int resourceId) {
        return Buffers.loader.getValue(resourceId);
    }

    public static void releaseAll() {
        Buffers.loader.reset();
    }

    public static GlyphFont loadFont(final int resourceId) {
        return GlyphFont.load(resourceId);
    }

    public static int getLength(final int resourceId) {
        // Loads the whole resource to measure it.
        return Buffers.loader.getBytes(resourceId).length;
    }

    /**
     * A player set is named by its palette resource (3081, 3082, ...), which is used as it is.
     */
    public static int getSetIndex(final int setId) {
        return setId;
    }

    /**
     * The sprites of resourceId with the palette of the set swapped into their image.
     */
    public static Sprite[] loadSpriteSet(final int resourceId, final int paletteId) {
        // Reads the palette resource's bytes and passes them to loadSprites.
        return loadSprites(resourceId, getBytes(paletteId));
    }

    public static DataInputStream openStream(final byte[] array, final int offset, final int length) {
        return new DataInputStream(new ByteArrayInputStream(array, offset, length));
    }

    static {
        loader = new Archive();
    }
}
