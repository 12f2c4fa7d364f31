/*
 * Draws a box that shows an icon frame or a filled rectangle, clipped wrapped text that scrolls
 * line by line, an optional list of selectable items drawn from a sheet of cell frames, and free
 * labels. setBounds or setIconFrame place the box, and together with setText they set its text
 * area. setItemCount, filling itemIds, setSelectionRect and build prepare the list. build sets
 * closable, which makes previousItem and nextItem move the selection instead of scrolling text,
 * and makes paint draw the list.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Dialog {
    /**
     * Screen taken from GameEngine.screen at construction; it lays out, clips and draws all text.
     */
    private GameScreen2 textRenderer;
    private int maxItems;
    /**
     * Number of labels stored so far; it never passes maxItems.
     */
    private int itemsAdded;
    private int[][] itemPositions;
    private String[] itemTexts;
    public boolean visible;
    private int iconX;
    private int iconY;
    private int iconWidth;
    private int iconHeight;
    private int textX;
    private int textY;
    private int textWidth;
    private int textHeight;
    private TextLayout textLayout;
    private int lineCount;
    private int visibleLines;
    /**
     * Lines scrolled past the top; each scroll step moves scrollPixels one line height the other
     * way.
     */
    private int scrollLines;
    private int scrollPixels;
    private int iconSheetId;
    private FrameInfo icon;
    public boolean closable;
    public boolean labelVisible;
    private int listX;
    private int listY;
    private int listWidth;
    private int listHeight;
    private int cellWidth;
    private int cellHeight;
    private int itemTotal;
    private int selectSheetId;
    private FrameInfo selectIcon;
    /**
     * Remembers the sheet build selected, so later builds reuse selectIcon without selecting slots
     * again.
     */
    private int lastSheetId;
    public int[] itemIds;
    /**
     * Index of the item shown in the first visible row.
     */
    private int topRow;
    private int cellOffsetX;
    private int rowGap;
    private int rowsOnScreen;
    private int selectedIndex;

    public Dialog() {
        this.maxItems = 0;
        this.itemsAdded = 0;
        this.visible = false;
        this.closable = false;
        this.listX = 0;
        this.listY = 0;
        this.listWidth = 128;
        this.listHeight = 128;
        this.cellWidth = 0;
        this.cellHeight = 0;
        this.textRenderer = GameEngine.screen;
        this.lastSheetId = 0;
    }

    public final void clearLabel() {
        // Makes room for a single label and allocates fresh arrays for it.
        this.maxItems = 1;
        this.itemPositions = new int[this.maxItems][2];
        this.itemTexts = new String[this.maxItems];
    }

    /**
     * Extra labels are dropped silently. Before clearLabel, maxItems is 0 and every call is
     * ignored.
     */
    public final void setLabel(String s, int x, int y) {
        if (this.itemsAdded < this.maxItems) {
            this.itemTexts[this.itemsAdded] = s;
            this.itemPositions[this.itemsAdded][0] = x;
            this.itemPositions[this.itemsAdded][1] = y;
            ++this.itemsAdded;
        }
    }

    public final void setBounds(int x, int y, int width, int height) {
        this.iconX = x;
        this.iconY = y;
        this.iconWidth = width;
        this.iconHeight = height;
        this.visible = true;
    }

    /**
     * The icon sheet is looked up only while no icon is set; close forces a new lookup. Even
     * frames sit at y 0 and odd frames at y 113. The text box comes from the frame's hit bounds.
     */
    public final void setIconFrame(int frame) {
        if (this.icon == null) {
            ResourceCache.selectSlots(2056, 2051);
            this.iconSheetId = ResourceCache.getSecondSlot();
        }
        final int[] bounds = new int[5];
        this.icon = ResourceCache.fonts[this.iconSheetId].getSubFrame(frame % 2);
        this.icon.query(0, bounds, 0);
        this.iconWidth = this.icon.width;
        this.iconHeight = this.icon.height;
        this.iconX = 0;
        if (frame % 2 == 0) {
            this.iconY = 0;
        }
        else {
            this.iconY = 113;
        }
        this.visible = true;
        this.textX = bounds[0] + this.iconX;
        this.textY = bounds[1] + this.iconY;
        this.textWidth = bounds[2];
        this.textHeight = bounds[3];
    }

    /**
     * Lays s out to maxWidth and sets visibleLines to the smaller of the line count and the number
     * of whole lines that fit. Example: height 40 and line height 12 fit 3 lines, so 5 lines give
     * 3 visible and 2 lines give 2.
     */
    public final void setText(final String s, final int textX, final int textY, final int maxWidth, final int height) {
        this.textX = textX;
        this.textY = textY;
        this.textWidth = maxWidth;
        this.textHeight = height;
        this.scrollPixels = 0;
        this.scrollLines = 0;
        this.textLayout = new TextLayout(this.textRenderer);
        this.textLayout.setText(s, this.textWidth);
        this.lineCount = this.textLayout.getLineCount();
        if (this.textLayout.getLineCount() >= this.textHeight / this.textLayout.getLineHeight()) {
            this.visibleLines = this.textHeight / this.textLayout.getLineHeight();
        }
        else {
            this.visibleLines = this.lineCount;
        }
    }

    /**
     * Uses the same layout as the five-argument form, but keeps the text box set earlier, for
     * example by setIconFrame.
     */
    public final void setText(final String s) {
        this.scrollPixels = 0;
        this.scrollLines = 0;
        this.textLayout = new TextLayout(this.textRenderer);
        this.textLayout.setText(s, this.textWidth);
        this.lineCount = this.textLayout.getLineCount();
        if (this.textLayout.getLineCount() >= this.textHeight / this.textLayout.getLineHeight()) {
            this.visibleLines = this.textHeight / this.textLayout.getLineHeight();
        }
        else {
            this.visibleLines = this.lineCount;
        }
    }

    public final void setItemCount(int total) {
        this.itemTotal = total;
        this.itemIds = new int[this.itemTotal];
    }

    public final void setSelectionRect(int listX, int listY, int listWidth, int listHeight) {
        this.listX = listX;
        this.listY = listY;
        this.listWidth = listWidth;
        this.listHeight = listHeight;
    }

    /**
     * Must follow setItemCount and setSelectionRect, because the cell frame's size sets how many
     * rows fit and how the spare height is shared. Example: list height 128 and cell height 30
     * give 4 rows, and the 8 spare pixels split into 5 gaps of 1.
     */
    public final void build() {
        if (this.lastSheetId != 2053) {
            this.lastSheetId = 2053;
            ResourceCache.selectSlots(this.lastSheetId, 2048);
            this.selectSheetId = ResourceCache.getSecondSlot();
            this.selectIcon = ResourceCache.fonts[this.selectSheetId].getSubFrame(0);
        }
        this.cellWidth = this.selectIcon.width;
        this.cellHeight = this.selectIcon.height;
        this.rowsOnScreen = this.listHeight / this.cellHeight;
        this.topRow = 0;
        this.selectedIndex = 0;
        // Centres the cell horizontally in the list.
        this.cellOffsetX = (this.listWidth - this.cellWidth) / 2;
        this.rowGap = (this.listHeight - this.cellHeight * this.rowsOnScreen) / (this.rowsOnScreen + 1);
        this.scrollPixels = 0;
        this.closable = true;
    }

    /**
     * In list mode this moves the selection; otherwise it scrolls the text, but only while the box
     * is visible.
     */
    public final void previousItem() {
        if (this.closable) {
            this.decrement();
            return;
        }
        if (this.visible) {
            this.scrollTextUp();
        }
    }

    public final void nextItem() {
        if (this.closable) {
            this.increment();
            return;
        }
        if (this.visible) {
            this.scrollTextDown();
        }
    }

    public final void scrollTextUp() {
        if (this.scrollLines > 0) {
            --this.scrollLines;
            this.scrollPixels += this.textLayout.getLineHeight();
        }
    }

    public final void scrollTextDown() {
        // Stops once the last line is in view. Example: 5 lines with 3 visible allow two steps
        // down.
        if (this.scrollLines + this.visibleLines + 1 <= this.lineCount) {
            ++this.scrollLines;
            this.scrollPixels -= this.textLayout.getLineHeight();
        }
    }

    /**
     * Past the last item the selection wraps to the first and the list returns to the top.
     * Otherwise the list scrolls one row once the selection leaves the bottom row.
     */
    public final void increment() {
        final int selectedIndex;
        if ((selectedIndex = this.selectedIndex + 1) >= this.itemTotal) {
            this.selectedIndex = 0;
            this.topRow = 0;
            return;
        }
        this.selectedIndex = selectedIndex;
        if (this.selectedIndex - this.topRow >= this.rowsOnScreen) {
            ++this.topRow;
        }
    }

    /**
     * Before the first item the selection wraps to the last one and places it on the bottom row.
     * Example: 6 items in 4 rows give selection 5 and top row 2; when all items fit, the top row
     * is 0. Moving up from the top row scrolls the list with it.
     */
    public final void decrement() {
        final int selectedIndex;
        if ((selectedIndex = this.selectedIndex - 1) < 0) {
            this.selectedIndex = this.itemTotal - 1;
            if (this.rowsOnScreen < this.itemTotal) {
                this.topRow = this.selectedIndex - (this.rowsOnScreen - 1);
            }
            else {
                this.topRow = this.selectedIndex - (this.itemTotal - 1);
            }
        }
        else if (this.selectedIndex == this.topRow) {
            this.selectedIndex = selectedIndex;
            this.topRow = selectedIndex;
        }
        else {
            this.selectedIndex = selectedIndex;
        }
    }

    /**
     * Returns the id the caller stored in itemIds at the selected index.
     */
    public final int getSelected() {
        return this.itemIds[this.selectedIndex];
    }

    public final void paint(final Graphics graphics) {
        if (this.visible) {
            // Without an icon frame the box is a filled rectangle with a black outline.
            if (this.icon == null) {
                graphics.setColor(4352941);
                graphics.fillRect(this.iconX, this.iconY, this.iconWidth, this.iconHeight);
                graphics.setColor(0);
                graphics.drawRect(this.iconX, this.iconY, this.iconWidth, this.iconHeight);
            }
            else {
                this.icon.draw(graphics, this.iconX, this.iconY, 0);
            }
            // Text is clipped to the text box, and afterwards the clip returns to the whole screen
            // so later drawing is not cut off.
            this.textRenderer.setClipRect(graphics, this.textX, this.textY, this.textWidth, this.textHeight);
            graphics.setColor(14474460);
            if (this.textLayout != null) {
                // In list mode the text's y is scrollPixels alone, without textY.
                if (this.closable) {
                    this.textLayout.draw(graphics, this.textX, this.scrollPixels);
                }
                else {
                    this.textLayout.draw(graphics, this.textX, this.textY + this.scrollPixels);
                }
            }
            this.textRenderer.setClipToScreen(graphics);
        }
        if (this.closable) {
            graphics.setColor(14474460);
            // frames after the cell frame hold the highlighted cell and the scroll markers
            if (this.rowsOnScreen < this.itemTotal) {
                // Frame base + 2 shows that rows are hidden above and is drawn at the list top.
                // Frame base + 3 shows that rows remain below and is drawn at the list bottom.
                if (this.topRow != 0) {
                    final int frameIndex = this.selectIcon.getFrameIndex();
                    this.selectIcon = ResourceCache.fonts[this.selectSheetId].getSubFrame(frameIndex + 2);
                    this.selectIcon.draw(graphics, this.listX + this.cellOffsetX, this.listY + this.scrollPixels, 0);
                    // Restoring the base frame keeps the +1, +2 and +3 offsets relative to the
                    // plain cell frame.
                    this.selectIcon = ResourceCache.fonts[this.selectSheetId].getSubFrame(frameIndex);
                }
                if (this.topRow + this.rowsOnScreen < this.itemTotal) {
                    final int frameIndex = this.selectIcon.getFrameIndex();
                    this.selectIcon = ResourceCache.fonts[this.selectSheetId].getSubFrame(frameIndex + 3);
                    this.selectIcon.draw(graphics, this.listX + this.cellOffsetX, this.listY + this.listHeight + this.scrollPixels, 0);
                    this.selectIcon = ResourceCache.fonts[this.selectSheetId].getSubFrame(frameIndex);
                }
            }
            // Row i sits i times (cell height + gap) below the list top, shifted by scrollPixels;
            // the first row gets no leading gap.
            for (int i = 0; i < this.rowsOnScreen; ++i) {
                // topRow never passes itemTotal - rowsOnScreen, so topRow + i stays inside
                // itemIds.
                if (i < this.itemTotal) {
                    // The selected row is drawn with the next frame, the highlighted cell.
                    if (this.topRow + i == this.selectedIndex) {
                        final int frameIndex = this.selectIcon.getFrameIndex();
                        this.selectIcon = ResourceCache.fonts[this.selectSheetId].getSubFrame(frameIndex + 1);
                        this.selectIcon.draw(graphics, this.listX + this.cellOffsetX, this.listY + this.scrollPixels + (this.rowGap + this.cellHeight) * i, 0);
                        this.selectIcon = ResourceCache.fonts[this.selectSheetId].getSubFrame(frameIndex);
                    }
                    else {
                        this.selectIcon.draw(graphics, this.listX + this.cellOffsetX, this.listY + this.scrollPixels + (this.rowGap + this.cellHeight) * i, 0);
                    }
                    // The label is centred across the list width and vertically in the cell.
                    this.textRenderer.drawText(graphics, this.textRenderer.getString(this.itemIds[this.topRow + i]), this.listX + (this.listWidth - this.textRenderer.measureText(this.textRenderer.getString(this.itemIds[this.topRow + i]))) / 2, this.listY + this.scrollPixels + (this.selectIcon.height - this.textRenderer.getFontHeight()) / 2 + (this.rowGap + this.cellHeight) * i, Graphics.TOP | Graphics.LEFT);
                }
            }
        }
        // Free labels are drawn last, over everything else, and only while labelVisible is set.
        for (int j = 0; this.labelVisible && j < this.itemsAdded; ++j) {
            this.textRenderer.drawText(graphics, this.itemTexts[j], this.itemPositions[j][0], this.itemPositions[j][1], Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Dropping the icon makes the next setIconFrame select its sheet again, and paint falls back
     * to the rectangle meanwhile.
     */
    public final void close() {
        this.icon = null;
        this.iconSheetId = -1;
    }
}
