import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The level data of scenes 17..38 (TitleScene), written with the helpers of GenerateResources:
 * one tile map per level in the bit format GameScreen2.loadTileMap reads (with the StageEngine
 * callbacks), the tile images, the object sprite sets and fonts of each pack, the two players
 * (3084 / 3077 with the palettes 3081 / 3082), the HUD bars (3072 / 3073 / 3075 / 3076) and the
 * intro texts (string ids 206 and up). All art is flat single-colour placeholders.
 *
 * Layout of a level, in the back layer's 130x120 view (ActionMap.initScroller): two lanes of 60
 * rows, player 1 in the top lane (y 0, TitleScene), player 2 in the bottom one (y 60, the map's
 * bufferSize). Every object is anchored at the top-left of its lane and drawn below its anchor;
 * a figure stands on the lane's ground at lane y 50.
 */
final class LevelData extends GenerateResources {

    // Map geometry: 10x10 tiles (ActionMap.initScroller), 12 rows fill the 120-pixel view.
    static final int COLS = 60, ROWS = 12, LANE2 = 60;

    // Tile images: 10x10 tiles in one row: 0 sky, 1 ground top, 2 ground, 3 lane divider.
    static final int[][] TILE_COLOURS = {
            {0x1C3A4E, 0x5A7A3A, 0x3E5A28, 0x101820},
            {0x2A2A44, 0x6A6A6A, 0x4A4A4A, 0x14141E},
            {0x3A2A20, 0x8A6A3A, 0x6A4A28, 0x1A120C},
            {0x18302A, 0x4A8A6A, 0x2E6A4A, 0x0C1A14},
            {0x301C2C, 0x8A4A6A, 0x6A2E4A, 0x1A0C14}};

    // Resources of each pack (PixelFormat.setFormat): maps, tile image, the normal and the
    // survival object sets (sprite set, font), and two free ids for the object sheets' PNGs.
    static final int[] MAPS = {4103, 4104, 4105, 4106, 4107, 5127, 5128, 5129, 5130, 5131, 6151,
            6152, 6153, 6154, 6155, 7178, 7179, 7180, 7181, 7182, 8210, 8211};
    static final int[] TILES = {4102, 5126, 6150, 7176, 8209};
    static final int[] NORMAL_SET = {4099, 5123, 6147, 7171, 8206}, NORMAL_FONT = {4097, 5121, 6145, 7169, 8193};
    static final int[] SURVIVAL_SET = {4098, 5122, 6146, 7170, 8205}, SURVIVAL_FONT = {4096, 5120, 6144, 7168, 8192};
    static final int[] NORMAL_PNG = {4100, 5124, 6148, 7172, 8194}, SURVIVAL_PNG = {4101, 5125, 6149, 7173, 8195};

    /** First intro string id (GenerateResources.menuStrings ends at 205). */
    static final int FIRST_TEXT = 206;

    static void writeAll() throws Exception {
        for (int pack = 0; pack < 5; pack++) {
            tiles(pack);
            normalObjects(pack);
            survivalObjects(pack);
        }
        players();
        hud();
        int text = FIRST_TEXT;
        for (int level = 17; level <= 38; level++) {
            text = map(level, text);
        }
    }

    static boolean survival(int level) {
        return level == 21 || level == 26 || level == 31 || level == 36 || level == 38;
    }

    static int pack(int level) {
        return level <= 21 ? 0 : level <= 26 ? 1 : level <= 31 ? 2 : level <= 36 ? 3 : 4;
    }

    // =============================================================================================
    // Tile images
    // =============================================================================================

    static void tiles(int pack) {
        tileImage(TILES[pack], TILE_COLOURS[pack]);
    }

    static void tileImage(int id, int[] colours) {
        int w = 10 * colours.length;
        int[] argb = new int[w * 10];
        for (int y = 0; y < 10; y++) {
            for (int x = 0; x < w; x++) {
                argb[y * w + x] = 0xFF000000 | colours[x / 10];
            }
        }
        write(id, png(w, 10, argb));
    }

    // =============================================================================================
    // Objects of the normal levels (animation ids are the map's object kinds):
    // 0 walker on the ground (hit group 0: hurts; jump over it), 1 flyer at head height (group 0;
    // duck under it), 2 hazard above the lane (group 3: kills a player who jumps into it),
    // 3 puddle (group 4: a player moving back crouches), 4 lamp (no hit; a finite animation that
    // the map's looping flag starts again).
    // =============================================================================================

