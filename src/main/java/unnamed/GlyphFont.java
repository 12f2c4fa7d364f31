/*
 * Loads a packed sprite-frame table from a record stream and uses it to build, measure and draw
 * frames made of shared Sprite parts. load fills bit-packed int arrays from several runs of values
 * read in a fixed order. setParts must then supply the Sprite array before getSubFrame or
 * drawGlyph run. getSubFrame measures one frame from its part references, getCompositeFrame
 * measures a group of such frames placed at offsets, and both cache one FrameInfo per index.
 * fillParts separately unpacks a frame's rectangle list and flags into a caller's int buffer.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class GlyphFont {
    /**
     * Stream shared by load and the static read helpers; it is only set while load runs, so the
     * helpers only work during a load call.
     */
    private static DataInputStream input;

    private Sprite[] parts;
    /**
     * Per composite entry: bits 16 and up give the first glyphPacks slot, bits 0-9 the entry
     * count, and bits 10-15 hold a six-bit value added by load.
     */
    int[] glyphOffsets;
    byte[] glyphSizes;
    /**
     * Bits 22-31 are a getSubFrame index; bits 12-21 and 2-11 are signed ten-bit x and y offsets.
     */
    int[] glyphPacks;
    /**
     * First partPositions/partFlags slot of each frame, the running sum of the earlier frames'
     * rectangle counts.
     */
    private char[] charStart;
    /**
     * Per frame: bits 16 and up give the first partRefs slot, bits 0-7 its partRefs count, and
     * bits 8-15 its rectangle count.
     */
    private int[] glyphCounts;
    /**
     * Bits 22-31 index parts, bits 12-21 and 2-11 are signed x and y offsets, and bits 0-1 are the
     * flip code.
     */
    private int[] partRefs;
    /**
     * Bits 21-31 hold signed x, bits 10-20 signed y, and bits 0-9 the width.
     */
    private int[] partPositions;
    /**
     * Height sits from bit 6 up and flags in bits 0-4.
     */
    private char[] partFlags;
    char[] durations;
    private FrameInfo[] frameCache;
    private FrameInfo[] compositeCache;
    /**
     * Shared by all instances and overwritten on every cache miss, so its contents only hold
     * during one call.
     */
    private static int[] boundsScratch = new int[4];

    GlyphFont() {
    }

    /**
     * Bounds of the composite at this glyphOffsets index: the union of each entry's sub-frame box,
     * moved by the entry's own offset. Built on first use and then cached; the FrameInfo gets
     * -index as its id.
     */
    final FrameInfo getCompositeFrame(int index) {
        if(compositeCache == null)
            compositeCache = new FrameInfo[glyphOffsets.length];

        FrameInfo f = compositeCache[index];
        if(f == null) {
            int[] b = boundsScratch;
            int num = getEntryCount(index);
            int xMin = 2147483647;
            int yMin = 2147483647;
            int xMax = -2147483648;
            int yMax = -2147483648;
            int l = glyphOffsets[index] >>> 16;

            for(int i = 0; i < num; i++) {
                int packed = glyphPacks[l + i];
                int key = packed >>> 22;
                // Shifting left then arithmetic right sign-extends bits 12-21; a field holding
                // 1023 decodes to -1.
                int x = packed << 10 >> 22;
                int y = packed << 20 >> 22;
                FrameInfo info = getSubFrame(key);

                int xx = info.getOffsetX(0) + x;
                int yy = info.getOffsetY(0) + y;
                xMin = Math.min(xMin, xx);
                yMin = Math.min(yMin, yy);
                xMax = Math.max(xMax, xx + info.width);
                yMax = Math.max(yMax, yy + info.height);
            }

            b[0] = xMin;
            b[1] = yMin;
            // With no entries the extremes keep their start values, so the width is forced to 0
            // instead of a wrapped subtraction.
            b[2] = (xMin == 2147483647 && xMax == -2147483648) ? 0 : xMax - xMin;
            b[3] = (yMin == 2147483647 && yMax == -2147483648) ? 0 : yMax - yMin;
            f = new FrameInfo(this, -index, boundsScratch);
            compositeCache[index] = f;
        }

        return f;
    }


    /**
     * Bounding box of one frame's parts after each part's flip is applied, cached per glyphCounts
     * index.
     */
    public final FrameInfo getSubFrame(int index) {
        if(frameCache == null)
            frameCache = new FrameInfo[glyphCounts.length];

        FrameInfo f = frameCache[index];
        if(f == null) {
            int[] b = boundsScratch;
            int packed = glyphCounts[index];
            int startIndex = packed >>> 16;
            // Only the low byte counts partRefs entries; bits 8-15 hold the rectangle count used
            // by fillParts.
            int endIndex = startIndex + (packed & 0xFF);
            int xMin = 0x7fffffff;
            int yMin = 0x7fffffff;
            int xMax = 0x80000000;
            int yMax = 0x80000000;

            while(startIndex < endIndex) {
                Sprite part;
                int packedPart = partRefs[startIndex++];
                int flip = packedPart & 3;
                int glyphIndex = packedPart >>> 22;
                part = parts[glyphIndex];

                int px = part.offsetX + (packedPart << 10 >> 22);
                int py = part.offsetY + (packedPart << 20 >> 22);

                // Flip bit 2 mirrors across x = 0: a part at 5 with width 10 (span 5..15) moves to
                // -15 (span -15..-5). Bit 1 does the same for y.
                if((flip & 2) != 0) {
                    px = -(px + part.width);
                }

                if((flip & 1) != 0) {
                    py = -(py + part.height);
                }

                xMin = Math.min(xMin, px);
                yMin = Math.min(yMin, py);
                xMax = Math.max(xMax, px + part.width);
                yMax = Math.max(yMax, py + part.height);
            }


            b[0] = xMin;
            b[1] = yMin;
            b[2] = (xMin == 2147483647 && xMax == -2147483648) ? 0 : xMax - xMin;
            b[3] = (yMin == 2147483647 && yMax == -2147483648) ? 0 : yMax - yMin;
            f = new FrameInfo(this, index, boundsScratch);
            frameCache[index] = f;
        }
        return f;
    }

    public final int getPartCount(int id) {
        return glyphCounts[id] >> 8 & 0xFF;
    }

    public final int getEntryCount(int id) {
        return glyphOffsets[id] & 0x3FF;
    }

    public final int getPartData(int start, int[] buffer) {
        return fillParts(start, 0, buffer, -1);
    }

    /**
     * Writes five ints per rectangle (x, y, width, height, flags) into out and returns how many
     * rectangles were written. A negative flagMask keeps every rectangle; otherwise only
     * rectangles whose flags equal it are kept. flipMode uses the same bits as part flips.
     */
    public final int fillParts(int start, int flipMode, int[] out, int flagMask) {
        int partIndex = charStart[start];
        int partEnd = partIndex + (glyphCounts[start] >> 8 & 0xFF);
        int count = 0;
        int i = 0;

        // i + 4 < out.length leaves room for all five values; with length 10 two records fit, at i
        // = 0 and i = 5, and further rectangles are dropped without notice.
        while(partIndex < partEnd && i + 4 < out.length) {
            int packedX = partPositions[partIndex];
            int x = packedX >> 21;
            int y = packedX << 11 >> 21;
            int w = packedX & 1023;
            // partIndex advances here, before the flag test, so a skipped rectangle still moves
            // the cursor.
            int packedFlags = partFlags[partIndex++];
            int h = packedFlags >> 6;
            int flags = packedFlags & 31;

            if(flagMask >= 0 && flags != flagMask) {
                continue;
            }

            count++;
            if((flipMode & 2) != 0) {
                x = -(x + w);
            }

            if((flipMode & 1) != 0) {
                y = -(y + h);
            }

            // The short casts keep only the low 16 bits, sign-extended.
            out[i++] = (short) x;
            out[i++] = (short) y;
            out[i++] = (short) w;
            out[i++] = (short) h;
            out[i++] = (short) flags;
        }

        return count;
    }

    /**
     * Draws frame start at (x, y) by drawing each referenced Sprite; the part's flip is XORed with
     * the caller's, so flipping an already flipped part cancels it.
     */
    public final void drawGlyph(Graphics g, int start, int x, int y, int flip) {
        int packed = glyphCounts[start];
        int partIndex = packed >>> 16;
        int partEnd = partIndex + (packed & 0xFF);

        while(partIndex < partEnd) {
            int packedPart = partRefs[partIndex++];
            int offsetX = packedPart << 10 >> 22;
            int offsetY = packedPart << 20 >> 22;
            Sprite part = parts[packedPart >>> 22];

            Sprite self = part;
            // The part offset is added to the Sprite only for this draw and removed right after,
            // since the same Sprite objects serve many frames.
            self.offsetX += offsetX;
            self.offsetY += offsetY;
            part.draw(g, x, y, (packedPart & 3) ^ flip);
            self.offsetX -= offsetX;
            self.offsetY -= offsetY;
        }
    }

    /**
     * Must be called before getSubFrame or drawGlyph, which index this array with part ids.
     */
    public final void setParts(Sprite[] sprites) {
        parts = sprites;
    }

    /**
     * Reads in a fixed order: composite runs and their extra bits, composite entries, frame runs,
     * two-bit flips, part fields, per-frame rectangle counts, rectangle fields, then durations.
     * Any exception stops reading, and the partly filled font is still returned with later arrays
     * left null.
     */
    static GlyphFont load(int recordId) {
        GlyphFont font = new GlyphFont();
        try {
            input = Buffers.openStream(recordId);
            input.read();
            int rawSize = 0;
            int packedSize = 0;
            int totalParts = 0;
            int glyphCount = input.readChar();
            font.glyphOffsets = new int[glyphCount];
            rawSize = readRuns(font.glyphOffsets);

            // 63 & v keeps six bits of a signed value, so -1 becomes 63, stored in bits 10-15.
            for(int i = 0; i < glyphCount; i++)
                font.glyphOffsets[i] |= (63 & readSignedCompact()) << 10;

            font.glyphSizes = new byte[rawSize];
            font.glyphPacks = new int[rawSize];

            for(glyphCount = 0; glyphCount < rawSize; glyphCount++) {
                packedSize = readCompact();
                // For a value above 254, read as a char, the low byte goes to glyphSizes and the
                // rest, shifted down, into glyphPacks; readBitPlanes then ORs more fields above
                // it.
                font.glyphSizes[glyphCount] = (byte) packedSize;
                font.glyphPacks[glyphCount] = packedSize >> 8;
            }

            readBitPlanes(font.glyphPacks);
            int labelCount = input.readChar();
            font.charStart = new char[labelCount];
            font.glyphCounts = new int[labelCount];
            totalParts = readRuns(font.glyphCounts);
            font.partRefs = new int[totalParts];
            int bitReservoir = 0;
            int bitPos = 0;

            // Each compact value supplies four two-bit flip codes, high pair first: 0xB4 (10 11 01
            // 00) gives 2, 3, 1, 0.
            for(int i = 0; i < totalParts; i++) {
                if(bitPos == 0) {
                    bitReservoir = readCompact();
                    bitPos = 8;
                }

                bitPos -= 2;
                font.partRefs[i] = 3 & bitReservoir >> bitPos;
            }

            readBitPlanes(font.partRefs);
            int charCursor = 0;
            for(glyphCount = 0; glyphCount < labelCount; glyphCount++) {
                packedSize = readCompact();
                // ORs the rectangle count into bits 8-15, beside the partRefs count from readRuns.
                font.glyphCounts[glyphCount] |= packedSize << 8;
                font.charStart[glyphCount] = (char) charCursor;
                charCursor += packedSize;
            }

            font.partPositions = new int[charCursor];
            font.partFlags = new char[charCursor];
            int index = 0;

            // Each rectangle field is a separate pass over all rectangles: x, then y, width,
            // height, flags.
            while(index < charCursor) {
                font.partPositions[index++] = readSignedCompact() << 21;
            }

            index = 0;

            while(index < charCursor) {
                // The shift pair keeps eleven bits of y and places them at bits 10-20, below x.
                font.partPositions[index++] |= readSignedCompact() << 21 >>> 11;
            }

            index = 0;

            while(index < charCursor) {
                font.partPositions[index++] |= readCompact();
            }

            index = 0;

            while(index < charCursor) {
                font.partFlags[index++] = (char) (readCompact() << 6);
            }

            index = 0;

            while(index < charCursor) {
                font.partFlags[index++] |= (char) readCompact();
            }

            labelCount = input.readChar();
            font.durations = new char[labelCount];

            for(glyphCount = 0; glyphCount < labelCount; glyphCount++) {
                font.durations[glyphCount] = (char) readCompact();
            }
        } catch(Exception ignored) {
        }
        // Cleared after failure too.
        input = null;

        return font;
    }

    /**
     * A byte of 0-254 is the value itself; 255 escapes to a following unsigned 16-bit value.
     */
    private static int readCompact() throws IOException {
        int b = input.read();
        if(b == 255) {
            b = input.readChar();
        }

        return b;
    }

    /**
     * A signed byte from -127 to 127 is the value itself; -128 escapes to a following signed
     * 16-bit value.
     */
    private static int readSignedCompact() throws IOException {
        int b = input.readByte();
        if(b == -128) {
            b = input.readShort();
        }

        return b;
    }

    /**
     * Reads one count per slot and stores the running start in the high half with the count below;
     * counts 3, 0, 2 give starts 0, 3, 3 and return 5.
     */
    private static int readRuns(int[] output) throws IOException {
        int totalItems = 0;

        for(int index = 0; index < output.length; index++) {
            int count = readCompact();
            output[index] = totalItems << 16 | count;
            totalItems += count;
        }

        return totalItems;
    }

    /**
     * Fills three fields in three passes: bits 22-31 unsigned, then bits 12-21 and 2-11 from the
     * low ten bits of signed values, which readers sign-extend.
     */
    private static void readBitPlanes(int[] values) throws IOException {
        int numValues = values.length;

        int index;

        for(index = 0; index < numValues; index++) {
            values[index] |= readCompact() << 22;
        }

        for(index = 0; index < numValues; index++) {
            values[index] |= readSignedCompact() << 22 >>> 10;
        }

        for(index = 0; index < numValues; index++) {
            values[index] |= readSignedCompact() << 22 >>> 20;
        }
    }
}
