package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Holds up to capacity sprite slots drawn at fixed positions, plus an optional scrolling tile
 * background. Slot i is spread across the parallel arrays at index i.
 */
public final class Stage2 {
    public Sprite[] animators;
    public int backColor;
    private int capacity;
    public boolean clearBackground;
    public int[] frameIds;
    public int[] frameIndex;
    public Scroller scroller;
    public int[][] positions;
    public boolean paused;
    public Layer[] sprites;
    public int scrollOffset;
    public int scrollY;
    public int[] sheetIds;
    public boolean scrolling;
    public int spriteCount;
    public int viewWidth;
    public int viewHeight;

    public Stage2() {
        this.scrollY = 0;
        this.paused = false;
        this.scrolling = false;
        this.clearBackground = false;
        this.backColor = 0;
    }

    /**
     * Replaces every per-slot array with one of length count and drops the earlier contents.
     * spriteCount is left as it was.
     */
    public final void allocate(int count) {
        this.capacity = count;
        this.sprites = new Layer[this.capacity];
        this.frameIds = new int[this.capacity];
        this.sheetIds = new int[this.capacity];
        this.animators = new Sprite[this.capacity];
        this.positions = new int[this.capacity][2];
        this.frameIndex = new int[this.capacity];
    }

    /**
     * Counts above capacity or below zero are ignored, so spriteCount stays within the allocated
     * arrays.
     */
    public final void setSpriteCount(int count) {
        if (count <= this.capacity) {
            if (count < 0) {
                return;
            }
            this.spriteCount = count;
        }
    }

    /**
     * Appends at slot spriteCount with x 0 and frame 0. Nothing checks capacity, so a call on a
     * full stage throws ArrayIndexOutOfBoundsException.
     */
    public final void addSprite(int sheetId, int frameId, int y) {
        // getFrameId and getSheetIndex are read right after this lookup, so the lookup must come
        // first.
        Device.lookup(sheetId, frameId);
        this.frameIds[this.spriteCount] = Device.getFrameId();
        this.sheetIds[this.spriteCount] = Device.getSheetIndex();
        this.sprites[this.spriteCount] = Device.sheets[this.sheetIds[this.spriteCount]].getFrame(0);
        this.positions[this.spriteCount][0] = 0;
        this.positions[this.spriteCount][1] = y;
        this.frameIndex[this.spriteCount] = 0;
        ++this.spriteCount;
    }

    /**
     * Slot 2 is used as the indicator. The call does nothing if that slot is missing or empty.
     */
    public final void setIndicatorY(int y) {
        if (this.sprites.length > 2 && this.sprites[2] != null) {
            this.positions[2][0] = 0;
            this.positions[2][1] = y;
        }
    }

    public final void setIndicatorFrame(int frame) {
        if (this.sprites.length > 2 && this.sprites[2] != null) {
            // The value of getHeight picks where the new frame comes from: Device.frames, the
            // sheet, or the slot's animator.
            switch (this.sprites[2].getHeight()) {
                case 0:
                    this.sprites[2] = Device.frames[this.sheetIds[2]][frame];
                    this.frameIndex[2] = frame;
                    break;
                case 1:
                    this.sprites[2] = Device.sheets[this.sheetIds[2]].getFrame(frame);
                    this.frameIndex[2] = frame;
                    return;
                case 2:
                    this.animators[2].setFrame(frame);
                    this.frameIndex[2] = frame;
                    return;
                default:
                    break;
            }
        }
    }

    /**
     * Returns five ints with the first two shifted by the slot position. An empty or out-of-range
     * slot gives all zeros.
     */
    public final int[] getSpriteBounds(int index) {
        int[] bounds = new int[5];
        if (this.sprites.length > index && this.sprites[index] != null) {
            switch (this.sprites[index].getHeight()) {
                case 0:
                    bounds = Device.getFrameBounds(this.frameIds[index]);
                    break;
                case 1:
                    Device.sheets[this.sheetIds[index]].getBounds(this.frameIndex[index], bounds);
                    break;
                case 2: {
                    Sprite animator = this.animators[index];
                    animator.hitTest(animator.transform, bounds, -1);
                    break;
                }
                default:
                    break;
            }
            bounds[0] += this.positions[index][0];
            bounds[1] += this.positions[index][1];
        }
        return bounds;
    }

    public final boolean containsPoint(int x, int y) {
        // The left limit is 256 pixels outside the view. For example, x = -200 still counts as
        // inside.
        return x + 256 >= 0 && x <= this.viewWidth && y >= 0 && y <= this.viewHeight;
    }