    static void normalObjects(int pack) {
        int shade = pack * 0x0A0A0A;
        sheet(NORMAL_SET[pack], NORMAL_PNG[pack], false,
                box(10, 14, 0xB03030 + shade), box(10, 13, 0xC04040 + shade), box(14, 6, 0xA040B0 + shade),
                box(12, 6, 0xE0E0E0 - shade), box(12, 6, 0xE02020), box(20, 3, 0x3060A0 + shade),
                box(6, 6, 0xE0C040), box(6, 6, 0x705820));
        List<Sub> subs = List.of(
                sub(part(0, 0, 36), hit(1, 37, 8, 13)),            // 0 walker
                sub(part(1, 0, 37), hit(1, 38, 8, 12)),            // 1 walker, step
                sub(part(2, 0, 26), hit(0, 26, 14, 6)),            // 2 flyer
                sub(part(3, 0, 4), hit(0, 4, 12, 6, 3)),           // 3 hazard
                sub(part(4, 0, 4), hit(0, 4, 12, 6, 3)),           // 4 hazard, lit
                sub(part(5, 0, 47), hit(0, 44, 20, 6, 4)),         // 5 puddle
                sub(part(6, 0, 10)),                               // 6 lamp on
                sub(part(7, 0, 10)));                              // 7 lamp off
        List<Anim> anims = List.of(
                anim(FOREVER, frame(0, 0, 0, 300), frame(1, -2, 0, 300)),
                anim(FOREVER, frame(2, 0, 0, 250), frame(2, 0, -2, 250), frame(2, 0, 0, 250)),
                anim(FOREVER, frame(3, 400), frame(4, 400)),
                anim(FOREVER, frame(5, 500)),
                anim(2, frame(6, 200), frame(7, 200)));
        font(NORMAL_FONT[pack], subs, anims);
    }

    // =============================================================================================
    // Scenery of the survival levels (TitleScene.runWave; animation ids are the map's object kinds
    // and the frames runWave sets): 1..3 the cover at the left of a lane (group 4: a standing
    // player crouches there, which drains the level's budget), 4/6/8/10 and 5/7/9/11 the water at
    // the right of the top / bottom lane, rising (10 and 11 hurt), 16..19 and 12..15 a weight
    // over the top / bottom lane (idle, drop, down, back up; hurts while down), 20..27 and
    // 28..35 the extra hazards of difficulty Hard (hidden, rise, up, sink).
    // =============================================================================================

