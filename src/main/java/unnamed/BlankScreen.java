package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * update is overridden to do nothing, so the base update never reads the null scroll layer.
 */
public final class BlankScreen extends Screen {

    public BlankScreen() {
    }

    public final void onEnter() {
    }

    public final void render(Graphics g) {
    }

    public final void onLoad() {
    }

    public final void onReady() {
    }

    public final void update() {
    }
}