    /**
     * Sets up a 130x120 view over a map that is Stage.loopEnd tiles wide and Stage.loopStart tiles
     * high, using 10x10 tiles.
     */
    public final void initScroller(boolean scroll) {
        this.scrolling = scroll;
        this.viewWidth = 130;
        this.viewHeight = 120;
        this.scroller = new Scroller(this.viewWidth, this.viewHeight);
        Scroller scroller = this.scroller;
        final int loopEnd = Stage.loopEnd;
        final int loopStart = Stage.loopStart;
        final Image tileImage = ResourceLoader.loadImage(Stage.slotA);
        final int width = tileImage.getWidth();
        final int height = tileImage.getHeight();
        scroller.map = null;
        scroller.tileSheet = null;
        scroller.srcX = null;
        scroller.srcY = null;
        scroller.mapWidth = loopEnd;
        scroller.map = new short[loopEnd * loopStart];
        scroller.tileWidth = 10;
        scroller.tileHeight = 10;
        // A partial tile at the right or bottom edge is dropped. For example, a 105x50 sheet gives
        // 10 * 5 = 50 tiles, and lastTileX is 95.
        final int tileCount = (width / scroller.tileWidth) * (height / scroller.tileHeight);
        final int lastTileX = width - scroller.tileWidth;
        final int lastTileY = height - scroller.tileHeight;
        scroller.tileSheet = tileImage;
        scroller.srcX = new char[tileCount];
        scroller.srcY = new char[tileCount];
        // position of every tile inside the tile sheet, row by row
        int tile = 0;
        for (int ty = 0; ty <= lastTileY; ty += scroller.tileHeight) {
            for (int tx = 0; tx <= lastTileX; tx += scroller.tileWidth, ++tile) {
                scroller.srcX[tile] = (char) tx;
                scroller.srcY[tile] = (char) ty;
            }
        }
        // 113 - 120 + 10 = 3, and the cap (128 - 120) / 2 is 4, so scrollY ends up as 3.
        this.scrollY = 113 - this.viewHeight + 10;
        if (this.scrollY > (128 - this.viewHeight) / 2) {
            this.scrollY = (128 - this.viewHeight) / 2;
        }
        for (int row = 0; row < Stage.loopStart; ++row) {
            for (int col = 0; col < Stage.loopEnd; ++col) {
                final Scroller target = this.scroller;
                // Copies envelopeA row by row, narrowed to short. Setting dirty makes the next
                // render refill the whole buffer.
                target.map[row * target.mapWidth + col] = (short) Stage.envelopeA[row * Stage.loopEnd + col];
                target.dirty = true;
            }
        }
        this.scrollOffset = 0;
        this.scroller.offset = this.scrollOffset;
    }

