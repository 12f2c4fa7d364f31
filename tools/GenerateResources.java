import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Writes the game's resource files: resource id N is the file src/main/resources/r/N (raw bytes,
 * no extension), read by Archive as getResourceAsStream("/r/" + N). All art is a placeholder:
 * flat single-colour rectangles. Run from the project root with JDK 17:
 *
 * <pre>    javac -d /tmp/gen tools/*.java && java -cp /tmp/gen GenerateResources</pre>
 *
 * Layout: writer helpers first (string table, sprite-sheet record, GlyphFont record, PNG, MIDI),
 * then the data sections (menus, music, levels). The formats follow the loaders:
 * GameScreen2.loadStrings, Buffers.loadSprites / Sprite.loadData, GlyphFont.load, Archive.loadImage.
 */
public class GenerateResources {

    static final Path OUT = Path.of("src/main/resources/r");

    public static void main(String[] args) throws Exception {
        menus();
        music();
        levels();
        LevelData.writeAll();
        writeStrings(); // last, so every section can add strings with str()
        System.out.println("wrote " + written.size() + " resources to " + OUT + ": " + written);
    }

    // =============================================================================================
    // Output
    // =============================================================================================

    static final TreeSet<Integer> written = new TreeSet<>();

    /** Writes resource id (fails on a second write of the same id). */
    static void write(int id, byte[] data) {
        if (!written.add(id)) throw new IllegalStateException("resource " + id + " written twice");
        try {
            Files.createDirectories(OUT);
            Files.write(OUT.resolve(Integer.toString(id)), data);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Big-endian byte writer with the compact codes GlyphFont reads. */
    static final class Out {
        final ByteArrayOutputStream buf = new ByteArrayOutputStream();
        final DataOutputStream d = new DataOutputStream(buf);

        Out u8(int v) { check(v, 0, 255); return run(() -> d.writeByte(v)); }
        Out s8(int v) { check(v, -128, 127); return run(() -> d.writeByte(v)); }
        Out u16(int v) { check(v, 0, 65535); return run(() -> d.writeChar(v)); }
        Out s16(int v) { check(v, -32768, 32767); return run(() -> d.writeShort(v)); }
        Out u32(int v) { return run(() -> d.writeInt(v)); }
        Out bytes(byte[] b) { return run(() -> d.write(b)); }

        /** GlyphFont.readCompact: one unsigned byte; 255 escapes to an unsigned 16-bit value. */
        Out compact(int v) { return v >= 0 && v < 255 ? u8(v) : u8(255).u16(v); }

        /** GlyphFont.readSignedCompact: one signed byte; -128 escapes to a signed 16-bit value. */
        Out signedCompact(int v) { return v > -128 && v < 128 ? s8(v) : s8(-128).s16(v); }

        /** MIDI variable-length quantity. */
        Out vlq(int v) {
            int shift = 21;
            while (shift > 0 && (v >>> shift) == 0) shift -= 7;
            for (; shift > 0; shift -= 7) u8(0x80 | (v >>> shift) & 0x7F);
            return u8(v & 0x7F);
        }

        byte[] toBytes() { return buf.toByteArray(); }

        interface IoRun { void run() throws IOException; }

        private Out run(IoRun r) {
            try { r.run(); } catch (IOException e) { throw new UncheckedIOException(e); }
            return this;
        }
    }

    static void check(int v, int min, int max) {
        if (v < min || v > max) throw new IllegalArgumentException(v + " not in " + min + ".." + max);
    }

    // =============================================================================================
    // String table (resource 0). GameScreen2.loadStrings: short count, then per string a short
    // byte length and its UTF-8 bytes. Ids not given are empty strings.
    // =============================================================================================

    static final TreeMap<Integer, String> strings = new TreeMap<>();

    /** Sets string id (fails on a second definition of the same id). */
    static void str(int id, String text) {
        if (strings.put(id, text) != null) throw new IllegalStateException("string " + id + " set twice");
    }

    static byte[] stringTable(TreeMap<Integer, String> table) {
        int count = table.isEmpty() ? 0 : table.lastKey() + 1;
        Out o = new Out().s16(count);
        for (int id = 0; id < count; id++) {
            byte[] b = table.getOrDefault(id, "").getBytes(StandardCharsets.UTF_8);
            o.s16(b.length).bytes(b);
        }
        return o.toBytes();
    }

    static void writeStrings() {
        write(0, stringTable(strings));
    }

    // =============================================================================================
    // Sprite-sheet record (Buffers.loadSprites -> Sprite.loadData). Header: char imageId, a byte,
    // short length (data + 4), char fieldFlags (0 = all ten fields present, two bytes each),
    // char count; then the values column by column (field 0 of every sprite, then field 1, ...).
    // =============================================================================================

    /**
     * frames[i] = {offsetX, offsetY, srcX, srcY, width, height, hitLeft, hitTop, hitWidth, hitHeight}
     * (hitWidth may carry the 0x8000 flag).
     */
    static byte[] spriteRecord(int imageId, int[][] frames) {
        int n = frames.length;
        check(n, 0, 4095);
        Out data = new Out();
        for (int field = 0; field < 10; field++) {
            for (int[] f : frames) data.u16(f[field] & 0xFFFF);
        }
        byte[] d = data.toBytes();
        check(d.length + 4, 4, 32767);
        return new Out().u16(imageId).u8(0).s16(d.length + 4).u16(0).u16(n).bytes(d).toBytes();
    }

    /** One flat-colour sprite of a sheet: size, colour (0xRRGGBB), drawing offset, hit box. */
    record Box(int w, int h, int rgb, int ox, int oy, int hl, int ht, int hw, int hh) {
        Box off(int x, int y) { return new Box(w, h, rgb, x, y, hl, ht, hw, hh); }
        Box hit(int l, int t, int hitW, int hitH) { return new Box(w, h, rgb, ox, oy, l, t, hitW, hitH); }
    }

    static Box box(int w, int h, int rgb) { return new Box(w, h, rgb, 0, 0, 0, 0, 0, 0); }

    /**
     * Writes sprite set setId (the record) and its sheet imageId (a PNG holding each box as a flat
     * rectangle, packed in rows up to 256 px wide). Sprite i is boxes[i]. With indexed, the PNG is
     * palette based (palette = the distinct colours in box order), for Buffers.swapChunk.
     * Returns the palette (RGB ints) the PNG was written with.
     */
    static int[] sheet(int setId, int imageId, boolean indexed, Box... boxes) {
        int maxW = 256;
        for (Box b : boxes) maxW = Math.max(maxW, b.w);
        int[][] frames = new int[boxes.length][];
        int x = 0, y = 0, rowH = 0, width = 1;
        for (int i = 0; i < boxes.length; i++) {
            Box b = boxes[i];
            if (x + b.w > maxW) { x = 0; y += rowH; rowH = 0; }
            frames[i] = new int[] {b.ox, b.oy, x, y, b.w, b.h, b.hl, b.ht, b.hw, b.hh};
            x += b.w;
            rowH = Math.max(rowH, b.h);
            width = Math.max(width, x);
        }
        int height = Math.max(1, y + rowH);
        List<Integer> palette = new ArrayList<>();
        for (Box b : boxes) if (!palette.contains(b.rgb & 0xFFFFFF)) palette.add(b.rgb & 0xFFFFFF);
        if (palette.isEmpty()) palette.add(0);
        byte[] idx = new byte[width * height];
        for (int i = 0; i < boxes.length; i++) {
            byte c = (byte) palette.indexOf(boxes[i].rgb & 0xFFFFFF);
            for (int r = 0; r < boxes[i].h; r++) {
                int at = (frames[i][3] + r) * width + frames[i][2];
                Arrays.fill(idx, at, at + boxes[i].w, c);
            }
        }
        int[] pal = palette.stream().mapToInt(Integer::intValue).toArray();
        if (indexed) {
            write(imageId, indexedPng(width, height, idx, pal, -1));
        } else {
            int[] argb = new int[idx.length];
            for (int i = 0; i < idx.length; i++) argb[i] = 0xFF000000 | pal[idx[i] & 0xFF];
            write(imageId, png(width, height, argb));
        }
        write(setId, spriteRecord(imageId, frames));
        return pal;
    }

    // =============================================================================================
    // GlyphFont record (GlyphFont.load). Sub-frames list sprite parts (part index, x, y, flip) and
    // hit parts (x, y, w, h, group); animations list frames (sub-frame, dx, dy, duration in ms,
    // priority 0..3, tween bits 0..3) and a loop count (FOREVER = -1). The durations
    // table is built from them automatically.
    // =============================================================================================

    static final int FOREVER = -1;

    record Part(int part, int x, int y, int flip) {}
    record Hit(int x, int y, int w, int h, int group) {}
    record Sub(List<Part> parts, List<Hit> hits) {}
    record Frame(int sub, int dx, int dy, int ms, int priority, int tween) {}
    record Anim(int loops, List<Frame> frames) {}

    static Part part(int part, int x, int y) { return new Part(part, x, y, 0); }
    static Part part(int part, int x, int y, int flip) { return new Part(part, x, y, flip); }
    static Hit hit(int x, int y, int w, int h) { return new Hit(x, y, w, h, 0); }
    static Hit hit(int x, int y, int w, int h, int group) { return new Hit(x, y, w, h, group); }

    /** A sub-frame from Part and Hit items in any order (parts keep their order, hits theirs). */
    static Sub sub(Object... items) {
        List<Part> parts = new ArrayList<>();
        List<Hit> hits = new ArrayList<>();
        for (Object o : items) {
            if (o instanceof Part p) parts.add(p);
            else if (o instanceof Hit h) hits.add(h);
            else throw new IllegalArgumentException(String.valueOf(o));
        }
        return new Sub(parts, hits);
    }

    static Frame frame(int sub, int ms) { return new Frame(sub, 0, 0, ms, 0, 0); }
    static Frame frame(int sub, int dx, int dy, int ms) { return new Frame(sub, dx, dy, ms, 0, 0); }
    static Frame frame(int sub, int dx, int dy, int ms, int priority, int tween) {
        return new Frame(sub, dx, dy, ms, priority, tween);
    }

    static Anim anim(int loops, Frame... frames) { return new Anim(loops, List.of(frames)); }

    static byte[] glyphFont(List<Sub> subs, List<Anim> anims) {
        Out o = new Out().u8(0);
        // animations
        o.u16(anims.size());
        for (Anim a : anims) { check(a.frames.size(), 0, 1023); o.compact(a.frames.size()); }
        for (Anim a : anims) { check(a.loops, -1, 31); o.signedCompact(a.loops); }
        List<Frame> frames = new ArrayList<>();
        for (Anim a : anims) frames.addAll(a.frames);
        List<Integer> durations = new ArrayList<>();
        for (Frame f : frames) if (!durations.contains(f.ms)) durations.add(f.ms);
        check(durations.size(), 0, 64);
        for (Frame f : frames) {
            check(f.priority, 0, 3);
            check(f.tween, 0, 3);
            check(f.sub, 0, subs.size() - 1);
            o.compact(f.tween << 8 | f.priority << 6 | durations.indexOf(f.ms));
        }
        for (Frame f : frames) o.compact(f.sub);
        for (Frame f : frames) { check(f.dx, -512, 511); o.signedCompact(f.dx); }
        for (Frame f : frames) { check(f.dy, -512, 511); o.signedCompact(f.dy); }
        // sub-frames: sprite parts
        o.u16(subs.size());
        for (Sub s : subs) { check(s.parts.size(), 0, 255); o.compact(s.parts.size()); }
        List<Part> parts = new ArrayList<>();
        for (Sub s : subs) parts.addAll(s.parts);
        for (int i = 0; i < parts.size(); i += 4) { // flip bits, four per byte, first part highest
            int b = 0;
            for (int k = 0; k < 4; k++) {
                int flip = i + k < parts.size() ? parts.get(i + k).flip : 0;
                check(flip, 0, 3);
                b |= flip << (6 - 2 * k);
            }
            o.compact(b);
        }
        for (Part p : parts) { check(p.part, 0, 1023); o.compact(p.part); }
        for (Part p : parts) { check(p.x, -512, 511); o.signedCompact(p.x); }
        for (Part p : parts) { check(p.y, -512, 511); o.signedCompact(p.y); }
        // sub-frames: hit parts
        for (Sub s : subs) { check(s.hits.size(), 0, 255); o.compact(s.hits.size()); }
        List<Hit> hits = new ArrayList<>();
        for (Sub s : subs) hits.addAll(s.hits);
        for (Hit h : hits) { check(h.x, -1024, 1023); o.signedCompact(h.x); }
        for (Hit h : hits) { check(h.y, -1024, 1023); o.signedCompact(h.y); }
        for (Hit h : hits) { check(h.w, 0, 1023); o.compact(h.w); }
        for (Hit h : hits) { check(h.h, 0, 1023); o.compact(h.h); }
        for (Hit h : hits) { check(h.group, 0, 31); o.compact(h.group); }
        // durations: frame durations in ms
        o.u16(durations.size());
        for (int ms : durations) o.compact(ms);
        return o.toBytes();
    }

    static void font(int id, List<Sub> subs, List<Anim> anims) { write(id, glyphFont(subs, anims)); }

    // =============================================================================================
    // PNG (Image.createImage). png(): truecolour, RGBA only when some pixel is not opaque.
    // indexedPng(): colour type 3 with a PLTE chunk right after IHDR, for Buffers.swapChunk, which
    // overwrites the PLTE data in place. The emulator's PNG decoder checks chunk CRCs, so a
    // swapped-in palette must keep the CRC: indexedPng appends two spare entries, and
    // swapPalette() fills their last four bytes so the CRC still matches.
    // =============================================================================================

    static byte[] png(int w, int h, int[] argb) {
        boolean alpha = false;
        for (int p : argb) alpha |= (p >>> 24) != 0xFF;
        int bpp = alpha ? 4 : 3;
        byte[] raw = new byte[h * (1 + w * bpp)];
        for (int y = 0, at = 0; y < h; y++) {
            raw[at++] = 0; // filter: none
            for (int x = 0; x < w; x++) {
                int p = argb[y * w + x];
                raw[at++] = (byte) (p >> 16);
                raw[at++] = (byte) (p >> 8);
                raw[at++] = (byte) p;
                if (alpha) raw[at++] = (byte) (p >>> 24);
            }
        }
        return pngFile(w, h, 8, alpha ? 6 : 2, null, null, raw);
    }

    static byte[] flatPng(int w, int h, int rgb) {
        int[] argb = new int[w * h];
        Arrays.fill(argb, 0xFF000000 | rgb);
        return png(w, h, argb);
    }

    /** pixels are palette indexes (8 bits); transparent is a palette index or -1. */
    static byte[] indexedPng(int w, int h, byte[] pixels, int[] paletteRgb, int transparent) {
        check(paletteRgb.length, 1, 254);
        paletteRgb = Arrays.copyOf(paletteRgb, paletteRgb.length + 2); // spare entries
        byte[] raw = new byte[h * (1 + w)];
        for (int y = 0; y < h; y++) System.arraycopy(pixels, y * w, raw, y * (1 + w) + 1, w);
        byte[] trns = null;
        if (transparent >= 0) {
            trns = new byte[transparent + 1];
            Arrays.fill(trns, (byte) 0xFF);
            trns[transparent] = 0;
        }
        return pngFile(w, h, 8, 3, plte(paletteRgb), trns, raw);
    }

    /** A palette as RGB byte triples (the PLTE data, and the form Buffers.swapChunk takes). */
    static byte[] plte(int... rgb) {
        byte[] p = new byte[rgb.length * 3];
        for (int i = 0; i < rgb.length; i++) {
            p[3 * i] = (byte) (rgb[i] >> 16);
            p[3 * i + 1] = (byte) (rgb[i] >> 8);
            p[3 * i + 2] = (byte) rgb[i];
        }
        return p;
    }

    /**
     * A palette for Buffers.swapChunk over the indexed PNG png: the PNG's whole PLTE data with its
     * first colours replaced by rgb, and the last four bytes chosen so the swapped PLTE chunk has
     * the CRC the PNG stores.
     */
    static byte[] swapPalette(byte[] png, int... rgb) {
        int at = 8;
        while (!new String(png, at + 4, 4, StandardCharsets.US_ASCII).equals("PLTE")) {
            at += 12 + readInt(png, at);
        }
        int length = readInt(png, at);
        check(rgb.length * 3, 0, length - 6);
        byte[] p = Arrays.copyOfRange(png, at + 8, at + 8 + length);
        System.arraycopy(plte(rgb), 0, p, 0, rgb.length * 3);
        CRC32 crc = new CRC32();
        crc.update(png, at + 4, 4);
        crc.update(p, 0, length - 4);
        int fix = crcFix((int) crc.getValue(), readInt(png, at + 8 + length));
        for (int i = 0; i < 4; i++) p[length - 4 + i] = (byte) (fix >>> (8 * i));
        return p;
    }

    static int readInt(byte[] b, int at) {
        return (b[at] & 0xFF) << 24 | (b[at + 1] & 0xFF) << 16 | (b[at + 2] & 0xFF) << 8 | b[at + 3] & 0xFF;
    }

    /** Four bytes (little-endian int) that take CRC-32 value crc to target when appended. */
    static int crcFix(int crc, int target) {
        int[] table = new int[256];
        for (int n = 0; n < 256; n++) {
            int c = n;
            for (int k = 0; k < 8; k++) c = (c & 1) != 0 ? 0xEDB88320 ^ (c >>> 1) : c >>> 1;
            table[n] = c;
        }
        int reg = ~target;
        for (int i = 0; i < 4; i++) { // run the register back over four unknown bytes
            int k = 0;
            while (table[k] >>> 24 != reg >>> 24) k++;
            reg = (reg ^ table[k]) << 8 | k;
        }
        return reg ^ ~crc;
    }

    static byte[] pngFile(int w, int h, int depth, int colourType, byte[] plte, byte[] trns, byte[] raw) {
        Out o = new Out().bytes(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        chunk(o, "IHDR", new Out().u32(w).u32(h).u8(depth).u8(colourType).u8(0).u8(0).u8(0).toBytes());
        if (plte != null) chunk(o, "PLTE", plte);
        if (trns != null) chunk(o, "tRNS", trns);
        Deflater z = new Deflater(Deflater.BEST_COMPRESSION);
        z.setInput(raw);
        z.finish();
        ByteArrayOutputStream idat = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (!z.finished()) idat.write(buf, 0, z.deflate(buf));
        z.end();
        chunk(o, "IDAT", idat.toByteArray());
        chunk(o, "IEND", new byte[0]);
        return o.toBytes();
    }

    static void chunk(Out o, String type, byte[] data) {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        o.u32(data.length).bytes(t).bytes(data).u32((int) crc.getValue());
    }

    // =============================================================================================
    // MIDI: a format-0 Standard MIDI File, 96 ticks per quarter note, default tempo (120 bpm).
    // notes = {pitch, ticks} pairs, played one after another on channel 0 with the given program.
    // =============================================================================================

    static byte[] midi(int program, int[]... notes) {
        Out t = new Out().vlq(0).u8(0xC0).u8(program);
        for (int[] n : notes) {
            t.vlq(0).u8(0x90).u8(n[0]).u8(100);
            t.vlq(n[1]).u8(0x80).u8(n[0]).u8(0);
        }
        byte[] track = t.vlq(0).u8(0xFF).u8(0x2F).u8(0).toBytes();
        return new Out().bytes("MThd".getBytes(StandardCharsets.US_ASCII)).u32(6).u16(0).u16(1).u16(96)
                .bytes("MTrk".getBytes(StandardCharsets.US_ASCII)).u32(track.length).bytes(track).toBytes();
    }

    // =============================================================================================
    // DATA: MENUS (string table ids 1..205, menu frames 2048..2057 and their sheets 2058..2060)
    // =============================================================================================

    // Screen 176x220; soft-key bar y 205..219 (GameScreen.paintSoftKeys); header strip y 0..14.
    // Menu list rectangle (first hit part of 2050 sub-frame 0, drawn at y 205):
    static final int LIST_X = 8, LIST_Y = 52, LIST_W = 160, LIST_H = 125; // 6 rows of 18 + gap 2
    static final int CELL_W = 140, CELL_H = 18;

    // Placeholder colours (text is drawn in 0xDCDCDC).
    static final int PANEL = 0x1C2433, HEADER = 0x426BAD, FOOTER = 0x35558A, CELL = 0x2B3E5E,
            CELL_LIT = 0x6A4FA8, MARK_UP = 0xC8C8C8, MARK_DOWN = 0xA0A0A0, LAMP_ON = 0xE0C040,
            LAMP_OFF = 0x705820;

    // Sheets (PNG resources) of the menu sprite sets.
    static final int PNG_2056 = 2058, PNG_2057 = 2059, PNG_2053 = 2060;

    static void menus() {
        // 2056 and 2057 hold the same parts, since the fonts below are cached over either
        // (ContentScreen pairs 2051 with 2057, Dialog.setIconFrame with 2056): 0 top strip,
        // 1 bottom strip, 2 indicator lit, 3 indicator dim, 4 the menu panel (y 0..204).
        Box[] parts = {box(176, 15, HEADER), box(176, 15, FOOTER), box(8, 8, LAMP_ON), box(8, 8, LAMP_OFF),
                box(176, 205, PANEL)};
        sheet(2056, PNG_2056, false, parts);
        sheet(2057, PNG_2057, false, parts);
        // 2050 sub-frame 0: the panel, drawn at y 205; hit part 0 = the menu list rectangle
        // (ContentScreen, MenuScreen read it through ActionMap.getBounds(0)).
        font(2050, List.of(sub(part(4, 0, -205), hit(LIST_X, LIST_Y - 205, LIST_W, LIST_H))), List.of());
        // 2051: each sub-frame is a 15-px strip below its anchor: the menu header drawn at y 15,
        // and the intro speaker icons (Dialog.setIconFrame: even frames at y 0, odd at y 113, over
        // the level's HUD bars). The hit part (group 0) is the text box: below the top strip,
        // above the bottom one.
        font(2051, List.of(
                sub(part(0, 0, 0), hit(6, 17, 164, 60)),
                sub(part(1, 0, 0), hit(6, -62, 164, 60))), List.of());
        // 2052: HUD indicator, a lamp blinking at the right end of a strip (same anchors as 2051).
        // Animations 0..7 (the intro speaker frames and 2, the sound question) all blink forever;
        // ActionMap.update advances it in 40 ms steps, so 10 is 400 ms.
        List<Anim> blink = new ArrayList<>();
        for (int i = 0; i < 8; i++) blink.add(anim(FOREVER, frame(0, 10), frame(1, 10)));
        font(2052, List.of(sub(part(2, 164, 3)), sub(part(3, 164, 3))), blink);

        // 2053 / 2048: list cell, highlighted cell, up marker (above the list top), down marker
        // (below the list bottom); all drawn at the cell's top-left (Dialog.paint).
        int mx = (CELL_W - 12) / 2;
        sheet(2053, PNG_2053, false, box(CELL_W, CELL_H, CELL), box(CELL_W, CELL_H, CELL_LIT),
                box(12, 5, MARK_UP), box(12, 5, MARK_DOWN));
        font(2048, List.of(sub(part(0, 0, 0)), sub(part(1, 0, 0)), sub(part(2, mx, -7)),
                sub(part(3, mx, 2))), List.of());

        menuStrings();
    }

    static void menuStrings() {
        // soft keys (GameScreen.setSoftKeys)
        str(7, "");
        str(8, "Back");
        str(9, "Menu");
        str(11, "OK");
        str(12, "Select");
        str(13, "Yes");
        str(14, "No");
        str(178, "Clear");
        // main menu and its pages
        str(1, "Play");
        str(179, "Online");
        str(4, "Options");
        str(5, "Help");
        str(6, "About");
        str(10, "Exit");
        str(3, "Continue");
        str(2, "New game");
        str(162, "Sound");
        str(163, "Difficulty");
        str(164, "Easy");
        str(165, "Normal");
        str(166, "Hard");
        // level select: chapter headers and level names; the last level of a chapter is survival
        int[] headers = {16, 22, 28, 34, 40};
        int[] levels = {5, 5, 5, 5, 2};
        for (int c = 0; c < 5; c++) {
            str(headers[c], "Chapter " + (c + 1));
            for (int l = 1; l <= levels[c]; l++) {
                boolean last = l == levels[c];
                str(headers[c] + l, last ? "Survival " + (c + 1) : "Level " + (c + 1) + "-" + l);
            }
        }
        str(43, "Locked");
        // questions
        str(44, "Exit the game?");
        str(45, "Start a new game? Your progress will be lost.");
        str(68, "Enable sound?");
        // level pause list and results
        str(153, "Resume");
        str(154, "Quit");
        str(155, "Level complete!");
        str(156, "Level failed!");
        str(157, "Retry");
        str(188, "Loading");
        str(176, "Guide two survivors out of the infected city. You steer both of them at "
                + "once, so keep an eye on each.\n\nKeep them clear of the infected and of "
                + "whatever blocks their way. A hit costs a life.\n\nThe last level of each "
                + "chapter is a survival level: hold out as long as it takes.\n\nPress Menu "
                + "during a level to pause, to turn the sound on or off, or to quit.\n\n"
                + "Finished levels stay unlocked: choose Play, then Continue to pick any of "
                + "them.\n\nThe difficulty in Options sets how many lives you start with.");
        str(177, "A two-player escape game for one pair of hands.\n\nPlaceholder graphics and "
                + "music.\n\nThanks for playing!");
        // online account (MenuScreen)
        str(180, "Register");
        str(181, "Log in");
        str(182, "Submit score");
        str(183, "Unregister");
        str(184, "Create account");
        str(185, "Name");
        str(186, "PIN");
        str(187, "Account key");
        str(189, "Account");
        str(190, "none");
        str(191, "The server did not answer in time.");
        str(193, "That name is already taken.");
        str(194, "That account key is already in use.");
        str(195, "The PIN must be 4 digits.");
        str(196, "The account key is not valid.");
        str(197, "Wrong PIN.");
        str(198, "Unknown account.");
        str(199, "Score sent.");
        str(200, "The score was refused.");
        str(201, "This account no longer exists.");
        str(202, "Unregister this phone from your account?");
        str(203, "Send your score now?");
        str(205, "Could not connect to the server.");
        // 206 and up: level intro texts (see levels()).
    }

    // =============================================================================================
    // DATA: MUSIC (placeholders; 9216 the normal levels and menus, 9218 the survival levels)
    // =============================================================================================

    static void music() {
        write(9216, midi(0, new int[] {60, 96}, new int[] {64, 96}, new int[] {67, 96}, new int[] {72, 192}));
        write(9218, midi(48, new int[] {57, 96}, new int[] {60, 96}, new int[] {64, 96}, new int[] {57, 192}));
    }

    // =============================================================================================
    // DATA: LEVELS (maps, level sprites, HUD 3072..3084, players). Intro texts: string ids 206 and
    // up, each starting with the two-digit speaker frame (StageEngine key 16), e.g.
    // str(206, "00Where are we?").
    // =============================================================================================

    static void levels() {
    }
}