    static void survivalObjects(int pack) {
        int shade = pack * 0x080808;
        sheet(SURVIVAL_SET[pack], SURVIVAL_PNG[pack], false,
                box(30, 14, 0x4A5A2A + shade), box(30, 14, 0x5A4A2A + shade), box(30, 14, 0x2A4A5A + shade),
                box(20, 4, 0x2050C0), box(20, 10, 0x2050C0), box(20, 16, 0x2050C0), box(20, 24, 0x3060E0),
                box(10, 10, 0x909090 - shade), box(10, 14, 0xC06020 + shade));
        List<Sub> subs = new ArrayList<>();
        subs.add(sub());                                                    // 0 nothing
        subs.add(sub(part(0, 0, 36), hit(0, 30, 30, 20, 4)));              // 1 cover
        subs.add(sub(part(1, 0, 36), hit(0, 30, 30, 20, 4)));              // 2 cover, closing
        subs.add(sub(part(2, 0, 36), hit(0, 30, 30, 20, 4)));              // 3 cover, other side
        subs.add(sub(part(3, 100, 46)));                                    // 4 water low
        subs.add(sub(part(4, 100, 40)));                                    // 5 water mid
        subs.add(sub(part(5, 100, 34)));                                    // 6 water high
        subs.add(sub(part(6, 100, 26), hit(100, 26, 20, 24)));              // 7 flood
        subs.add(sub(part(7, 105, 6), hit(105, 6, 10, 10)));                // 8 weight
        subs.add(sub(part(8, 62, 36), hit(62, 36, 10, 14)));                // 9 extra hazard
        List<Anim> anims = new ArrayList<>();
        anims.add(anim(FOREVER, frame(0, 500)));                            // 0
        anims.add(anim(FOREVER, frame(1, 500)));                            // 1 cover
        anims.add(anim(FOREVER, frame(2, 500)));                            // 2
        anims.add(anim(FOREVER, frame(3, 500)));                            // 3
        anims.add(anim(FOREVER, frame(4, 500)));                            // 4 water, top lane
        anims.add(anim(FOREVER, frame(4, 500)));                            // 5 water, bottom lane
        anims.add(anim(FOREVER, frame(5, 500)));                            // 6
        anims.add(anim(FOREVER, frame(5, 500)));                            // 7
        anims.add(anim(FOREVER, frame(6, 500)));                            // 8
        anims.add(anim(FOREVER, frame(6, 500)));                            // 9
        anims.add(anim(FOREVER, frame(7, 250), frame(6, 250)));             // 10 flood
        anims.add(anim(FOREVER, frame(7, 250), frame(6, 250)));             // 11
        for (int lane = 0; lane < 2; lane++) {                              // 12..15, 16..19
            anims.add(anim(FOREVER, frame(8, 500)));                        // hangs high
            anims.add(anim(1, frame(8, 0, 0, 200), frame(8, 0, 10, 200), frame(8, 0, 20, 200)));
            anims.add(anim(FOREVER, frame(8, 400)));                        // down
            anims.add(anim(1, frame(8, 0, 0, 200), frame(8, 0, -10, 200), frame(8, 0, -20, 200)));
        }
        for (int extra = 0; extra < 4; extra++) {                           // 20..35
            // 20 / 21 / 28 / 29 hidden, 22 / 23 / 30 / 31 rise, 24 / 25 / 32 / 33 up, 26 / 27 /
            // 34 / 35 sink (ending hidden)
            int at = extra < 2 ? 20 + extra : 28 + extra - 2;
            while (anims.size() <= at + 6) anims.add(null);
            anims.set(at, anim(FOREVER, frame(0, 500)));
            anims.set(at + 2, anim(1, frame(0, 150), frame(9, 150)));
            anims.set(at + 4, anim(FOREVER, frame(9, 500)));
            anims.set(at + 6, anim(1, frame(9, 150), frame(0, 150)));
        }
        font(SURVIVAL_FONT[pack], subs, anims);
    }

    // =============================================================================================
    // Players: sprite set 3084 (indexed PNG 3083), palettes 3081 (player 1) and 3082 (player 2)
    // swapped in by ResourceCache.selectSceneSlot, frames 3077 with the animations TitleScene sets:
    // 0 run, 2 jump, 4 duck, 6 back, 8 duck back, 10 fall (finishes the player), 11 / 12 move back
    // (survival), 13 crouch (survival; drains the budget); each odd 1..9 is the even one before it
    // blinking (hurt), with twice its frames.
    // =============================================================================================

    static void players() throws Exception {
        int body = 0x808080, dark = 0x404040, pale = 0xC0C0C0;
        sheet(3084, 3083, true, box(12, 20, body), box(12, 10, body), box(12, 8, dark), box(20, 6, pale),
                box(4, 4, pale));
        byte[] png = Files.readAllBytes(OUT.resolve("3083"));
        write(3081, swapPalette(png, 0x3070E0, 0x183870, 0xA0C0F0));
        write(3082, swapPalette(png, 0xE07030, 0x703818, 0xF0C0A0));
        List<Sub> subs = List.of(
                sub(part(0, 0, 30), part(4, 6, 33), hit(0, 30, 12, 20)),     // 0 stand
                sub(part(0, 0, 31), part(4, 6, 34), hit(0, 31, 12, 19)),     // 1 stride
                sub(),                                                        // 2 blank (blink)
                sub(part(1, 0, 40), part(4, 6, 42), hit(0, 40, 12, 10)),     // 3 duck
                sub(part(2, 0, 42), hit(0, 42, 12, 8)),                      // 4 crouch
                sub(part(3, -4, 44)));                                        // 5 fallen
        int[] jump = {0, -10, -18, -22, -18, -10, 0};
        List<Anim> anims = new ArrayList<>();
        anims.add(anim(FOREVER, frame(0, 200), frame(1, 200)));                         // 0
        anims.add(anim(FOREVER, frame(0, 100), frame(2, 100), frame(1, 100), frame(2, 100)));
        Frame[] up = new Frame[jump.length], upHurt = new Frame[jump.length * 2];
        for (int i = 0; i < jump.length; i++) {
            up[i] = frame(0, 0, jump[i], 80);
            upHurt[2 * i] = frame(0, 0, jump[i], 40);
            upHurt[2 * i + 1] = frame(2, 0, jump[i], 40);
        }
        anims.add(anim(1, up));                                                         // 2
        anims.add(anim(1, upHurt));                                                     // 3
        anims.add(anim(FOREVER, frame(3, 200)));                                        // 4
        anims.add(anim(FOREVER, frame(3, 100), frame(2, 100)));                         // 5
        anims.add(anim(FOREVER, frame(1, 200), frame(0, 200)));                         // 6
        anims.add(anim(FOREVER, frame(1, 100), frame(2, 100), frame(0, 100), frame(2, 100)));
        anims.add(anim(FOREVER, frame(3, 200)));                                        // 8
        anims.add(anim(FOREVER, frame(3, 100), frame(2, 100)));                         // 9
        anims.add(anim(1, frame(0, 0, 0, 150), frame(3, 0, 0, 150), frame(5, 0, 0, 300)));
        anims.add(anim(FOREVER, frame(1, 150), frame(0, 150)));                         // 11
        anims.add(anim(FOREVER, frame(1, 150), frame(0, 150)));                         // 12
        anims.add(anim(1, frame(4, 300), frame(4, 300)));                               // 13
        font(3077, subs, anims);
    }

