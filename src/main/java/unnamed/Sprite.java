package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A single frame of a sprite sheet: its drawing offset, size, position in
 * the sheet image and its hit box. Drawing clips the frame against the
 * current clip rectangle and honours the mirror flags.
 */
public class Sprite extends ObjectSprite {

    /*
     * High bit of the packed hit width; it is stored separately in flags.
     */
    private static final int FLAG_ALIGN_CENTERED = 0x8000;

    /*
     * Transform bit that mirrors the frame horizontally.
     */
    private static final int FLAG_TRANS_HORIZONTAL = 2;

    /*
     * Transform bit that mirrors the frame vertically.
     */
    private static final int FLAG_TRANS_VERTICAL = 1;

    /*
     * The drawing offset of this sprite relative to its position.
     */
    public short offsetX;
    public short offsetY;

    /*
     * The dimensions of the sprite as stored in the image data.
     */
    public short width;
    public short height;

    /*
     * The relative coordinates and dimensions of the sprite's hit rectangle.
     */
    public short hitLeft;
    public short hitTop;
    public short hitWidth;
    public short hitHeight;

    /*
     * The high bit of the packed hit width.
     */
    private byte flags;

    /*
     * The coordinates of the sprite's image data within the sprite sheet.
     */
    short srcX;
    short srcY;

    /*
     * The sheet image holding this frame.
     */
    Image image;

    static {
        short[] transforms = new short[4];
        transforms[1] = 16384;
        transforms[2] = 8192;
        transforms[3] = 24576;
    }

    Sprite() {}

    /*
     * Mirrors a width x height block of pixels in place according to the
     * transform flags; a value of 3 reverses the whole array.
     */
    static void transformInts(int[] coordOffsets, int width, int height, int transformFlags) {
        // Mirroring both ways equals reversing the whole array. That holds only when its length is
        // width * height.
        if (transformFlags == 3) {
            for (int lo = 0, hi = coordOffsets.length - 1; lo < hi; ++lo, --hi) {
                int temp = coordOffsets[lo];
                coordOffsets[lo] = (int) coordOffsets[hi];
                coordOffsets[hi] = (int) temp;
            }
        } else {
            if ((transformFlags & FLAG_TRANS_HORIZONTAL) != 0) {
                for (int y = 0, offset = 0; y < height; ++y, offset += width) {
                    // Swaps width / 2 pairs per row, so the middle column of an odd width stays
                    // put. Width 5 swaps 2 pairs.
                    for (int left = offset, right = offset + width - 1, count = width >>> 1; count > 0; --count, ++left, --right) {
                        int temp = coordOffsets[left];
                        coordOffsets[left] = (int) coordOffsets[right];
                        coordOffsets[right] = (int) temp;
                    }
                }
            }
            if ((transformFlags & FLAG_TRANS_VERTICAL) != 0) {
                for (int x = 0; x < width; ++x) {
                    // top and bottom walk column x from both ends, stepping one row (width) at a
                    // time.
                    for (int top = (x), bottom = (x) + width * (height - 1),
                             count = height >>> 1; count > 0; --count, top += width, bottom -= width) {
                        int temp = coordOffsets[top];
                        coordOffsets[top] = (int) coordOffsets[bottom];
                        coordOffsets[bottom] = (int) temp;
                    }
                }
            }
        }
    }

    /*
     * Same as transformInts() for byte arrays.
     */
    static void transformBytes(byte[] rect, int width, int height, int transformFlags) {
        if (transformFlags == 3) {
            for (int lo = 0, hi = rect.length - 1; lo < hi; ++lo, --hi) {
                byte temp = rect[lo];
                rect[lo] = (byte) rect[hi];
                rect[hi] = temp;
            }
        } else {
            if ((transformFlags & FLAG_TRANS_HORIZONTAL) != 0) {
                for (int y = 0, offset = 0; y < height; ++y, offset += width) {
                    for (int left = offset, right = offset + width - 1, count = width >>> 1; count > 0; --count, ++left, --right) {
                        byte temp = rect[left];
                        rect[left] = rect[right];
                        rect[right] = temp;
                    }
                }
            }
            if ((transformFlags & FLAG_TRANS_VERTICAL) != 0) {
                for (int x = 0; x < width; ++x) {
                    for (int top = (x), bottom = (x) + width * (height - 1),
                             count = height >>> 1; count > 0; --count, top += width, bottom -= width) {
                        byte temp = rect[top];
                        rect[top] = rect[bottom];
                        rect[bottom] = temp;
                    }
                }
            }
        }
    }

