/*
 * Plays a frame sequence kept in the packed int tables of a GlyphFont. setFrame decodes a sequence
 * header and calls seek. advance spends elapsed time across frame durations and moves posX/posY by
 * each frame's packed offset, and draw renders the chosen glyph. setFrame must run before advance,
 * query or getIndex, since they index tileSet tables from frameBase.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class AnimatedSprite extends ObjectSprite
{
  private FrameInfo metrics;
  
  public short frameIndex = -1;
  
  public short curIndex;
  
  /**
   * curIndex is the frame the clock is in; currentFrame is the one drawn, which advance can keep
   * on a higher-priority frame it passed.
   */
  private short currentFrame;
  
  private char frameCount;
  
  private char frameBase;
  
  private char phase;
  
  private short offsetX;
  
  private short offsetY;
  
  private byte loops;
  
  private byte state;
  
  public byte flip;
  
  public short posX;
  
  public short posY;
  
  public GlyphFont tileSet;
  
  
  public final int query(int flipMode, int[] out, int flagMask)
  {
    int ret = 0;
    if (AnimatedSprite.this.frameCount > 0)
    {
      ret = AnimatedSprite.this.tileSet.fillParts(getIndex(), flipMode, out, flagMask);
    }
    return ret;
  }
  
  public final int query(int[] out, int flagMask)
  {
    return query(AnimatedSprite.this.flip, out, flagMask);
  }
  
  public final void setFrame(int frameIndex)
  {
    this.frameIndex = (short) frameIndex;    
    this.metrics = null;
    
    int flags = AnimatedSprite.this.tileSet.glyphOffsets[frameIndex];
    
    // Header word: bits 0-9 hold the frame count, bits 10-15 a signed loop count (-32..31) taken
    // by the shift pair, and bits 16-31 the first entry in glyphPacks and glyphSizes.
    this.frameCount = (char) (flags & 0x3FF);
    this.frameBase = (char) (flags >>> 16);
    this.loops = (byte) (flags << 16 >> 26);
         
    seek(0);
    
    // Offsets are zeroed after seek, so the first advance moves posX/posY by the whole offset of
    // the frame it reaches.
    this.offsetX = 0;
    this.offsetY = 0;
  }
  
  public final void seek(int index)
  {
    int pack = AnimatedSprite.this.tileSet.glyphPacks[this.frameBase + index];
    // Pack layout: bits 22-31 hold the glyph, bits 12-21 and 2-11 signed x and y offsets
    // (-512..511), and bits 0-1 are nonzero to blend toward the next frame.
    int dx = pack << 10 >> 22;
    int dy = pack << 20 >> 22;
    
    this.phase = 0;
    this.offsetX = (short) dx;
    this.offsetY = (short) dy;
    
    this.currentFrame = (this.curIndex = (short) index);
    
    // Bits 6-7 of the size entry give a frame priority; bits 0-5 select its entry in durations.
    this.state = (byte) (AnimatedSprite.this.tileSet.glyphSizes[this.frameBase + this.currentFrame] >> 6 & 0x3);
  }
  
  public final int getLoops()
  {
    if (AnimatedSprite.this.loops < 0)
    {
      return -1;
    }
    return AnimatedSprite.this.loops;
  }
  
  public final boolean advance(int delta)
  {
    if (this.loops == 0)
    {
      return false;
    }
    if (this.frameCount == 0)
    {
      return false;
    }
    
    int remaining = delta + this.phase;
    char duration;
    short startIndex = this.curIndex;
    
    while (remaining >= (duration = AnimatedSprite.this.tileSet.durations[(AnimatedSprite.this.tileSet.glyphSizes[this.frameBase + this.curIndex] & 63)]))
    {
      remaining -= duration;
      
      if (++this.curIndex == this.frameCount)
      {
        // A wrap starts a new cycle, and subtracting the last frame's offset makes the next
        // cycle's offsets build on the position reached. On the final play the clock stops on the
        // last frame with loops at 0.
        if ((this.loops <= 0) || (--this.loops != 0))
        {
          this.curIndex = 0;
          int last = AnimatedSprite.this.tileSet.glyphPacks[(this.frameBase + this.frameCount - 1)];
          this.offsetX = (short) (this.offsetX - (last << 10 >> 22));
          this.offsetY = (short) (this.offsetY - (last << 20 >> 22));
        }
        else
        {
          remaining = duration;
          this.curIndex -= 1;
          break;
        }
      }
      int s = AnimatedSprite.this.tileSet.glyphSizes[(this.frameBase + this.curIndex)] >> 6 & 0x3;
      // A lower-priority frame passed over does not replace the one to draw; priority 3 ends the
      // step so that frame is shown.
      if (this.state > s)
      {
        continue;
      }
      this.state = (byte) s;
      startIndex = this.curIndex;
      if (s == 3)
      {
        break;
      }
    }
    int pack = AnimatedSprite.this.tileSet.glyphPacks[(this.frameBase + this.curIndex)];
    int dx = pack << 10 >> 22;
    int dy = pack << 20 >> 22;
    
    // Blends the offset linearly toward the next frame's; past the last frame the target adds
    // frame 0's offset to this one, matching the wrap. With dx 10, target 30 and 25 of 100 spent,
    // h = 1024 and dx = 15.
    if (((pack & 0x3) > 0) && (this.loops != 0))
    {
      if ((this.curIndex + 1 != this.frameCount) || (this.loops != 1))
      {
        int x = 0;
        int y = 0;
        int i;
        if (this.curIndex + 1 == this.frameCount)
        {
          i = 0;
          x = dx;
          y = dy;
        }
        else
        {
          i = this.curIndex + 1;
        }
        int next = AnimatedSprite.this.tileSet.glyphPacks[(this.frameBase + i)];
        x += (next << 10 >> 22);
        y += (next << 20 >> 22);
        
        int h = (remaining << 12) / duration;
        dx += ((x - dx) * h >> 12);
        dy += ((y - dy) * h >> 12);
      }
    }
    int updateX  = dx - this.offsetX;
    int updateY  = dy - this.offsetY;
    this.phase   = (char) remaining;
    this.offsetX = (short) dx;
    this.offsetY = (short) dy;
    this.currentFrame = (short) startIndex;    
    // Movement follows the drawn orientation: bit 2 negates x and bit 1 negates y. With bit 4 set,
    // x takes the y change (negated by bit 1) and y takes the x change (negated by bit 2).
    if (this.flip == 0)
    {
      this.posX += updateX;
      this.posY += updateY;
    }
    else if ((this.flip & 0x4) == 0)
    {
      this.posX += ((this.flip & 0x2) == 0 ? updateX : -updateX);
      this.posY += ((this.flip & 0x1) == 0 ? updateY : -updateY);
    }
    else
    {
      this.posX += ((this.flip & 0x1) == 0 ? updateY : -updateY);
      this.posY += ((this.flip & 0x2) == 0 ? updateX : -updateX);
    }    
    if (this.loops != 0)
    {
      return true;
    }
    return false;
  }
  
  public final void draw(Graphics g)
  {
    if ((this.tileSet == null) || (this.frameCount == 0))
    {
      return;
    }
    int glyph = this.tileSet.glyphPacks[(this.frameBase + this.currentFrame)] >>> 22;
    this.tileSet.drawGlyph(g, glyph, this.posX, this.posY, this.flip);
    // Clearing the priority lets the next advance pick any frame.
    this.state = 0;
  }
  
  public final void draw(Graphics g, int offsetX, int offsetY, int transform)
  {
    this.posX = ((short) (this.posX + offsetX));
    this.posY = ((short) (this.posY + offsetY));
    // Offsets and transform hold for this draw only; a second XOR restores flip.
    this.flip = ((byte) (this.flip ^ transform));
    draw(g);
    this.posX = ((short) (this.posX - offsetX));
    this.posY = ((short) (this.posY - offsetY));
    this.flip = ((byte) (this.flip ^ transform));
  }
  
  public int getKind()
  {
    return 2;
  }
  
  public final FrameInfo getInfo()
  {
    if (this.metrics == null)
    {
      this.metrics = this.tileSet.getCompositeFrame(this.frameIndex);
    }
    return this.metrics;
  }
  
  public final int getOffsetX(int flip)
  {
    return getInfo().getOffsetX(flip);
  }
  
  public final int getOffsetY(int flip)
  {
    return getInfo().getOffsetY(flip);
  }
  
  public final int getWidth()
  {
    return getInfo().width;
  }
  
  public final int getHeight()
  {
    return getInfo().height;
  }
  
  public final int getIndex()
  {
    return this.tileSet.glyphPacks[(this.frameBase + this.currentFrame)] >>> 22;
  }
}
