package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Draws and measures text for the canvas: with the glyph sprites once they are loaded (glyph i is
 * character 32 + i), else with the system font.
 */
public final class TextEngine {
    /** Shared scratch buffer that the fillBuffer calls refill. */
    public static char[] charBuffer = new char[64];

    public Sprite[] glyphs;
    public Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public boolean recomputeTop;
    private int glyphHeight;

    public final void setGlyphs(Sprite[] glyphs) {
        this.glyphs = glyphs;
        glyphHeight = 0;
        for (int i = 0; glyphs != null && i < glyphs.length; i++) {
            glyphHeight = Math.max(glyphHeight, glyphs[i].offsetY + glyphs[i].height);
        }
    }

    public final Sprite getGlyph(char c) {
        int index = c - 32;
        return glyphs != null && index >= 0 && index < glyphs.length ? glyphs[index] : null;
    }

    /** The line height. */
    public final int getFontHeight() {
        return glyphs != null ? glyphHeight : font.getHeight();
    }

    /** The height of the characters themselves, without the line gap. */
    public final int getFontSize() {
        return glyphs != null ? glyphHeight : font.getBaselinePosition();
    }

    public static void fillBuffer(String text, int start, int end) {
        ensureCapacity(end - start);
        text.getChars(start, end, charBuffer, 0);
    }

    public static void fillBuffer(StringBuffer text, int length) {
        ensureCapacity(length);
        text.getChars(0, length, charBuffer, 0);
    }

    private static void ensureCapacity(int length) {
        if (charBuffer.length < length) {
            charBuffer = new char[length];
        }
    }

    public final int measure(char[] chars, int offset, int length) {
        if (glyphs == null) {
            return font.charsWidth(chars, offset, length);
        }
        int width = 0;
        for (int i = offset; i < offset + length; i++) {
            Sprite glyph = getGlyph(chars[i]);
            width += glyph != null ? glyph.width : glyphHeight / 2;
        }
        return width;
    }

    /**
     * Only the horizontal part of the anchor is read (LEFT, HCENTER or RIGHT); y is the top.
     */
    public final void drawChars(Graphics g, char[] chars, int offset, int length, int x, int y, int anchor) {
        if ((anchor & Graphics.RIGHT) != 0) {
            x -= measure(chars, offset, length);
        } else if ((anchor & Graphics.HCENTER) != 0) {
            x -= measure(chars, offset, length) / 2;
        }
        if (glyphs == null) {
            g.setFont(font);
            g.drawChars(chars, offset, length, x, y, Graphics.TOP | Graphics.LEFT);
            return;
        }
        for (int i = offset; i < offset + length; i++) {
            Sprite glyph = getGlyph(chars[i]);
            if (glyph != null) {
                glyph.draw(g, x, y, 0);
            }
            x += glyph != null ? glyph.width : glyphHeight / 2;
        }
    }

    /**
     * Draws the text cut to maxWidth: anchor places the box of maxWidth at x, align places the
     * text inside it.
     */
    public final void drawText(Graphics g, String text, int x, int y, int anchor, int maxWidth, int align) {
        int length = text.length();
        fillBuffer(text, 0, length);
        while (length > 0 && measure(charBuffer, 0, length) > maxWidth) {
            length--;
        }
        if ((anchor & Graphics.RIGHT) != 0) {
            x -= maxWidth;
        } else if ((anchor & Graphics.HCENTER) != 0) {
            x -= maxWidth / 2;
        }
        if ((align & Graphics.RIGHT) != 0) {
            x += maxWidth;
        } else if ((align & Graphics.HCENTER) != 0) {
            x += maxWidth / 2;
        }
        drawChars(g, charBuffer, 0, length, x, y, align);
    }
}