    /**
     * Draws this frame at the given position, clipped to the current clip
     * rectangle and transformed by the given flags.
     *
     * @param g     the graphics context.
     * @param sx    the x position.
     * @param sy    the y position.
     * @param flags the transform flags.
     */
    public void draw(final Graphics g, int sx, int sy, final int flags) {
        // mirrorX is true when the horizontal bit is clear, so the offset is added unchanged. When
        // mirrored, the frame sits left of sx: offsetX 3 and width 10 give px = sx - 13.
        final boolean mirrorX = ((flags & FLAG_TRANS_HORIZONTAL) == 0);
        int px = sx + (mirrorX ? offsetX : -(offsetX + width));
        final boolean mirrorY = ((flags & FLAG_TRANS_VERTICAL) == 0);
        int py = sy + (mirrorY ? offsetY : -(offsetY + height));

        int cw = width;
        int ch = height;
        int cx = srcX;
        int cy = srcY;

        final int clipL = g.getClipX();
        final int clipT = g.getClipY();

        // When the frame is unmirrored, clipping the left edge skips source columns from the left.
        // When mirrored, the screen's left edge comes from the source's right end, so cx stays and
        // the right-clip branch moves it instead. Example: px 4 left of the clip, width 20,
        // unmirrored gives cw 16 and cx + 4.
        int offL = clipL - px;   // horizontal clip offset from left
        if (offL > 0) {
            cw -= offL;          // reduce width when clipped from left
            if (mirrorX) {
                cx += offL;      // reduce source when clipped from left
            }
            px = clipL;          // now start from left inside screen
        }

        // Uses px after the left clip, so a frame clipped on both sides loses both overhangs.
        int offR = (px + cw) - (clipL + g.getClipWidth());
        if (offR > 0) {
            cw -= offR;          // reduce width when clipped from right
            if (!mirrorX) {
                cx += offR;      // reduce source when clipped from right
            }
        }

        // Same rule as the horizontal clip, on the vertical axis.
        int offT = clipT - py;   // vertical clip offset from top
        if (offT > 0) {
            ch -= offT;          // reduce height when clipped from top
            if (mirrorY) {
                cy += offT;      // reduce source when clipped from top
            }
            py = clipT;          // now start from top inside screen
        }

        int offB = (py + ch) - (clipT + g.getClipHeight());
        if (offB > 0) {
            ch -= offB;          // reduce height when clipped from bottom
            if (!mirrorY) {
                cy += offB;      // reduce source when clipped from bottom
            }
        }

        // At this point, cw and ch are the visible width/height
        // and cx and cy are the clipped sprite source (u, v).
        // Also, px and py are the screen coordinates to draw at.
        if (cw > 0 && ch > 0) {
            // In MIDP, transform 2 is TRANS_MIRROR, 1 is TRANS_MIRROR_ROT180 and 3 is
            // TRANS_ROT180. That matches the bit tests above.
            g.drawRegion(image, cx, cy, cw, ch, flags, px, py, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Creates the sheet image from the given data and assigns it to all
     * given sprites.
     *
     * @param sprites the sprites sharing the sheet.
     * @param atlasId the id of the sheet image.
     * @param data    the image data.
     */
    static void loadImages(Sprite[] sprites, int atlasId, byte[] data) {
        // One image is shared by all given sprites. Every entry must be non-null.
        final Image image = Buffers.loadImage(atlasId, data);
        for (int i = 0; i < sprites.length; ++i) {
            sprites[i].image = image;
        }
    }

    /**
     * Reads the frame properties from a block of ten shorts.
     *
     * @param new_data the packed frame properties.
     */
    final void loadData(short[] new_data) {
        // Needs at least 10 entries. Entry 8 packs the hit width in its low 15 bits and a flag in
        // its top bit.
        this.offsetX = new_data[0];
        this.offsetY = new_data[1];
        this.srcX = new_data[2];
        this.srcY = new_data[3];
        this.width = new_data[4];
        this.height = new_data[5];
        this.hitLeft = new_data[6];
        this.hitTop = new_data[7];
        this.hitWidth = (short) (new_data[8] & (~FLAG_ALIGN_CENTERED));
        this.hitHeight = new_data[9];
        // The short is sign-extended before the shift, so a set top bit gives flags -1 and a clear
        // one gives 0. For example, 0x8010 gives hitWidth 16 and flags -1.
        this.flags = (byte) (new_data[8] >>> 15);
    }

    /**
     * Copies offset, size, hit box and flags of this sprite to another one.
     * The sheet position and image are not copied.
     *
     * @param dst the destination sprite to copy the properties to.
     */
    final void copyTo(final Sprite dst) {
        // srcX, srcY and image are not copied, so dst keeps its own sheet position and image.
        dst.offsetX = this.offsetX;
        dst.offsetY = this.offsetY;
        dst.width = this.width;
        dst.height = this.height;
        dst.hitLeft = this.hitLeft;
        dst.hitTop = this.hitTop;
        dst.hitWidth = this.hitWidth;
        dst.hitHeight = this.hitHeight;
        dst.flags = this.flags;
    }

    /**
     * Returns this sprite's offset on the x-axis according to the specified
     * flip flags.
     *
     * @param flags the sprite flip flags.
     * @return the sprite offset on the x-axis.
     */
    public final int getFlippedX(int flags) {
        // Matches the position draw() uses, so callers can place a frame the same way it is drawn.
        return ((flags & FLAG_TRANS_HORIZONTAL) == 0) ? (int) offsetX : -((int) offsetX + width);
    }

    /**
     * Returns this sprite's offset on the y-axis according to the specified
     * flip flags.
     *
     * @param flags the sprite flip flags.
     * @return the sprite offset on the y-axis.
     */
    public final int getFlippedY(int flags) {
        return ((flags & FLAG_TRANS_VERTICAL) == 0) ? (int) offsetY : -((int) offsetY + height);
    }

    /**
     * Returns this sprite's width.
     *
     * @return the sprite width.
     */
    public final int getWidth() {
        return width;
    }

    /**
     * Returns this sprite's height.
     *
     * @return the sprite height.
     */
    public final int getHeight() {
        return height;
    }

    /**
     * Writes the flip-aligned hit box relative to the sprite position into
     * output as x, y, width, height and -1.
     *
     * @param flags the sprite flip flags.
     * @return 1 if the hit box is not empty, 0 otherwise.
     */
    public final int getHitBox(int flags, int[] output, int i) {
        // output is written only for a non-empty box when it has at least 5 slots. The return
        // value depends only on the box. Mirrored example: offsetX -8, hitLeft 2, hitWidth 10
        // gives x = -(-8 + 2 + 10) = -4.
        boolean hitTestValid = (hitWidth > 0) && (hitHeight > 0);
        if (hitTestValid && output.length >= 5) {
            output[0] = ((flags & FLAG_TRANS_HORIZONTAL) == 0)
                    ? offsetX + hitLeft
                    : (- (offsetX + hitLeft + hitWidth));
            output[1] = ((flags & FLAG_TRANS_VERTICAL) == 0)
                    ? offsetY + hitTop
                    : (- (offsetY + hitTop + hitHeight));
            output[2] = hitWidth;
            output[3] = hitHeight;
            output[4] = -1;
        }
        return hitTestValid ? 1 : 0;
    }

    /**
     * Returns the kind of this sprite object.
     *
     * @return this sprite object kind.
     */
    public int getKind() {
        return 0;
    }

    public Sprite duplicate() {
        return new SpriteCopy(this);
    }

    public boolean isExpanded() {
        return false;
    }

    public void onFrame(int spriteNo) {}

    // Replaces every sprite by its duplicate unless the first one reports isExpanded().
    public static void expandAll(Sprite[] sprites) {
        // Only the first sprite is asked. If it returns true, the whole array is left unchanged.
        // An empty array is left as is.
        if ((sprites.length > 0) && sprites[0].isExpanded()) {
            return;
        }
        for (int i = 0; i < sprites.length; i++) {
            sprites[i] = sprites[i].duplicate();
        }
    }
}
