package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * An animated object of a level: a player or a map object. The screen updates and draws the
 * objects of GameScreen.units; the flags say how.
 */
public class Panel extends AnimatedSprite {

    /** Drawn by the screen only while set. */
    public boolean visible;

    /** Drawn above the screen's own paint output instead of below it. */
    public boolean onTop;

    /** The slot holds a live object. */
    public boolean inUse;

    /** The object was inside the view at the last check. */
    public boolean onScreen;

    /** A finite animation starts again when it has played out. */
    public boolean looping;

    /** The time step of the last update. */
    public int elapsed;

    /**
     * Takes its frames from the font of cache slot sheetSlot and starts animation frame.
     */
    public final void init(int sheetSlot, int frame) {
        tileSet = ResourceCache.fonts[sheetSlot];
        setFrame(frame);
    }

    /**
     * Shows the object in its starting state.
     */
    public final void reset() {
        visible = true;
        onScreen = false;
    }

    public void update(int ms) {
        elapsed = ms;
        if (!advance(ms) && looping) {
            setFrame(frameIndex);
        }
    }

    public final void paint(Graphics g) {
        draw(g);
    }
}
