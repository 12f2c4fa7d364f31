package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * A digit entry field of the online forms: a label line and below it a framed box with the value.
 * Kind 3 masks the value (a PIN): each digit shows as a dot, except the last one while its key is
 * still held. While the field is in edit mode (isPressed) a cursor blinks after the value.
 */
public final class MenuItem {

    /** Width of "m" and the font size; set by GameEngine.loadResources. */
    public static int textWidth;

    public static int textHeight;

    /** Horizontal inset of a row, and the distance between two rows (a label line and a box line). */
    public static int padX;

    public static int rowHeight;

    /** Kind of a field whose value is masked. */
    static final int HIDDEN = 3;

    /** Fill of a focused row, the same as the submit row of MenuScreen. */
    private static final int FOCUS_COLOR = 0x426AAD;

    /** Ticks the cursor stays on, then off. */
    private static final int BLINK_TICKS = 8;

    static {
        // The class is first touched in GameEngine.loadResources, after the glyphs are set, so the
        // font height is already the real one; MenuScreen places rows (fontHeight + 2) * 2 apart.
        int h = GameEngine.screen != null ? GameEngine.screen.getFontHeight() : 0;
        if (h <= 0) {
            h = textHeight > 0 ? textHeight : 12;
        }
        rowHeight = (h + 2) * 2;
        padX = h / 3;
    }

    private final String label;

    private final int kind;

    private final int width;

    private final int maxLength;

    private final StringBuffer value = new StringBuffer();

    private int x;

    private int y;

    private int boxX;

    private int boxY;

    private int boxWidth;

    private int boxHeight;

    private int color;

    private boolean focused;

    private boolean active;

    /** The last digit key pressed and not yet released, or 0. */
    private int heldKey;

    private int blink;

    /** The part of the value that fits the box: from first (inclusive) to last (exclusive). */
    private int first;

    private int last;

    /** True while editing, so the end of the value (where the cursor is) stays in view. */
    private boolean showEnd;

    public MenuItem(String label, int kind, int width, int maxLength) {
        this.label = label;
        this.kind = kind;
        this.width = width;
        this.maxLength = maxLength;
    }

    public final void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    /**
     * Places the value box under the label, inside the row MenuScreen highlights from x - padX
     * over width pixels.
     */
    public final void layout() {
        int h = GameEngine.screen.getFontHeight();
        this.boxX = this.x;
        this.boxY = this.y + h;
        this.boxWidth = this.width - (padX << 1);
        this.boxHeight = h + 2;
        fit();
    }

    public final void setColor(int rgb) {
        this.color = rgb;
    }

    public final void setFocused(boolean focused) {
        this.focused = focused;
    }

    public final void setActive(boolean active) {
        this.active = active;
    }

    /** True while the field is in edit mode. */
    public final boolean isPressed() {
        return this.active;
    }

    /** Starts editing: the cursor shows at once and the end of the value comes into view. */
    public final void activate() {
        this.blink = 0;
        this.showEnd = true;
        fit();
    }

    /** Ends editing: a held digit is masked again and the value is shown from its start. */
    public final void finish() {
        this.heldKey = 0;
        this.showEnd = false;
        fit();
    }

    public final void tick() {
        this.blink = (this.blink + 1) % (BLINK_TICKS << 1);
    }

    /**
     * Digit keys (KEY_NUM0..KEY_NUM9) append up to maxLength characters; -8 deletes the last one.
     */
    public final void onKey(int key) {
        if (key >= Canvas.KEY_NUM0 && key <= Canvas.KEY_NUM9) {
            if (this.value.length() < this.maxLength) {
                this.value.append((char) key);
                this.heldKey = key;
            }
        } else if (key == -8) {
            if (this.value.length() > 0) {
                this.value.setLength(this.value.length() - 1);
            }
            this.heldKey = 0;
        }
        this.blink = 0;
        fit();
    }

    /** Called when the key is released: a masked field hides its last digit again. */
    public final void clearKey() {
        this.heldKey = 0;
    }

    public final String getValue() {
        return this.value.toString();
    }

    public final void draw(Graphics g) {
        GameScreen2 screen = GameEngine.screen;
        int h = screen.getFontHeight();
        if (this.focused) {
            g.setColor(FOCUS_COLOR);
            g.fillRect(this.x - padX, this.y - 2, this.width, rowHeight);
        }
        g.setColor(this.color);
        screen.drawText(g, this.label, this.x, this.y, Graphics.LEFT | Graphics.TOP);

        g.setColor(0xFFFFFF);
        g.fillRect(this.boxX, this.boxY, this.boxWidth, this.boxHeight);
        g.setColor(this.color);
        g.drawRect(this.boxX, this.boxY, this.boxWidth - 1, this.boxHeight - 1);

        int cx = this.boxX + 2;
        int cy = this.boxY + 1;
        if (this.kind == HIDDEN) {
            int step = dotStep();
            int dot = Math.max(2, h / 3);
            for (int i = this.first; i < this.last; i++) {
                if (i == this.value.length() - 1 && this.heldKey != 0) {
                    screen.drawText(g, this.value.toString().substring(i, i + 1), cx, cy, Graphics.LEFT | Graphics.TOP);
                } else {
                    g.fillRect(cx + (step - dot) / 2, cy + (h - dot) / 2, dot, dot);
                }
                cx += step;
            }
        } else {
            String shown = this.value.toString().substring(this.first, this.last);
            screen.drawText(g, shown, cx, cy, Graphics.LEFT | Graphics.TOP);
            cx += screen.measureText(shown);
        }
        if (this.active && this.blink < BLINK_TICKS) {
            g.fillRect(cx, cy, 1, h);
        }
    }

    /** Width taken by one masked digit. */
    private int dotStep() {
        return GameEngine.screen.measureText("0");
    }

    /**
     * Chooses the part of the value that fits the box, keeping the start in view or, while
     * editing, the end.
     */
    private void fit() {
        int room = this.boxWidth - 6;
        int length = this.value.length();
        String text = this.value.toString();
        if (this.kind == HIDDEN) {
            int step = Math.max(1, dotStep());
            int count = Math.min(length, Math.max(0, room / step));
            this.first = this.showEnd ? length - count : 0;
            this.last = this.first + count;
            return;
        }
        if (this.showEnd) {
            this.last = length;
            this.first = 0;
            while (this.first < length && GameEngine.screen.measureText(text.substring(this.first)) > room) {
                this.first++;
            }
        } else {
            this.first = 0;
            this.last = length;
            while (this.last > 0 && GameEngine.screen.measureText(text.substring(0, this.last)) > room) {
                this.last--;
            }
        }
    }
}
