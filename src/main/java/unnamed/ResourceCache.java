/*
 * Caches loaded sprite sets and fonts in numbered slots so repeated requests reuse them; row 0 of
 * slotIds records tile-set ids and row 1 font ids. A new tile set and a new font requested
 * together share one slot index, and each new font takes its parts from the tile set chosen in the
 * same call. reset empties everything.
 */
package unnamed;

public final class ResourceCache {
    public static Sprite[][] tileSets = new Sprite[30][];
    public static GlyphFont[] fonts = new GlyphFont[30];
    public static int[][] slotIds = new int[2][30];
    private static int slotCount = 0;
    private static int currentSlot = -1;
    private static int secondSlot = -1;

    /**
     * Returns the last used slot holding id in this row, or slotCount, the next free slot, when
     * none does.
     */
    private static int findSlot(int row, int id) {
        int result = -1;

        for(int slot = 0; slot < slotCount; slot++) {
            if(slotIds[row][slot] == id)
                result = slot;
        }

        if(result == -1)
            result = slotCount;

        return result;
    }

    /**
     * From empty, (5, 7) puts both in slot 0; then (5, 9) reuses tile slot 0 and puts font 9 in
     * slot 1 with parts from slot 0, leaving tileSets[1] null.
     */
    public static void selectSlots(int tileSetId, int fontId) {
        if(tileSetId != -1) {
            currentSlot = findSlot(0, tileSetId);
            if(currentSlot == slotCount) {
                tileSets[slotCount] = Buffers.loadSprites(tileSetId);
                slotIds[0][slotCount] = tileSetId;
            }
        } else currentSlot = -1;

        if(fontId != -1) {
            secondSlot = findSlot(1, fontId);
            if(secondSlot == slotCount) {
                fonts[slotCount] = Buffers.loadFont(fontId);
                // Relies on currentSlot chosen just above.
                fonts[slotCount].setParts(tileSets[currentSlot]);
                slotIds[1][slotCount] = fontId;
            }
        } else secondSlot = -1;

        // Only one slot is used even when both kinds were loaded.
        if(currentSlot == slotCount || secondSlot == slotCount)
            slotCount++;
    }

    /**
     * Always loads a fresh pair into a new slot without searching the cache; the tile set is
     * picked by palette.
     */
    public static void selectSceneSlot(int paletteId) {
        currentSlot = slotCount;
        tileSets[slotCount] = Buffers.loadSpriteSet(3084, Buffers.getSetIndex(paletteId));
        slotIds[0][slotCount] = 3084;

        secondSlot = slotCount;
        fonts[slotCount] = Buffers.loadFont(3077);
        fonts[slotCount].setParts(tileSets[slotCount]);
        slotIds[1][slotCount] = 3077;

        if(currentSlot == slotCount || secondSlot == slotCount)
            slotCount++;
    }

    public static int getCurrentSlot() {
        return currentSlot;
    }

    public static int getSecondSlot() {
        return secondSlot;
    }

    /**
     * Hit box of the first sprite in the slot's tile set: left, top, width, height.
     */
    public static int[] getSlotInfo(int slotIndex) {
        return new int[] {
                tileSets[slotIndex][0].hitLeft, tileSets[slotIndex][0].hitTop,
                tileSets[slotIndex][0].hitWidth, tileSets[slotIndex][0].hitHeight};
    }

    public static void reset() {
        slotCount = 0;

        for(int i = 0; i < 30; i++) {
            tileSets[i] = null;
            fonts[i] = null;
        }

        // -1 marks an empty id.
        for(int i = 0; i < slotIds.length; i++) {
            for(int x = 0; x < slotIds[i].length; x++)
                slotIds[i][x] = -1;
        }
    }
}
