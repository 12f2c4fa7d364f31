/*
 * Keeps an off-screen wrap-around image of a scrolling view and repaints chosen world areas into
 * it from a tile map and a list of sprite objects. paint maps world coordinates onto the buffer
 * modulo its size and splits areas that cross an edge; paintLayer then draws map cells and
 * overlapping objects, clipped to each piece. The map and object arrays are public and filled from
 * outside, and sortedIndex is re-sorted lazily when sortDirty is set.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TileLayer {
    public final boolean valid;

    /**
     * Size of the wrap buffer in pixels, not of a map cell; cellWidth and cellHeight give the cell
     * size.
     */
    public final int tileWidth;
    public final int tileHeight;

    public Image buffer;
    private Graphics bufferGraphics;
    public int[] visibleBuffer;
    public int originX;
    public int offset;
    /**
     * Low 12 bits of each entry hold a 1-based tile index into sourceX/sourceY; 0 means empty.
     */
    public short[] tileMap;
    public int mapStride;
    public int mapRows;
    public boolean dirty;

    public int mapHeightTiles;

    public Image tileSheet;
    public char[] sourceX;
    public char[] sourceY;

    public int cellWidth;
    public int cellHeight;

    public ObjectSprite[] objects;

    public int objectCount;
    public short[] objectX;
    public short[] objectY;
    public byte[] objectTransform;
    /**
     * Each entry's high half is compared against x bounds and its low half is an object index.
     */
    public int[] sortedIndex;
    public boolean sortDirty;
    public short[] objectOriginX;
    public short[] objectOriginY;
    public short[] objectWidth;
    public short[] objectHeight;
    public TileLayer(int width, int height) {
        valid = true;

        tileWidth = width;
        tileHeight = height;

        if(buffer == null) {
            buffer = GameScreen2.createImage(tileWidth, tileHeight);
            bufferGraphics = buffer.getGraphics();
        }
    }

    // The buffer wraps around its edges, so the area is split where it crosses them.
    public final void paint(int offsetX, int offsetY, int width, int height) {
        // With tileWidth 100, offsetX 250 and width 80 give subOffsetX 50 and remainderX 30, so 50
        // columns go at buffer x 50 and the last 30, from world x 300, at buffer x 0.
        int subOffsetX = offsetX % tileWidth;
        int subOffsetY = offsetY % tileHeight;

        int remainderX = (subOffsetX + width) - tileWidth;
        int remainderY = (subOffsetY + height) - tileHeight;

        if(remainderX > 0) {
            width -= remainderX;
            if(remainderY > 0) {
                height -= remainderY;
                // The four pieces are the main area, the strip below it wrapped to the top, the
                // corner wrapped to the origin, and the strip to its right wrapped to the left
                // edge.
                paintLayer(bufferGraphics, offsetX, offsetY, subOffsetX, subOffsetY, width, height);
                paintLayer(bufferGraphics, offsetX, offsetY + height, subOffsetX, 0, width, remainderY);
                paintLayer(bufferGraphics, offsetX + width, offsetY + height, 0, 0, remainderX, remainderY);
                paintLayer(bufferGraphics, offsetX + width, offsetY, 0, subOffsetY, remainderX, height);
            } else {
                paintLayer(bufferGraphics, offsetX, offsetY, subOffsetX, subOffsetY, width, height);
                paintLayer(bufferGraphics, offsetX + width, offsetY, 0, subOffsetY, remainderX, height);
            }
        } else {
            if(remainderY > 0) {
                height -= remainderY;
                paintLayer(bufferGraphics, offsetX, offsetY, subOffsetX, subOffsetY, width, height);
                paintLayer(bufferGraphics, offsetX, offsetY + height, subOffsetX, 0, width, remainderY);
            } else {
                paintLayer(bufferGraphics, offsetX, offsetY, subOffsetX, subOffsetY, width, height);
            }
        }
    }

    /**
     * Draws world area (x, y, clipWidth, clipHeight) into g at buffer position (clipX, clipY); the
     * clip limits drawing to that rectangle.
     */
    private void paintLayer(Graphics g, int x, int y, int clipX, int clipY, int clipWidth, int clipHeight) {
        g.setClip(clipX, clipY, clipWidth, clipHeight);
        if(tileMap != null) {
            // endCol and endRow are the cells holding the area's last pixel, so index starts at
            // the bottom-right cell.
            int endCol = (x + clipWidth - 1) / cellWidth;
            int colNum = endCol - x / cellWidth;
            int endRow = (y + clipHeight - 1) / cellHeight;
            int index = endCol + endRow * mapStride;
            int rowNum = endRow - y / cellHeight;
            int top = x % cellWidth;
            int left = y % cellHeight;
            // right is how far the last column reaches past the area: with cellWidth 16, x 20 and
            // width 30, top is 4, columns 1 to 3 end at pixel 64, and right = -34 % 16 + 16 = 14.
            // bottom works the same for rows.
            int right = -(top + clipWidth) % cellWidth;
            if(right < 0)
                right += cellWidth;

            int bottom = -(left + clipHeight) % cellHeight;
            if(bottom < 0)
                bottom += cellHeight;

            // tiles are drawn starting from the bottom-right cell
            int drawX = clipX - top + colNum * cellWidth;
            int drawY = clipY - left + rowNum * cellHeight;

            for(int row = rowNum; row >= 0; row--) {
                for(int col = colNum; col >= 0; col--) {
                    int tileIndex = tileMap[index--] & 0xfff;
                    if(tileIndex > 0) {
                        // Map values are 1-based, so 1 selects sourceX[0].
                        tileIndex--;
                        int srcX = 0;
                        int srcY = 0;
                        int clipRight = 0;
                        int clipBottom = 0;
                        // Only edge cells are trimmed, the first column or row at its start and
                        // the last at its end; a single cell gets both.
                        if(col == 0)
                            srcX = top;

                        if(col == colNum)
                            clipRight = right;

                        if(row == 0)
                            srcY = left;

                        if(row == rowNum)
                            clipBottom = bottom;

                        g.drawRegion(
                                tileSheet,
                                sourceX[tileIndex] + srcX,
                                sourceY[tileIndex] + srcY,
                                (cellWidth - srcX) - clipRight,
                                (cellHeight - srcY) - clipBottom,
                                0,
                                drawX + srcX,
                                drawY + srcY,
                                Graphics.TOP | Graphics.LEFT
                        );
                    }
                    drawX -= cellWidth;
                }
                // After a row, index has moved colNum + 1 left; this goes back to the row's last
                // column and up one row.
                index += colNum + 1 - mapStride;
                drawX += cellWidth * (colNum + 1);
                drawY -= cellHeight;
            }
        }

        if(objectCount > 0) {
            if(sortDirty) {
                GameScreen2.sort(sortedIndex, objectCount);
                sortDirty = false;
            }

            int clipRight = x + clipWidth;
            int clipBottom = y + clipHeight;
            int count = 0;
            // The key puts the area's left edge, relative to originX, in the high half to match
            // the packed entries.
            int xMin = (x - originX) << 16;

            for(int idx = GameScreen2.binarySearch(sortedIndex, objectCount - 1, xMin); idx < objectCount; idx++) {
                int packed = sortedIndex[idx];
                // Relies on the sorted order: the scan stops at the first entry whose high half
                // reaches the area's right edge.
                if((packed >> 16) >= clipRight)
                    break;

                int i = packed & 0xFFFF;
                short left = objectX[i];
                short top = objectY[i];
                // Keeps only objects whose box overlaps the area.
                if(left < clipRight && top < clipBottom &&
                        x < (objectWidth[i] + left) &&
                        y < (objectHeight[i] + top))
                    visibleBuffer[count++] = i;
            }

            // Visible indexes are sorted before drawing, so the draw order follows that sort of
            // object indexes, not the x order of the scan.
            GameScreen2.sort(visibleBuffer, count);
            // dx and dy turn world positions into buffer positions for this piece.
            int dx = x - clipX;
            int dy = y - clipY;
            for(int i = 0; i < count; i++) {
                int idx = visibleBuffer[i];
                objects[idx].draw(
                    g,
                    (objectX[idx] - objectOriginX[idx]) - dx,
                    (objectY[idx] - objectOriginY[idx]) - dy,
                    objectTransform[idx]
                );
            }
        }
    }
}
