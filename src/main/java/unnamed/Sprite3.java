/*
 * Describes one sprite frame as a rectangle of a shared image, plus a draw offset and an optional
 * hit box, and draws that rectangle mirrored or rotated. Geometry comes from a ten-short record
 * passed to load(), and setImages gives one decoded image to a whole array. Transform bit 0x2
 * mirrors horizontally and bit 0x1 mirrors vertically, which matches the MIDP transform constants.
 * The same bits drive the offset getters, the hit test, the clipped drawRegion call and the
 * in-place pixel flips. replaceWithCopies swaps each array entry for the object that duplicate()
 * returns.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Sprite3 extends Layer
{
    public short offsetX;
    public short offsetY;
    public short width;
    public short height;
    public short frameOffsetX;
    public short frameOffsetY;
    public short partWidth;
    public short partHeight;
    /**
     * Set by load() from the top bit of the packed width field.
     */
    private byte flags;
    short srcX;
    short srcY;
    Image image;

    static {
        final short[] transforms = new short[] { 0, 16384, 8192, 24576 };
    }

    /**
     * Copies geometry and flags but not srcX, srcY or image, so the target keeps its own image
     * region.
     */
    final void copyTo(final Sprite3 sprite3Dest) {
        sprite3Dest.offsetX = this.offsetX;
        sprite3Dest.offsetY = this.offsetY;
        sprite3Dest.width = this.width;
        sprite3Dest.height = this.height;
        sprite3Dest.frameOffsetX = this.frameOffsetX;
        sprite3Dest.frameOffsetY = this.frameOffsetY;
        sprite3Dest.partWidth = this.partWidth;
        sprite3Dest.partHeight = this.partHeight;
        sprite3Dest.flags = this.flags;
    }

    /**
     * A horizontal mirror reflects the box around x = 0. For example, offsetX -4 and width 10
     * become -(-4 + 10) = -6.
     */
    public final int getFlippedX(final int transform) {
        if ((transform & 0x2) == 0x0) {
            return this.offsetX;
        }
        return -(this.offsetX + this.width);
    }

    public final int getFlippedY(final int transform) {
        if ((transform & 0x1) == 0x0) {
            return this.offsetY;
        }
        return -(this.offsetY + this.height);
    }

    public final int getWidth() {
        return this.width;
    }

    public final int getHeight() {
        return this.height;
    }

    /**
     * Returns 1 whenever the hit box has a positive size. bounds is filled with x, y, width,
     * height and -1 only when it has room for five values, so a shorter array still gets 1 but is
     * left untouched.
     */
    public final int hitTest(final int transform, final int[] bounds, final int index) {
        final int hit = (this.partWidth > 0 && this.partHeight > 0) ? 1 : 0;
        if (hit == 1 && bounds.length >= 5) {
            if ((transform & 0x2) == 0x0) {
                bounds[0] = this.offsetX + this.frameOffsetX;
            }
            else {
                // The mirrored box starts at the negated far edge, so it stays on the same side of
                // the origin as the mirrored image.
                bounds[0] = -(this.offsetX + this.frameOffsetX + this.partWidth);
            }
            if ((transform & 0x1) == 0x0) {
                bounds[1] = this.offsetY + this.frameOffsetY;
            }
            else {
                bounds[1] = -(this.offsetY + this.frameOffsetY + this.partHeight);
            }
            bounds[2] = this.partWidth;
            bounds[3] = this.partHeight;
            bounds[4] = -1;
        }
        return hit;
    }

    public final int getFrame() {
        return 0;
    }

    /**
     * Flips a row-major width-by-height pixel array in place.
     */
    static void transformInts(final int[] pixels, final int width, final int height, final int transform) {
        // Transform 3 mirrors in both directions at once, which equals reversing the whole array.
        // This holds only when the array length is exactly width times height.
        if (transform == 3) {
            int start = 0;
            int end = pixels.length - 1;
            while (start < end) {
                final int swap = pixels[start];
                pixels[start++] = pixels[end];
                pixels[end--] = swap;
            }
            return;
        }
        if ((transform & 0x2) != 0x0) {
            int rowStart = 0;
            for (int row = 0; row < height; ++row, rowStart += width) {
                int left = rowStart;
                int right = rowStart + width - 1;
                // For an odd width the middle pixel is not swapped. For example, width 5 swaps
                // columns 0 and 4, then 1 and 3.
                final int half = width >>> 1;
                for (int step = 0; step < half; ++step, ++left, --right) {
                    final int swap = pixels[left];
                    pixels[left] = pixels[right];
                    pixels[right] = swap;
                }
            }
        }
        if ((transform & 0x1) != 0x0) {
            for (int column = 0; column < width; ++column) {
                int top = column;
                // Points at the same column in the last row. With width 3 and height 4, column 1
                // swaps indices 1 and 10, then 4 and 7.
                int bottom = column + width * (height - 1);
                final int half = height >>> 1;
                for (int step = 0; step < half; ++step, top += width, bottom -= width) {
                    final int swap = pixels[top];
                    pixels[top] = pixels[bottom];
                    pixels[bottom] = swap;
                }
            }
        }
    }

    /**
     * Works the same way as transformInts, but on byte pixels.
     */
    static void transformBytes(final byte[] pixels, final int width, final int height, final int transform) {
        if (transform == 3) {
            int start = 0;
            int end = pixels.length - 1;
            while (start < end) {
                final byte swap = pixels[start];
                pixels[start++] = pixels[end];
                pixels[end--] = swap;
            }
            return;
        }
        if ((transform & 0x2) != 0x0) {
            int rowStart = 0;
            for (int row = 0; row < height; ++row, rowStart += width) {
                int left = rowStart;
                int right = rowStart + width - 1;
                final int half = width >>> 1;
                for (int step = 0; step < half; ++step, ++left, --right) {
                    final byte swap = pixels[left];
                    pixels[left] = pixels[right];
                    pixels[right] = swap;
                }
            }
        }
        if ((transform & 0x1) != 0x0) {
            for (int column = 0; column < width; ++column) {
                int top = column;
                int bottom = column + width * (height - 1);
                final int half = height >>> 1;
                for (int step = 0; step < half; ++step, top += width, bottom -= width) {
                    final byte swap = pixels[top];
                    pixels[top] = pixels[bottom];
                    pixels[bottom] = swap;
                }
            }
        }
    }

    public void draw(final Graphics graphics, final int x, final int y, final int transform) {
        // Places the frame's top-left corner on screen, using the mirrored offset when a flip bit
        // is set.
        int drawX = x + (((transform & 0x2) == 0x0) ? this.offsetX : (-(this.offsetX + this.width)));
        int drawY = y + (((transform & 0x1) == 0x0) ? this.offsetY : (-(this.offsetY + this.height)));
        int width = this.width;
        int height = this.height;
        int srcX = this.srcX;
        int srcY = this.srcY;
        // Trim the source region to the current clip rectangle
        final int clipX = graphics.getClipX();
        final int overLeft = clipX - drawX;
        if (overLeft > 0) {
            width -= overLeft;
            // When the frame is mirrored, the screen's left edge shows the right end of the
            // source, so trimming on the left shortens the width without moving srcX. Without a
            // mirror, with drawX -3, clipX 0, width 10 and srcX 20, the result is width 7, srcX 23
            // and drawX 0.
            if ((transform & 0x2) == 0x0) {
                srcX += overLeft;
            }
            drawX = clipX;
        }
        final int overRight = drawX + width - (clipX + graphics.getClipWidth());
        if (overRight > 0) {
            width -= overRight;
            // For a mirrored frame the overflow past the right clip edge comes from the source's
            // left end, so srcX moves instead.
            if ((transform & 0x2) != 0x0) {
                srcX += overRight;
            }
        }
        final int clipY = graphics.getClipY();
        final int overTop = clipY - drawY;
        if (overTop > 0) {
            height -= overTop;
            if ((transform & 0x1) == 0x0) {
                srcY += overTop;
            }
            drawY = clipY;
        }
        final int overBottom = drawY + height - (clipY + graphics.getClipHeight());
        if (overBottom > 0) {
            height -= overBottom;
            if ((transform & 0x1) != 0x0) {
                srcY += overBottom;
            }
        }
        // Anchor 20 is TOP | LEFT, so drawX and drawY give the top-left corner of the trimmed
        // region. A region clipped away completely is skipped.
        if (width > 0 && height > 0) {
            graphics.drawRegion(this.image, srcX, srcY, width, height, transform, drawX, drawY, 20);
        }
    }

    /**
     * Decodes the image once and gives the same Image object to every entry, so all entries must
     * share one source image.
     */
    static void setImages(final Sprite3[] sprites, final int id, final byte[] data) {
        final Image loadImage = ResourceLoader.loadImage(id, data);
        for (int i = 0; i < sprites.length; ++i) {
            sprites[i].image = loadImage;
        }
    }

    /**
     * The record holds offsetX, offsetY, srcX, srcY, width, height, the hit-box offsets and the
     * hit-box size, in that order.
     */
    final void load(final short[] data) {
        this.offsetX = data[0];
        this.offsetY = data[1];
        this.srcX = data[2];
        this.srcY = data[3];
        this.width = data[4];
        this.height = data[5];
        this.frameOffsetX = data[6];
        this.frameOffsetY = data[7];
        // The low 15 bits of element 8 hold the hit-box width.
        this.partWidth = (short)(data[8] & Short.MAX_VALUE);
        this.partHeight = data[9];
        // The short is sign-extended before the shift, so a set top bit gives flags = -1 rather
        // than 1, and a clear top bit gives 0.
        this.flags = (byte)(data[8] >>> 15);
    }

    /**
     * The returned object wraps this sprite, and replaceWithCopies puts it in the array in this
     * sprite's place.
     */
    public Sprite3 duplicate() {
        return new RecolorSprite(this);
    }

    /**
     * The base sprite never reports finished, so replaceWithCopies always replaces an array of
     * plain Sprite3 objects.
     */
    public boolean isFinished() {
        return false;
    }

    public void setFrame(final int frame) {
    }

    public static void replaceWithCopies(final Sprite3[] sprites) {
        // Only the first entry is checked, and the result decides for the whole array. An empty
        // array is left alone.
        if (sprites.length > 0 && !sprites[0].isFinished()) {
            for (int i = 0; i < sprites.length; ++i) {
                sprites[i] = sprites[i].duplicate();
            }
        }
    }

    Sprite3() {
    }
}
