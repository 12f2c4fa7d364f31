/*
 * Connects the MIDlet screen lifecycle to GameEngine and takes map data callbacks that fill static
 * PixelFormat arrays. handleState maps state codes to engine pause, resume and release calls
 * before passing the state on; update and render forward every frame. The map callbacks depend on
 * order: onMapBegin resets the write cursors, onMapSize and onTileStart allocate arrays, then
 * onTilePlaced and onTileSet write into them, several also reading values from the gl bit reader.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public final class StageEngine extends GameScreen2 {


    public StageEngine(MIDlet m) {
        super(m);
    }

    /**
     * Engine calls run first; every state, listed or not, then reaches the GameScreen2 handler.
     */
    public final void handleState(int state) {
        if(state == 0) {
            useSlowFrames();
            useFastFrames();
        } else if(state == 1) {
            GameEngine.instance.pauseSound();
            GameEngine.instance.pause();
        } else if(state == 2) {
            GameEngine.instance.resume();
        } else if(state == 5) {
            // Unlike state 1, state 5 resumes the engine while keeping sound paused.
            GameEngine.instance.pauseSound();
            GameEngine.instance.resume();
        } else if(state == 3) {
            // Sound is stopped before the engine is released.
            GameEngine.instance.stopSound();
            GameEngine.release();
        }

        super.handleState(state);
    }

    /**
     * Key buffers are swapped before the engine update of each tick.
     */
    public final void update() {
        swapKeyBuffers();
        GameEngine.instance.update();
    }

    public final void render(Graphics g) {
        GameEngine.paint(g);
    }

    /**
     * Reads two 16-bit header values, then zeroes the cursors that onTileSet advances: flags for
     * key 14, keyCount for key 12, bufferIndex for key 15, and count as the slot used by keys
     * 2-11.
     */
    public final void onMapBegin() {
        PixelFormat options = GameEngine.pixelFormat;
        PixelFormat.bufferSize = options.gl.readBits(16);
        PixelFormat.bufferOffset = options.gl.readBits(16);

        PixelFormat.flags = 0;
        PixelFormat.count = 0;
        PixelFormat.keyCount = 0;
        PixelFormat.bufferIndex = 0;
    }

    /**
     * width is the row length and height the row count; tiles are stored row-major.
     */
    public final void onMapSize(int width, int height) {
        PixelFormat.lengthUsed = width;
        PixelFormat.stride = height;
        PixelFormat.normalBuffer = new int[PixelFormat.stride * PixelFormat.lengthUsed];
    }

    public final void onTilePlaced(int x, int y, int tile) {
        // With width 10, tile (3, 2) lands at 2 * 10 + 3 = 23.
        PixelFormat.normalBuffer[y * PixelFormat.lengthUsed + x] = tile;
    }

    /**
     * Allocates the arrays that later onTileSet calls for the same key fill; keys 2 to 11 share
     * one set of arrays, so a second start among them replaces the earlier arrays.
     */
    public final void onTileStart(int key, int size) {
        switch(key) {
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
                PixelFormat.boneIds = new int[size];
                PixelFormat.frameIds = new int[size];
                PixelFormat.frameTimes = new int[size];
                PixelFormat.keyValues = new int[size];
                PixelFormat.keyFlags = new boolean[size];
                PixelFormat.keyX = new int[size];
                PixelFormat.keyY = new int[size];
                break;
            default:
                break;

            case 12:
                PixelFormat.keyData = new int[size];
                PixelFormat.keyData2 = new int[size];
                PixelFormat.tempA = new int[size];
                PixelFormat.tempB = new int[size];
                break;

            case 14:
                // mode keeps key 14's declared size.
                PixelFormat.mode = size;
                PixelFormat.texCoords = new int[size];
                PixelFormat.tangents = new int[size];
                PixelFormat.weights = new int[size];
                break;

            case 15:
                PixelFormat.colorBuffer = new int[size];
                break;
        }
    }

    /**
     * Stores one record for key, reading extra fields from the bit reader for most keys; tileX and
     * tileY are passed on as frame and group. Keys 2-11 read an id whose width depends on the key:
     * 4 bits for 2, 4, 6, 9, 10; 5 bits for 5, 7, 8; 6 bits for 3 and 11.
     */
    public final void onTileSet(int key, int tileX, int tileY) {
        PixelFormat options = GameEngine.pixelFormat;

        int frame = tileX;
        int group = tileY;
        PixelFormat options2 = options;
        switch(key) {
            case 15:
                PixelFormat.colorBuffer[PixelFormat.bufferIndex] = frame;
                PixelFormat.bufferIndex++;
                break;

            case 12:
                PixelFormat.keyData[PixelFormat.keyCount] = frame;
                PixelFormat.keyData2[PixelFormat.keyCount] = group;
                // Both 16-bit values are multiplied by 18 before storing.
                PixelFormat.tempA[PixelFormat.keyCount] = options2.gl.readBits(16) * 18;
                PixelFormat.tempB[PixelFormat.keyCount] = options2.gl.readBits(16) * 18;
                PixelFormat.keyCount++;
                break;

            case 2:
                PixelFormat.boneIds[PixelFormat.count] = options2.gl.readBits(4);
                // count is not advanced in this method.
                options2.readKey(frame, group);
                break;

            case 6:
                PixelFormat.boneIds[PixelFormat.count] = options2.gl.readBits(4);
                options2.readKey(frame, group);
                break;

            case 8:
                PixelFormat.boneIds[PixelFormat.count] = options2.gl.readBits(5);
                options2.readKey(frame, group);
                break;

            case 10:
                PixelFormat.boneIds[PixelFormat.count] = options2.gl.readBits(4);
                options2.readKey(frame, group);
                break;

            case 3:
                PixelFormat.boneIds[PixelFormat.count] = options2.gl.readBits(6);
                options2.readKey(frame, group);
                break;

            case 9:
                PixelFormat.boneIds[PixelFormat.count] = options2.gl.readBits(4);
                options2.readKey(frame, group);
                break;

            case 11:
                PixelFormat.boneIds[PixelFormat.count] = options2.gl.readBits(6);
                options2.readKey(frame, group);
                break;

            case 5:
                PixelFormat.boneIds[PixelFormat.count] = options2.gl.readBits(5);
                options2.readKey(frame, group);
                break;

            case 7:
                PixelFormat.boneIds[PixelFormat.count] = options2.gl.readBits(5);
                options2.readKey(frame, group);
                break;

            default:
                break;

            case 13:
                PixelFormat.vertexCount = options2.gl.readBits(16);
                break;

            case 4:
                PixelFormat.boneIds[PixelFormat.count] = options2.gl.readBits(4);
                options2.readKey(frame, group);
                break;

            case 14:
                PixelFormat.texCoords[PixelFormat.flags] = options2.gl.readBits(4);
                PixelFormat.tangents[PixelFormat.flags] = frame;
                PixelFormat.weights[PixelFormat.flags] = group;
                PixelFormat.flags++;
                break;

            case 16:
                // For key 16 a count is read; when positive, the first string index is read and
                // each later index is one more than the one before.
                if((PixelFormat.drawCount = options2.gl.readBits(16)) > 0) {
                    PixelFormat.vertexBuffer = new int[PixelFormat.drawCount];
                    PixelFormat.indexBuffer = new int[PixelFormat.drawCount];
                    PixelFormat.indexBuffer[0] = options2.gl.readBits(16);
                    // Each entry parses the first two characters of the string at its index.
                    PixelFormat.vertexBuffer[0] = GameScreen2.parseInt(options2.gl.getString(PixelFormat.indexBuffer[0]).substring(0, 2));

                    for(int i = 1; i < PixelFormat.drawCount; i++) {
                        PixelFormat.vertexBuffer[i] = PixelFormat.vertexBuffer[i - 1] + 1;
                        PixelFormat.indexBuffer[i] = PixelFormat.indexBuffer[i - 1] + 1;
                        PixelFormat.vertexBuffer[i] = GameScreen2.parseInt(options2.gl.getString(PixelFormat.indexBuffer[i]).substring(0, 2));
                    }
                } else
                    options2.gl.readBits(16);

                break;
        }
    }

    public final void onRecordLoaded(int kind, byte[] data) {
        GameEngine.readRecord(kind, data);
    }
}