    /**
     * Drawing order is the background fill, then slots in index order (later slots on top), then
     * the scroller moved down by scrollY. The translate is undone at the end so later drawing is
     * not shifted.
     */
    public final void render(Graphics graphics) {
        if (this.clearBackground) {
            graphics.setColor(this.backColor);
            graphics.fillRect(0, 0, 128, 128);
        }
        for (int i = 0; i < this.spriteCount; ++i) {
            this.sprites[i].draw(graphics, this.positions[i][0], this.positions[i][1], 0);
        }
        if (this.scroller != null) {
            graphics.translate(0, this.scrollY);
            final Scroller scroller = this.scroller;
            if (scroller.enabled) {
                if (scroller.dirty) {
                    scroller.dirty = false;
                    // Placing the last position a full view behind forces the refill below to
                    // cover the whole buffer.
                    scroller.lastOffset = scroller.offset - scroller.viewWidth;
                    scroller.lastY = -scroller.viewHeight;
                }
                // refill only the strips of the buffer that scrolled into view
                if (scroller.lastOffset != scroller.offset || scroller.lastY != 0) {
                    int refillX = scroller.offset;
                    // Only the newly exposed strip is refilled. For example, with view 130,
                    // lastOffset 100 and offset 104, the width is 4 and refillX is 104 + 126 =
                    // 230.
                    int refillWidth = Math.min(scroller.viewWidth, Math.abs(scroller.lastOffset - scroller.offset));
                    if (scroller.lastOffset < scroller.offset) {
                        refillX += scroller.viewWidth - refillWidth;
                    }
                    scroller.lastOffset = scroller.offset;
                    int refillY = 0;
                    final int refillHeight = Math.min(scroller.viewHeight, Math.abs(scroller.lastY));
                    if (scroller.lastY < 0) {
                        refillY += scroller.viewHeight - refillHeight;
                    }
                    scroller.lastY = 0;
                    // When both strips cover the whole view, one refill is enough.
                    if (refillWidth == scroller.viewWidth && refillHeight == scroller.viewHeight) {
                        scroller.refill(scroller.offset, 0, refillWidth, refillHeight);
                    }
                    else {
                        if (refillWidth > 0) {
                            scroller.refill(refillX, 0, refillWidth, scroller.viewHeight);
                        }
                        if (refillHeight > 0) {
                            scroller.refill(scroller.offset, refillY, scroller.viewWidth, refillHeight);
                        }
                    }
                }
                // the buffer wraps around, so it is drawn in up to four pieces
                int shiftX = scroller.offset % scroller.viewWidth;
                // 0 % viewHeight is always 0, so only the branches with shiftY == 0 run.
                int shiftY = 0 % scroller.viewHeight;
                if (shiftX == 0) {
                    if (shiftY == 0) {
                        GameCanvas.drawRegion(scroller.buffer, 0, 0, scroller.viewWidth, scroller.viewHeight, graphics, 0, 0);
                    }
                    else {
                        final int restHeight = scroller.viewHeight - shiftY;
                        GameCanvas.drawRegion(scroller.buffer, 0, shiftY, scroller.viewWidth, restHeight, graphics, 0, 0);
                        GameCanvas.drawRegion(scroller.buffer, 0, 0, scroller.viewWidth, shiftY, graphics, 0, restHeight);
                    }
                }
                else if (shiftY == 0) {
                    final int restWidth = scroller.viewWidth - shiftX;
                    GameCanvas.drawRegion(scroller.buffer, shiftX, 0, restWidth, scroller.viewHeight, graphics, 0, 0);
                    GameCanvas.drawRegion(scroller.buffer, 0, 0, shiftX, scroller.viewHeight, graphics, restWidth, 0);
                }
                else {
                    final int restHeight = scroller.viewHeight - shiftY;
                    final int restWidth = scroller.viewWidth - shiftX;
                    GameCanvas.drawRegion(scroller.buffer, shiftX, shiftY, restWidth, restHeight, graphics, 0, 0);
                    GameCanvas.drawRegion(scroller.buffer, 0, shiftY, shiftX, restHeight, graphics, restWidth, 0);
                    GameCanvas.drawRegion(scroller.buffer, shiftX, 0, restWidth, shiftY, graphics, 0, restHeight);
                    GameCanvas.drawRegion(scroller.buffer, 0, 0, shiftX, shiftY, graphics, restWidth, restHeight);
                }
            }
            graphics.translate(0, -this.scrollY);
        }
    }

    public final void update() {
        // For example, frameTime 80 gives step 2 and moves the scroller by 4 pixels this update.
        final int step = Sound.instance.frameTime / 40;
        Game.counter = step << 1;
        for (int i = 0; i < this.spriteCount; ++i) {
            // Only slots whose getHeight is 2 animate. When the animator reports 0 loops, the slot
            // moves on to its next frame.
            if (this.sprites[i].getHeight() == 2) {
                this.animators[i].advance(step);
                if (this.animators[i].getLoops() == 0) {
                    ++this.frameIndex[i];
                    this.animators[i].setFrame(this.frameIndex[i]);
                }
            }
        }
        if (!this.paused && this.scrolling) {
            // Scrolling stops once the next step would take the 128-pixel screen to the map end.
            // For example, mapWidth 40 is 400 pixels. After that, scrolling stays off until it is
            // set again.
            if (this.scrollOffset + 128 + Game.counter < this.scroller.tileWidth * this.scroller.mapWidth) {
                this.scrollOffset += Game.counter;
            }
            else {
                this.scrolling = false;
            }
            this.scroller.offset = this.scrollOffset;
        }
    }

    /**
     * Empties the slots and marks the ids with -1. spriteCount and positions are kept.
     */
    public final void reset() {
        if (this.sprites != null) {
            for (int i = 0; i < this.sprites.length; ++i) {
                this.sprites[i] = null;
            }
        }
        if (this.animators != null) {
            for (int j = 0; j < this.animators.length; ++j) {
                this.animators[j] = null;
            }
        }
        if (this.sheetIds != null) {
            for (int k = 0; k < this.sheetIds.length; ++k) {
                this.sheetIds[k] = -1;
            }
        }
        if (this.frameIds != null) {
            for (int l = 0; l < this.frameIds.length; ++l) {
                this.frameIds[l] = -1;
            }
        }
    }
}
