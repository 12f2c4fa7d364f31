package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Scene 0: loads the glyphs and the string table, then hands on to the sound prompt (16) on its
 * first update. update is overridden, so the base update never reads the null back layer.
 */
public final class IdleScene extends GameScreen {

    public IdleScene() {
    }

    public final void prepare() {
    }

    public final void paint(Graphics g) {
    }

    public final void load() {
        GameEngine.instance.loadResources();
        canvas.loadStrings(0);
    }

    public final void start() {
    }

    public final void update() {
        SceneManager.instance.setScene((short) 16);
    }
}