    // =============================================================================================
    // HUD: 3072 at y 0 (player 1) and 3073 at y 113 (player 2), each a thin frame around its
    // lives bar; the bar is the frame's first hit part, filled by TitleScene.paint (player 2's
    // shrinks toward the right). Sheets 3075 / 3076 (PNGs 3074 / 3078).
    // =============================================================================================

    static void hud() {
        sheet(3075, 3074, false, box(64, 1, 0x3070E0), box(1, 6, 0x3070E0));
        sheet(3076, 3078, false, box(64, 1, 0xE07030), box(1, 6, 0xE07030));
        font(3072, List.of(barFrame(1)), List.of());
        font(3073, List.of(barFrame(63)), List.of());
    }

    static Sub barFrame(int x) {
        return sub(part(0, x, 1), part(0, x, 7), part(1, x, 1), part(1, x + 63, 1), hit(x + 1, 2, 62, 5));
    }

    // =============================================================================================
    // Maps (GameScreen2.loadTileMap): header byte 0 (no section padding); section 1 the two
    // values StageEngine.onMapBegin reads (player 2's y, the opening text id); section 2 the tile
    // set and the cells; section 3 the keys: the objects under one of the keys 2..11 (the key
    // only sets the width of the kind field; each key replaces the arrays of the others, so a map
    // uses one), 12 and 14 (one entry each, kept by PixelFormat and read by nothing), 15 the
    // checkpoints (scroll offsets a retry goes back to) and 16 the intro pages.
    // =============================================================================================

