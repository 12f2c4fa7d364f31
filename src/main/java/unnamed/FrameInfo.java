/*
 * Describes one still frame of a GlyphFont: an anchor and a size copied from four ints at
 * construction, with drawing and part queries passed to the owning tile set by frameId.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class FrameInfo extends ObjectSprite
{
  private final GlyphFont owner;
  
  private final short frameId;
  
  private short anchorX;
  
  private short anchorY;
  
  public final short width;
  
  public final short height;
  
  FrameInfo(GlyphFont tiles, int index, int[] args)
  {
    this.owner = tiles;
    this.frameId = ((short) index);
    
    this.anchorX = ((short) args[0]);
    this.anchorY = ((short) args[1]);
    
    this.width = ((short) args[2]);
    this.height = ((short) args[3]);
  }
  
  /**
   * With mirror bit 2 set the anchor is reflected so the box covers the other side: anchorX -3 and
   * width 10 give -7.
   */
  public final int getOffsetX(int flip)
  {
    if ((flip & 0x2) == 0)
    {
      return this.anchorX;
    }
    return -(this.anchorX + this.width);
  }
  
  public final int getOffsetY(int flip)
  {
    if ((flip & 0x1) == 0)
    {
      return this.anchorY;
    }
    return -(this.anchorY + this.height);
  }
  
  public final int getWidth()
  {
    return this.width;
  }
  
  public final int getHeight()
  {
    return this.height;
  }
  
  public final void draw(Graphics g, int x, int y, int flip)
  {
    this.owner.drawGlyph(g, this.frameId, x, y, flip);
  }
  
  public final int getKind()
  {
    return 1;
  }
  
  public final int getFrameIndex()
  {
    // Negative ids come back as their absolute value.
    if (this.frameId < 0)
    {
      return -this.frameId;
    }
    return this.frameId;
  }
  
  public final int query(int flipMode, int[] out, int flagMask)
  {
    return this.owner.fillParts(this.frameId, flipMode, out, flagMask);
  }
}
