/*
 * Wraps one frame of a TileSet as a Layer: drawing and hit testing pass the stored frame index to
 * the sheet, and width and height come from entries 2 and 3 of the frame's data.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Tile extends Layer {

    private final TileSet sheet;
    private final short frameIndex;
    public final short width;
    public final short height;

    Tile(TileSet ts, int index, int[] frameData) {
        sheet = ts;
        frameIndex = (short) index;
        width = (short) frameData[2];
        height = (short) frameData[3];
    }

    public final void draw(Graphics g, int x, int y, int xf) {
        sheet.drawFrame(g, frameIndex, x, y, xf);
    }

    public final int getFrameIndex() {
        // Returns the index's magnitude; draw and hitTest still send the signed value.
        return (frameIndex < 0) ? -frameIndex : frameIndex;
    }

    public final int hitTest(int mode, int[] rect, int tx) {
        return sheet.hitTest(frameIndex, mode, rect, tx);
    }

    public final int getHeight() {
        return 1;
    }
}