    /** Writes the map of level and its texts from string id text on; returns the next free id. */
    static int map(int level, int text) {
        int pack = pack(level);
        int index = level - 17;
        boolean surv = survival(level);
        int opening = text++;
        str(opening, surv
                ? "Survival " + (pack + 1) + ". Hold out in cover until the danger has passed."
                : "Level " + (pack + 1) + "-" + (index - pack * 5 + 1) + ". Get both survivors to the end of the road.");
        int pages = text;
        String[] intro = surv
                ? new String[] {"00Get down behind the wall.", "01I will take the one down here.",
                        "00Keep your head down when the water rises."}
                : new String[] {"00Something is moving ahead.", "01Jump over what walks, duck under what flies."};
        for (String page : intro) {
            str(text++, page);
        }

        Bits b = new Bits();
        b.put(8, 0);
        // section 1: StageEngine.onMapBegin
        b.flag(true).put(10, 0).put(16, LANE2).put(16, opening);
        // section 2: tiles (4 tiles in one row; stored 1-based), then the cells
        b.flag(true).put(8, 0).put(12, 4).put(17, 0).put(10, 0).put(10, 0).flag(false);
        b.put(12, 4).put(4, 3);
        for (int t = 1; t <= 4; t++) b.put(3, t);
        int cols = surv ? 13 : COLS;
        b.put(12, cols).put(12, ROWS);
        for (int row = 0; row < ROWS; row++) {
            int inLane = row % 6;
            for (int col = 0; col < cols; col++) {
                // cell value v is tile v - 1: 1 sky, 2 ground top, 3 ground, 4 divider
                int cell = inLane < 5 ? 1 : row == ROWS - 1 ? 3 : 2;
                if (inLane == 0 && row > 0) cell = 4;
                b.put(3, cell);
            }
        }
        // section 3: keys
        List<int[]> objects = surv ? survivalLayout() : normalLayout(index);
        int key = surv ? new int[] {3, 5, 7, 8, 11}[pack] : 2 + index % 10;
        b.flag(true).put(16, 4096).put(10, 0).put(10, 0).put(10, 5).put(5, 16);
        // objects: {kind, x, y, start sub-frame, looping}
        b.put(10, key).put(12, objects.size());
        for (int i = 0; i < objects.size(); i++) b.put(16, 1);
        int kindBits = key == 3 || key == 11 ? 6 : key == 5 || key == 7 || key == 8 ? 5 : 4;
        for (int[] o : objects) {
            check(o[0], 0, (1 << kindBits) - 1);
            b.put(kindBits, o[0]).put(16, 0).put(16, o[3]).put(16, 0).flag(o[4] != 0).flag(false);
            b.put(16, o[1]).put(16, o[2]);
        }
        // 12 and 14: one entry each
        b.put(10, 12).put(12, 1).put(16, 0).put(16, 0).put(16, 0);
        b.put(10, 14).put(12, 1).put(16, 0).put(4, 0);
        // 15: checkpoints at the x the entry sits at
        int[] checkpoints = surv ? new int[] {0} : new int[] {0, 290};
        b.put(10, 15).put(12, checkpoints.length);
        for (int i = 0; i < checkpoints.length; i++) b.put(16, checkpoints[i] - (i == 0 ? 0 : checkpoints[i - 1]));
        // 16: page count and the first page's string id
        b.put(10, 16).put(12, 1).put(16, 0).put(16, intro.length).put(16, pages);
        write(MAPS[index], b.bytes());
        return text;
    }

    /**
     * A few objects per normal level, entering from the right as the map scrolls, in two waves:
     * the first has passed the players when the scroll reaches the second checkpoint (290), and
     * the second starts beyond the view from there, so a retry does not drop an object onto them.
     * The hazard comes more than the 2 s of a hurt player's cover after the walker before it.
     */
    static List<int[]> normalLayout(int index) {
        int s = (index % 5) * 4;
        List<int[]> list = new ArrayList<>();
        list.add(new int[] {0, 150 + s, 0, 0, 0});
        list.add(new int[] {1, 180 + s, LANE2, 0, 0});
        list.add(new int[] {2, 260 + s, 0, 0, 0});
        list.add(new int[] {0, 430 + s, LANE2, 1, 0});
        list.add(new int[] {3, 460 + s, 0, 0, 0});
        list.add(new int[] {4, 490 + s, 0, 1, 1});
        return list;
    }

    /** The scenery runWave drives, found by its starting animation (TitleScene.prepare). */
    static List<int[]> survivalLayout() {
        List<int[]> list = new ArrayList<>();
        int[][] kinds = {{1, 0}, {1, LANE2}, {4, 0}, {5, LANE2}, {16, 0}, {12, LANE2}, {20, 0}, {21, LANE2},
                {28, 0}, {29, LANE2}};
        for (int[] k : kinds) list.add(new int[] {k[0], 0, k[1], 0, 0});
        return list;
    }

    /** Bits written most significant first, as GameScreen2.readBits reads them. */
    static final class Bits {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        int acc, count;

        Bits put(int bits, int value) {
            check(value, 0, bits >= 31 ? Integer.MAX_VALUE : (1 << bits) - 1);
            for (int i = bits - 1; i >= 0; i--) {
                acc = acc << 1 | (value >>> i & 1);
                if (++count == 8) {
                    out.write(acc);
                    acc = 0;
                    count = 0;
                }
            }
            return this;
        }

        Bits flag(boolean on) {
            return put(1, on ? 1 : 0);
        }

        byte[] bytes() {
            if (count > 0) put(8 - count, 0);
            return out.toByteArray();
        }
    }
}
