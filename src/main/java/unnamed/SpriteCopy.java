/*
 * A Sprite that keeps its own ARGB copy of the source image region and draws it with drawRgb. It
 * applies a transform and an overall alpha by changing that pixel array in place. lastTransform
 * and lastAlpha record what the array holds now, so draw reworks pixels only when setAlpha or the
 * requested transform differs. duplicate returns the same object, so every holder shares this
 * state.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

final class SpriteCopy extends Sprite
{
    /**
     * Starts at -1, fully opaque; 0 hides the sprite.
     */
    private byte alpha = -1;
    /**
     * Alpha the pixels carry now: 0 means they are not prepared yet, and -1 means they were just
     * prepared.
     */
    private byte lastAlpha;
    private byte lastTransform;
    private int[] pixels;
    private byte[] alphaMask;
    
    SpriteCopy(final Sprite source) {
        source.copyTo(this);
        this.pixels = new int[this.width * this.height];
        GameScreen2.getImageRgb(source.image, this.pixels, this.width, source.srcX, source.srcY, this.width, this.height);
    }
    
    private SpriteCopy() {
    }
    
    public final void draw(final Graphics graphics, final int x, final int y, final int transform) {
        if (this.alpha == 0) {
            return;
        }
        final int drawX = x + this.getFlippedX(transform);
        final int drawY = y + this.getFlippedY(transform);
        // Both arrays get the XOR of the stored and requested transforms, which keeps the mask's
        // indices in line with the pixels.
        if (this.lastTransform != transform) {
            Sprite.transformInts(this.pixels, this.width, this.height, this.lastTransform ^ transform);
            if (this.alphaMask != null) {
                Sprite.transformBytes(this.alphaMask, this.width, this.height, this.lastTransform ^ transform);
            }
            this.lastTransform = (byte) transform;
        }
        if (this.alpha != this.lastAlpha) {
            if (this.alpha != 0) {
                if (this.lastAlpha == 0) {
                    // A fully opaque first draw uses the raw pixels and leaves lastAlpha at 0, so
                    // preparation waits for a lower alpha.
                    if ((this.alpha & 0xFF) == 0xFF) {
                        GameScreen2.drawRgbTranslated(graphics, this.pixels, this.width, drawX, drawY, this.width, this.height);
                        return;
                    }
                    boolean translucent = false;
                    // Any pixel with partial alpha means the per-pixel alpha must be kept in a
                    // mask.
                    for (int i = this.pixels.length - 1; i >= 0; --i) {
                        final int pixelAlpha = this.pixels[i] >>> 24;
                        if (pixelAlpha != 0 && pixelAlpha != 255) {
                            translucent = true;
                            break;
                        }
                    }
                    if (translucent) {
                        this.alphaMask = new byte[this.pixels.length];
                        for (int i = this.pixels.length - 1; i >= 0; --i) {
                            this.alphaMask[i] = (byte) (this.pixels[i] >> 24);
                        }
                    }
                    else {
                        // fully transparent pixels are marked with magenta
                        for (int i = this.pixels.length - 1; i >= 0; --i) {
                            final int pixel = this.pixels[i];
                            if ((pixel & 0xFF000000) != 0x0) {
                                this.pixels[i] = 0xFF000000 | (pixel & 0xFFFFFF);
                            }
                            else {
                                this.pixels[i] = 16711935;
                            }
                        }
                    }
                    this.lastAlpha = -1;
                }
                if (this.alphaMask != null) {
                    // Each pixel's alpha becomes mask times (alpha + 1) divided by 256. Example:
                    // mask 255 and alpha 127 give 32640, whose top byte after the shift is 127.
                    final int factor = (this.alpha & 0xFF) + 1 << 16;
                    for (int i = this.pixels.length - 1; i >= 0; --i) {
                        this.pixels[i] = (((this.alphaMask[i] & 0xFF) * factor) & 0xFF000000) | (this.pixels[i] & 0xFFFFFF);
                    }
                }
                else {
                    // After preparation the kept pixels carry alpha 0xFF and lastAlpha is -1, so
                    // XOR with (alpha ^ lastAlpha) in the top byte sets their alpha to alpha.
                    // Later calls move it from the old alpha to the new one the same way. Marker
                    // pixels are skipped and stay as they are.
                    final int alphaChange = (this.alpha ^ this.lastAlpha) << 24;
                    for (int i = this.pixels.length - 1; i >= 0; --i) {
                        if (this.pixels[i] != 16711935) {
                            this.pixels[i] ^= alphaChange;
                        }
                    }
                }
                this.lastAlpha = this.alpha;
            }
        }
        GameScreen2.drawRgbTranslated(graphics, this.pixels, this.width, drawX, drawY, this.width, this.height);
    }
    
    public final void setAlpha(final int alpha) {
        this.alpha = (byte) alpha;
    }
    
    /**
     * Returns itself, not a copy.
     */
    public final Sprite duplicate() {
        return this;
    }
    
    public final boolean isExpanded() {
        return true;
    }
}
