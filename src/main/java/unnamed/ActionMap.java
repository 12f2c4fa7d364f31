/*
 * Keeps a fixed number of sprite slots, plus an optional horizontally scrolling tile background,
 * and paints and animates them each frame. addAction sizes the parallel per-slot arrays, and
 * addBinding fills the slots in order. Slot 2 is treated as an indicator that can be moved and
 * given a new frame. initScroller builds the TileLayer from PixelFormat's tile buffer. update
 * advances animations and the scroll offset that paint uses to refill and draw the wrapped
 * background buffer. release empties the slots.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ActionMap {
    public AnimatedSprite[] animators;
    public int backgroundColor;
    /**
     * Length of every per-slot array, as set by the last addAction; setSpriteCount never raises
     * spriteCount above it.
     */
    private int capacity;
    public boolean visible;
    /**
     * Per-slot values taken from ResourceCache's slot selection: frameIds from getCurrentSlot,
     * sheetIds from getSecondSlot. release resets both to -1.
     */
    public int[] frameIds;
    /**
     * Current frame of each slot; update moves it forward when an animation loop ends, and
     * getBounds reads it for kind 1 slots.
     */
    public int[] frameIndex;
    public TileLayer data;
    public int[][] positions;
    public boolean frozen;
    public ObjectSprite[] sprites;
    public int scrollOffset;
    /**
     * Vertical origin of the tile background on screen; paint translates by it before drawing the
     * layer.
     */
    public int top;
    public int[] sheetIds;
    public boolean scrolled;
    /**
     * Number of filled slots, which is also the index the next addBinding writes; paint and update
     * walk slots 0 to spriteCount - 1.
     */
    public int spriteCount;
    public int width;
    public int height;

    public ActionMap() {
        this.top = 0;
        this.frozen = false;
        this.scrolled = false;
        this.visible = false;
        this.backgroundColor = 0;
    }

    /**
     * Allocates new, empty arrays, so any slots that were already bound are dropped; this must run
     * before addBinding.
     */
    public final void addAction(int count) {
        this.capacity = count;
        this.sprites = new ObjectSprite[this.capacity];
        this.frameIds = new int[this.capacity];
        this.sheetIds = new int[this.capacity];
        this.animators = new AnimatedSprite[this.capacity];
        this.positions = new int[this.capacity][2];
        this.frameIndex = new int[this.capacity];
    }

    /**
     * A negative count, or one above capacity, is ignored and leaves spriteCount unchanged.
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
     * Fills the slot at spriteCount with frame 0 of the chosen font sheet, placed at (0, y).
     * Callers must keep spriteCount below capacity.
     */
    public final void addBinding(int tileSetId, int fontId, int y) {
        ResourceCache.selectSlots(tileSetId, fontId);
        this.frameIds[this.spriteCount] = ResourceCache.getCurrentSlot();
        this.sheetIds[this.spriteCount] = ResourceCache.getSecondSlot();
        this.sprites[this.spriteCount] = ResourceCache.fonts[this.sheetIds[this.spriteCount]].getSubFrame(0);
        this.positions[this.spriteCount][0] = 0;
        this.positions[this.spriteCount][1] = y;
        this.frameIndex[this.spriteCount] = 0;
        ++this.spriteCount;
    }

    /**
     * Moves slot 2 to (0, y); nothing happens when the slots are too few or slot 2 is empty.
     */
    public final void setIndicatorY(int y) {
        if (this.sprites.length > 2 && this.sprites[2] != null) {
            this.positions[2][0] = 0;
            this.positions[2][1] = y;
        }
    }

    public final void setIndicatorFrame(int frame) {
        if (this.sprites.length > 2 && this.sprites[2] != null) {
            // The value of getKind picks where the new frame comes from: the cache's sprites, the
            // sheet, or the slot's animator.
            switch (this.sprites[2].getKind()) {
                case 0:
                    this.sprites[2] = ResourceCache.tileSets[this.sheetIds[2]][frame];
                    this.frameIndex[2] = frame;
                    break;
                case 1:
                    this.sprites[2] = ResourceCache.fonts[this.sheetIds[2]].getSubFrame(frame);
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
     * Returns five ints; the first two are shifted by the slot's position. For an index out of
     * range or an empty slot, all five stay 0.
     */
    public final int[] getBounds(int index) {
        int[] bounds = new int[5];
        if (this.sprites.length > index && this.sprites[index] != null) {
            switch (this.sprites[index].getKind()) {
                case 0:
                    // Kind 0 takes the array ResourceCache returns, so the position offset is
                    // added to that array, not to the fresh one.
                    bounds = ResourceCache.getSlotInfo(this.frameIds[index]);
                    break;
                case 1:
                    ResourceCache.fonts[this.sheetIds[index]].getPartData(this.frameIndex[index], bounds);
                    break;
                case 2: {
                    AnimatedSprite animator = this.animators[index];
                    animator.query(animator.flip, bounds, -1);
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

    /**
     * Accepts x from -256 to width and y from 0 to height, both ends included.
     */
    public final boolean containsPoint(int x, int y) {
        return x + 256 >= 0 && x <= this.width && y >= 0 && y <= this.height;
    }

    /**
     * Sets up a 130x120 view over a map that is PixelFormat.lengthUsed tiles wide and PixelFormat.stride tiles
     * high, using 10x10 tiles.
     */
    public final void initScroller(boolean scroll) {
        this.scrolled = scroll;
        this.width = 130;
        this.height = 120;
        this.data = new TileLayer(this.width, this.height);
        TileLayer scroller = this.data;
        final int loopEnd = PixelFormat.lengthUsed;
        final int loopStart = PixelFormat.stride;
        final Image tileImage = Buffers.loadImage(PixelFormat.glDataType);
        final int width = tileImage.getWidth();
        final int height = tileImage.getHeight();
        scroller.tileMap = null;
        scroller.tileSheet = null;
        scroller.sourceX = null;
        scroller.sourceY = null;
        scroller.mapStride = loopEnd;
        scroller.tileMap = new short[loopEnd * loopStart];
        scroller.cellWidth = 10;
        scroller.cellHeight = 10;
        // Whole 10-pixel cells only: a 45x23 sheet gives 4 x 2 = 8 tiles, and the loops below stop
        // at the same edges.
        final int tileCount = (width / scroller.cellWidth) * (height / scroller.cellHeight);
        final int lastTileX = width - scroller.cellWidth;
        final int lastTileY = height - scroller.cellHeight;
        scroller.tileSheet = tileImage;
        scroller.sourceX = new char[tileCount];
        scroller.sourceY = new char[tileCount];
        // position of every tile inside the tile sheet, row by row
        int tile = 0;
        for (int ty = 0; ty <= lastTileY; ty += scroller.cellHeight) {
            for (int tx = 0; tx <= lastTileX; tx += scroller.cellWidth, ++tile) {
                scroller.sourceX[tile] = (char) tx;
                scroller.sourceY[tile] = (char) ty;
            }
        }
        // With height fixed at 120, this is 113 - 120 + 10 = 3, below the cap (128 - 120) / 2 = 4,
        // so top ends up as 3.
        this.top = 113 - this.height + 10;
        if (this.top > (128 - this.height) / 2) {
            this.top = (128 - this.height) / 2;
        }
        for (int row = 0; row < PixelFormat.stride; ++row) {
            for (int col = 0; col < PixelFormat.lengthUsed; ++col) {
                final TileLayer target = this.data;
                // Copies envelopeA row by row, narrowed to short. Setting dirty makes the next
                // paint refill the whole buffer.
                target.tileMap[row * target.mapStride + col] = (short) PixelFormat.normalBuffer[row * PixelFormat.lengthUsed + col];
                target.dirty = true;
            }
        }
        // Starts the view at the left edge of the map; update moves it from here.
        this.scrollOffset = 0;
        this.data.offset = this.scrollOffset;
    }

    public final void paint(Graphics graphics) {
        if (this.visible) {
            graphics.setColor(this.backgroundColor);
            // The fill covers a fixed 176x220 area, not the layer's size.
            graphics.fillRect(0, 0, 176, 220);
        }
        // Slots are drawn in index order, so later slots appear over earlier ones.
        for (int i = 0; i < this.spriteCount; ++i) {
            this.sprites[i].draw(graphics, this.positions[i][0], this.positions[i][1], 0);
        }
        if (this.data != null) {
            graphics.translate(0, this.top);
            final TileLayer scroller = this.data;
            if (scroller.valid) {
                // After a dirty flag, the stored positions are set a full buffer away from offset,
                // so the checks below refill the whole buffer in one paint call.
                if (scroller.dirty) {
                    scroller.dirty = false;
                    scroller.mapRows = scroller.offset - scroller.tileWidth;
                    scroller.mapHeightTiles = -scroller.tileHeight;
                }
                // refill only the strips of the buffer that scrolled into view
                if (scroller.mapRows != scroller.offset || scroller.mapHeightTiles != 0) {
                    int refillX = scroller.offset;
                    // Refills only the columns scrolled in since the last paint. Example:
                    // tileWidth 130, last position 100, offset 104 gives width 4; since scrolling
                    // went right, refillX = 104 + 126 = 230, the newly revealed right strip.
                    int refillWidth = Math.min(scroller.tileWidth, Math.abs(scroller.mapRows - scroller.offset));
                    if (scroller.mapRows < scroller.offset) {
                        refillX += scroller.tileWidth - refillWidth;
                    }
                    scroller.mapRows = scroller.offset;
                    int refillY = 0;
                    final int refillHeight = Math.min(scroller.tileHeight, Math.abs(scroller.mapHeightTiles));
                    if (scroller.mapHeightTiles < 0) {
                        refillY += scroller.tileHeight - refillHeight;
                    }
                    scroller.mapHeightTiles = 0;
                    if (refillWidth == scroller.tileWidth && refillHeight == scroller.tileHeight) {
                        scroller.paint(scroller.offset, 0, refillWidth, refillHeight);
                    }
                    else {
                        if (refillWidth > 0) {
                            scroller.paint(refillX, 0, refillWidth, scroller.tileHeight);
                        }
                        if (refillHeight > 0) {
                            scroller.paint(scroller.offset, refillY, scroller.tileWidth, refillHeight);
                        }
                    }
                }
                // the buffer wraps around, so it is drawn in up to four pieces
                int shiftX = scroller.offset % scroller.tileWidth;
                int shiftY = 0 % scroller.tileHeight;
                if (shiftX == 0) {
                    if (shiftY == 0) {
                        GameScreen2.drawImageClipped(scroller.buffer, 0, 0, scroller.tileWidth, scroller.tileHeight, graphics, 0, 0);
                    }
                    else {
                        final int restHeight = scroller.tileHeight - shiftY;
                        GameScreen2.drawImageClipped(scroller.buffer, 0, shiftY, scroller.tileWidth, restHeight, graphics, 0, 0);
                        GameScreen2.drawImageClipped(scroller.buffer, 0, 0, scroller.tileWidth, shiftY, graphics, 0, restHeight);
                    }
                }
                else if (shiftY == 0) {
                    final int restWidth = scroller.tileWidth - shiftX;
                    GameScreen2.drawImageClipped(scroller.buffer, shiftX, 0, restWidth, scroller.tileHeight, graphics, 0, 0);
                    GameScreen2.drawImageClipped(scroller.buffer, 0, 0, shiftX, scroller.tileHeight, graphics, restWidth, 0);
                }
                else {
                    final int restHeight = scroller.tileHeight - shiftY;
                    final int restWidth = scroller.tileWidth - shiftX;
                    GameScreen2.drawImageClipped(scroller.buffer, shiftX, shiftY, restWidth, restHeight, graphics, 0, 0);
                    GameScreen2.drawImageClipped(scroller.buffer, 0, shiftY, shiftX, restHeight, graphics, restWidth, 0);
                    GameScreen2.drawImageClipped(scroller.buffer, shiftX, 0, restWidth, shiftY, graphics, 0, restHeight);
                    GameScreen2.drawImageClipped(scroller.buffer, 0, 0, shiftX, shiftY, graphics, restWidth, restHeight);
                }
            }
            // Restores the origin so drawing that follows this paint is not shifted down by top.
            graphics.translate(0, -this.top);
        }
    }

    public final void update() {
        // Each 40 units of frameDelta give one step; for example, frameDelta 80 gives step 2,
        // animators advance 2, and the view scrolls by status = 4 pixels.
        final int step = SceneManager.scene.frameDelta / 40;
        GameEngine.status = step << 1;
        for (int i = 0; i < this.spriteCount; ++i) {
            // Only slots whose getKind is 2 animate. When the animator reports 0 loops, the slot
            // moves on to its next frame.
            if (this.sprites[i].getKind() == 2) {
                this.animators[i].advance(step);
                if (this.animators[i].getLoops() == 0) {
                    ++this.frameIndex[i];
                    this.animators[i].setFrame(this.frameIndex[i]);
                }
            }
        }
        // scrolled is only set by initScroller, which also creates data, so data is not null here.
        if (!this.frozen && this.scrolled) {
            // Scrolling goes on while the view's right edge, 128 pixels past the offset, stays
            // inside the map width of cellWidth * mapStride. Example: a map 50 cells wide is 500
            // pixels, so the offset stops short of 372. Once the test fails, scrolled stays false
            // until initScroller runs again.
            if (this.scrollOffset + 128 + GameEngine.status < this.data.cellWidth * this.data.mapStride) {
                this.scrollOffset += GameEngine.status;
            }
            else {
                this.scrolled = false;
            }
            this.data.offset = this.scrollOffset;
        }
    }

    /**
     * Drops references to sprites and animators and marks their ids as -1, but keeps the arrays
     * and spriteCount.
     */
    public final void release() {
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
