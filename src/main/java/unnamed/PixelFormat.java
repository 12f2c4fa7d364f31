/*
 * Holds format-dependent settings and a block of shared static buffers. setFormat() maps a format
 * code to a tile map, which it asks gl to load, plus three codes, and then defers two of them to
 * ResourceCache. readKey() appends one record to the parallel static key arrays, read through gl's
 * bit reader and indexed by count, while reset() rewinds count and three other counters. All
 * buffers are static, so every instance shares them, and they must be allocated before readKey()
 * runs.
 */
package unnamed;

import java.util.Random;

public final class PixelFormat
{
  /**
   * Bound once to GameEngine.screen in the constructor; a later change to that field is not seen
   * here.
   */
  public GameScreen2 gl;
  private Random random = new Random();

  public PixelFormat()
  {
    this.gl = GameEngine.screen;
  }

  public final void setFormat(int format)
  {
    // The code is stored before the switch, so an unknown code is kept in formatCode even though
    // the settings of 17 are applied.
    PixelFormat.formatCode = format;
    // Each code from 17 to 38 picks a tile map for gl and three codes. The runs 17-21, 22-26,
    // 27-31 and 32-36 and the pair 37-38 each share one glDataType.
    switch (format)
    {
      case 17:
        this.gl.loadTileMap(4103);
        glDataType = 4102;
        internalFormat = 4099;
        glFormat = 4097;
        break;

      case 18:
        this.gl.loadTileMap(4104);
        glDataType = 4102;
        internalFormat = 4099;
        glFormat = 4097;
        break;

      case 19:
        this.gl.loadTileMap(4105);
        glDataType = 4102;
        internalFormat = 4099;
        glFormat = 4097;
        break;

      case 20:
        this.gl.loadTileMap(4106);
        glDataType = 4102;
        internalFormat = 4099;
        glFormat = 4097;
        break;

      case 21:
        this.gl.loadTileMap(4107);
        glDataType = 4102;
        internalFormat = 4098;
        glFormat = 4096;
        break;

      case 22:
        this.gl.loadTileMap(5127);
        glDataType = 5126;
        internalFormat = 5123;
        glFormat = 5121;
        break;

      case 23:
        this.gl.loadTileMap(5128);
        glDataType = 5126;
        internalFormat = 5123;
        glFormat = 5121;
        break;

      case 24:
        this.gl.loadTileMap(5129);
        glDataType = 5126;
        internalFormat = 5123;
        glFormat = 5121;
        break;

      case 25:
        this.gl.loadTileMap(5130);
        glDataType = 5126;
        internalFormat = 5123;
        glFormat = 5121;
        break;

      case 26:
        this.gl.loadTileMap(5131);
        glDataType = 5126;
        internalFormat = 5122;
        glFormat = 5120;
        break;

      case 27:
        this.gl.loadTileMap(6151);
        glDataType = 6150;
        internalFormat = 6147;
        glFormat = 6145;
        break;

      case 28:
        this.gl.loadTileMap(6152);
        glDataType = 6150;
        internalFormat = 6147;
        glFormat = 6145;
        break;

      case 29:
        this.gl.loadTileMap(6153);
        glDataType = 6150;
        internalFormat = 6147;
        glFormat = 6145;
        break;

      case 30:
        this.gl.loadTileMap(6154);
        glDataType = 6150;
        internalFormat = 6147;
        glFormat = 6145;
        break;

      case 31:
        this.gl.loadTileMap(6155);
        glDataType = 6150;
        internalFormat = 6146;
        glFormat = 6144;
        break;

      case 32:
        this.gl.loadTileMap(7178);
        glDataType = 7176;
        internalFormat = 7171;
        glFormat = 7169;
        break;

      case 33:
        this.gl.loadTileMap(7179);
        glDataType = 7176;
        internalFormat = 7171;
        glFormat = 7169;
        break;

      case 34:
        this.gl.loadTileMap(7180);
        glDataType = 7176;
        internalFormat = 7171;
        glFormat = 7169;
        break;

      case 35:
        this.gl.loadTileMap(7181);
        glDataType = 7176;
        internalFormat = 7171;
        glFormat = 7169;
        break;

      case 36:
        this.gl.loadTileMap(7182);
        glDataType = 7176;
        internalFormat = 7170;
        glFormat = 7168;
        break;

      case 37:
        this.gl.loadTileMap(8210);
        glDataType = 8209;
        internalFormat = 8206;
        glFormat = 8193;
        break;

      case 38:
        this.gl.loadTileMap(8211);
        glDataType = 8209;
        internalFormat = 8205;
        glFormat = 8192;
        break;

      default:
        this.gl.loadTileMap(4103);
        glDataType = 4102;
        internalFormat = 4099;
        glFormat = 4097;
    }
    // ResourceCache receives the table pair, and its reported slots replace internalFormat and
    // glFormat, so only glDataType keeps its table value.
    ResourceCache.selectSlots(internalFormat, glFormat);
    internalFormat = ResourceCache.getCurrentSlot();
    glFormat = ResourceCache.getSecondSlot();
  }

  public final int nextRandom()
  {
    // Draws from this instance's own Random.
    return Math.abs(this.random.nextInt());
  }

  public static int glDataType;
  private static int internalFormat;
  public static int glFormat;
  public static int formatCode;

  public static int drawCount;

  public static int vertexCount;

  public static int[] vertexBuffer;

  public static int[] indexBuffer;

  public static int bufferSize;

  public static int bufferOffset;

  public static int[] colorBuffer;

  public static int bufferIndex;

  public static int stride;

  public static int lengthUsed;

  public static int[] normalBuffer;

  public static int mode;

  public static int[] texCoords;

  public static int[] tangents;

  public static int[] weights;

  public static int flags;

  public static int[] boneIds;

  public static int[] frameIds;

  public static int[] frameTimes;

  public static int[] keyValues;

  public static int[] keyX;

  public static int[] keyY;

  public static boolean[] keyFlags;

  public static int keyCount;

  public static int[] keyData;

  public static int[] keyData2;

  public static int[] tempA;

  public static int[] tempB;

  public static int count;

  /**
   * Reads one key record into slot count of the parallel key arrays: three 16-bit fields, a flag,
   * then a second flag choosing the position source.
   */
  public final void readKey(int defaultX, int defaultY)
  {
    frameIds[count] = this.gl.readBits(16);
    frameTimes[count] = this.gl.readBits(16);
    keyValues[count] = this.gl.readBits(16);
    keyFlags[count] = this.gl.readFlag();
    // When set, the caller's defaults are stored but the two 16-bit position fields are still read
    // and dropped, so the stream stays aligned for the next record.
    if (this.gl.readFlag())
    {
      keyX[count] = defaultX;
      keyY[count] = defaultY;
      this.gl.readBits(16);
      this.gl.readBits(16);
    }
    else
    {
      keyX[count] = this.gl.readBits(16);
      keyY[count] = this.gl.readBits(16);
    }
    // The arrays must hold count + 1 entries; reset() returns count to 0.
    count += 1;
  }

  /**
   * Rewinds four counters; the arrays keep their contents and are overwritten as readKey refills
   * them.
   */
  public static void reset()
  {
    drawCount = 0;
    count = 0;
    bufferIndex = 0;
    mode = 0;
  }
}
