/*
 * Holds one shared table of entries in static parallel arrays, which readEntry fills from the
 * owning canvas's bit stream; count is both the next free index and the number of entries used.
 * selectSlot opens one of several data resources on the canvas and resolves the slotX and slotB
 * pair through Device. Screen walks startX and its object array up to count and shifts startX
 * while scrolling. reset empties the table by zeroing count, cursor and tick.
 */
package unnamed;

import java.util.Random;

public final class Stage {

    public static int tempo;
    public static int pattern;
    public static int tick;
    public static int delay;
    public static int cursor;
    public static int loopStart;
    public static int loopEnd;
    private static int slotX;
    /**
     * Number of entries filled; readEntry writes at this index and then increments it, so the
     * arrays need room for every entry read since the last reset.
     */
    public static int count;
    public static int[] notes;
    public static int[] durations;
    public static int[] volumes;
    public static int[] envelopeA;
    public static int[] pitches;
    public static int[] envelopeB;
    public static int[] envelopeC;
    public static int[] envelopeD;
    public static int[] startX;
    public static int[] startY;
    public static boolean[] looping;
    public Random random;
    public GameCanvas owner;
    public static int slotA;
    public static int slotB;

    public Stage() {
        random = new Random();
        owner = Game.canvas;
    }

    /**
     * Cases 17 to 20 and the default share slotA 4102, slotX 4099 and slotB 4097 and differ only
     * in the data id; case 21 uses 4098 and 4096 instead.
     */
    public final void selectSlot(int i) {
        switch (i) {
            case 17:
                owner.openData(4103);
                slotA = 4102;
                slotX = 4099;
                slotB = 4097;
                break;
            case 18:
                owner.openData(4104);
                slotA = 4102;
                slotX = 4099;
                slotB = 4097;
                break;
            case 19:
                owner.openData(4105);
                slotA = 4102;
                slotX = 4099;
                slotB = 4097;
                break;
            case 20:
                owner.openData(4106);
                slotA = 4102;
                slotX = 4099;
                slotB = 4097;
                break;
            case 21:
                owner.openData(4107);
                slotA = 4102;
                slotX = 4098;
                slotB = 4096;
                break;
            default:
                owner.openData(4103);
                slotA = 4102;
                slotX = 4099;
                slotB = 4097;
                break;
        }
        // The chosen pair goes to Device.lookup and is replaced by its two results, so after this
        // call slotX and slotB hold Device's values, not the constants.
        Device.lookup(slotX, slotB);
        slotX = Device.getFirst();
        slotB = Device.getSecond();
    }

    /**
     * The arrays keep their old contents; only the counters go back to 0.
     */
    public static void reset() {
        cursor = 0;
        count = 0;
        tick = 0;
    }

    /**
     * Appends one entry: three 16-bit values, a loop flag, then a flag that picks the given xf and
     * offset as the start position instead of the stored one.
     */
    public final void readEntry(int xf, int offset) {
        envelopeB[count] = owner.readBits(16);
        envelopeC[count] = owner.readBits(16);
        envelopeD[count] = owner.readBits(16);
        looping[count] = owner.readFlag();
        if (owner.readFlag()) {
            startX[count] = xf;
            startY[count] = offset;
            // The stored position is still read and discarded, so the stream stays aligned for the
            // next entry.
            owner.readBits(16);
            owner.readBits(16);
        } else {
            startX[count] = owner.readBits(16);
            startY[count] = owner.readBits(16);
        }
        count++;
    }
}
