package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Word wrap for the dialog text: splits at line breaks and, where a line is wider than the box, at
 * the last space that fits (or mid-word when none does). Measured and drawn by the canvas.
 */
public final class TextLayout {
    private final GameScreen2 renderer;
    private Vector lines = new Vector();

    public TextLayout(GameScreen2 renderer) {
        this.renderer = renderer;
    }

    public final void setText(String text, int width) {
        lines.removeAllElements();
        int start = 0;
        while (start <= text.length()) {
            int end = text.indexOf('\n', start);
            if (end < 0) {
                end = text.length();
            }
            String line = text.substring(start, end);
            while (line.length() > 0 && renderer.measureText(line) > width) {
                int cut = line.length() - 1;
                while (cut > 1 && renderer.measureText(line.substring(0, cut)) > width) {
                    cut--;
                }
                int space = line.lastIndexOf(' ', cut);
                if (space > 0) {
                    cut = space;
                }
                lines.addElement(line.substring(0, cut));
                line = line.substring(space > 0 ? cut + 1 : cut);
            }
            lines.addElement(line);
            start = end + 1;
        }
    }

    public final int getLineCount() {
        return lines.size();
    }

    public final int getLineHeight() {
        return renderer.getFontHeight();
    }

    public final void draw(Graphics g, int x, int y) {
        for (int i = 0; i < lines.size(); i++) {
            renderer.drawText(g, (String) lines.elementAt(i), x, y + i * getLineHeight(), Graphics.TOP | Graphics.LEFT);
        }
    }
}
