/*
 * Base class for game screens: the canvas calls update once per frame and paint to draw, and
 * subclasses supply the hooks onEnter, onLoad, onReady and render. After beginTransition, update
 * runs one setup hook per frame in the order onEnter, onLoad, onReady while paint shows a loading
 * counter, and a fourth frame clears transitioning. reset runs the same three hooks at once when
 * no transition is active. Outside a transition, update advances the scroll layer, the HUD and the
 * objects array, shifting objects and Stage.startX together while scrolling. Input is read through
 * numbered actions that map onto canvas key codes.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class Screen {


    /**
     * First of the three setup hooks; update calls it in transition phase 0 and reset calls it
     * directly, in both cases before onLoad and onReady.
     */
    protected abstract void onEnter();

    /**
     * Draws the subclass's own content; paint calls it between the back and front object passes,
     * with the clip set to the full 128 by 128 area and no scroll translation.
     */
    protected abstract void render(Graphics g);

    protected abstract void onLoad();

    protected abstract void onReady();

    /**
     * While true, update steps through the load phases instead of running the scene, and paint
     * shows only the loading screen; beginTransition sets it and phase 3 of update clears it.
     */
    public boolean transitioning;
    private static final String LOAD_SUFFIX = "...";
    /**
     * Denominator of the loading counter; phases run 0 to 3, so paint shows 1/4 through 4/4.
     */
    private static final byte TOTAL_LOAD_PHASES = 4;
    private static final int TW = 128, TH = 128;
    /**
     * update rounds each frame's elapsed time down to a multiple of this, so frameTime is always a
     * multiple of 40 ms.
     */
    private static final short MS_PER_FRAME = 40;

    /**
     * Current load phase, 0 to 3; only beginTransition sets it back to 0, and it stays at 3 after
     * the transition ends.
     */
    private int phase;
    /**
     * Running total of the rounded frame times since the last reset.
     */
    public int elapsed;
    public int frameTime;
    public Stage2 scrollLayer;
    public Stage2 hud;
    /**
     * Indexed in parallel with the Stage arrays up to Stage.count, so it needs at least that many
     * slots; null entries are skipped.
     */
    public Enemy[] objects;
    public TextMenu menu;
    public Stage stage;
    public boolean active;
    public GameCanvas canvas;
    /**
     * -1 means no label; drawSoftKeys draws labels only when at least one of the two keys is set.
     */
    private int leftSoftKey;
    private int rightSoftKey;
    /**
     * Chooses which of key codes 27 and 29 belongs to actions 12 and 13; every Screen constructor
     * sets it to false, so once a screen exists, action 12 reads key 29 and action 13 reads key
     * 27.
     */
    private static boolean firstRun = true;

    public Screen() {
        transitioning = false;
        elapsed = 0;
        scrollLayer = null;
        hud = null;
        menu = null;
        active = true;
        leftSoftKey = -1;
        rightSoftKey = -1;
        // Taken from Game.canvas at construction, so that field must be set before any screen is
        // created.
        canvas = Game.canvas;
        firstRun = false;
    }

    public void onShow() {
    }

    public void onHide() {
    }

    public final void setSoftKeys(int left, int right) {
        leftSoftKey = left;
        rightSoftKey = right;
    }

    /**
     * Draws a 15-pixel bar at the bottom of the 128-pixel screen, starting at y 113, with two
     * one-pixel lines along its top, after the canvas's common painting. textY centres the font in
     * the bar: a 9-pixel font gives 113 + (15 - 9) / 2 = 116.
     */
    public void drawSoftKeys(Graphics g) {
        canvas.paintCommon(g);
        int barHeight = 15;
        int barY = 128 - barHeight;
        g.setColor(0x000000);
        g.fillRect(0, barY, 128, barHeight);
        g.setColor(0x426BAD);
        g.fillRect(0, barY, 128, 1);
        g.setColor(0xDCDCDC);
        g.fillRect(0, barY + 1, 128, 1);
        g.setColor(0xDCDCDC);
        int textY = barY + (barHeight - canvas.getFontHeight()) / 2;
        if (leftSoftKey != -1 || rightSoftKey != -1) {
            // Labels come from the canvas string table; the right key's label is drawn
            // left-aligned at x 0 and the left key's label right-aligned at x 128.
            String lblRight = canvas.getString(rightSoftKey);
            canvas.drawString(g, lblRight, 0, textY, Graphics.TOP | Graphics.LEFT);
            String lblLeft = canvas.getString(leftSoftKey);
            canvas.drawString(g, lblLeft, 128, textY, Graphics.TOP | Graphics.RIGHT);
        }
    }

    public void update() {
        // Integer division drops the remainder: 95 ms elapsed gives 40 * 2 = 80 ms, and anything
        // under 40 ms gives 0, so objects see a frame time of 0 on fast frames.
        frameTime = MS_PER_FRAME * (canvas.getElapsedTime() / MS_PER_FRAME);
        elapsed += frameTime;
        if (transitioning) {
            // loading is spread over several frames, one phase per frame
            switch (phase) {
                case 0:
                    onEnter();
                    phase++;
                    break;
                case 1:
                    onLoad();
                    phase++;
                    break;
                case 2:
                    onReady();
                    phase++;
                    break;
                // This fourth frame only ends the transition, so paint shows 4/4 for one frame
                // before the scene draws.
                case 3:
                    transitioning = false;
                    break;
            }
        } else if (scrollLayer.scroller != null) {
            scrollLayer.update();
            hud.update();
            if (!scrollLayer.paused) {
                // While the layer scrolls, every object and its stored start X move left by
                // Game.counter this frame; when not scrolling, delta is 0 and objects only update.
                int delta = (scrollLayer != null && scrollLayer.scrolling) ? Game.counter : 0;
                for (int i = 0; i < Stage.count; i++) {
                    if (objects[i] != null) {
                        objects[i].posX -= delta;
                        objects[i].update(frameTime);
                    }
                    // Shifted even when the object slot is null, so stored start positions stay in
                    // step with the scroll whether or not an object exists.
                    Stage.startX[i] -= delta;
                }
            }
        }
    }

    /**
     * Reports whether the keys behind an action are held down: 0 to 11 read a single key, 12 and
     * 13 depend on firstRun, 14 to 18 are true if any of several keys is down, and any other
     * number returns false. Keys are shared between actions; for example, key 17 counts for
     * actions 1, 14 and 16.
     */
    public final boolean isActionHeld(int action) {
        switch (action) {
            case 0:
                return canvas.isKeyDown((byte) 16);
            case 1:
                return canvas.isKeyDown((byte) 17);
            case 2:
                return canvas.isKeyDown((byte) 18);
            case 3:
                return canvas.isKeyDown((byte) 19);
            case 4:
                return canvas.isKeyDown((byte) 20);
            case 5:
                return canvas.isKeyDown((byte) 21);
            case 6:
                return canvas.isKeyDown((byte) 22);
            case 7:
                return canvas.isKeyDown((byte) 23);
            case 8:
                return canvas.isKeyDown((byte) 24);
            case 9:
                return canvas.isKeyDown((byte) 25);
            case 10:
                return canvas.isKeyDown((byte) 10);
            case 11:
                return canvas.isKeyDown((byte) 3);
            case 12:
                if (firstRun) {
                    return canvas.isKeyDown((byte) 27);
                } else {
                    return canvas.isKeyDown((byte) 29);
                }
            case 13:
                if (!firstRun) {
                    return canvas.isKeyDown((byte) 27);
                } else {
                    return canvas.isKeyDown((byte) 29);
                }
            case 14:
                return canvas.isKeyDown((byte) 1)
                        || canvas.isKeyDown((byte) 30)
                        || canvas.isKeyDown((byte) 17)
                        || canvas.isKeyDown((byte) 18)
                        || canvas.isKeyDown((byte) 19);
            case 15:
                return canvas.isKeyDown((byte) 6)
                        || canvas.isKeyDown((byte) 31)
                        || canvas.isKeyDown((byte) 23)
                        || canvas.isKeyDown((byte) 24)
                        || canvas.isKeyDown((byte) 25);
            case 16:
                return canvas.isKeyDown((byte) 2)
                        || canvas.isKeyDown((byte) 32)
                        || canvas.isKeyDown((byte) 17)
                        || canvas.isKeyDown((byte) 20)
                        || canvas.isKeyDown((byte) 23);
            case 17:
                return canvas.isKeyDown((byte) 5)
                        || canvas.isKeyDown((byte) 33)
                        || canvas.isKeyDown((byte) 19)
                        || canvas.isKeyDown((byte) 22)
                        || canvas.isKeyDown((byte) 25);
            case 18:
                return canvas.isKeyDown((byte) 8)
                        || canvas.isKeyDown((byte) 34)
                        || canvas.isKeyDown((byte) 21);
            default:
                return false;
        }
    }

    /**
     * Same mapping as isActionHeld, but using the canvas's pressed state, plus an extra action 19
     * for key 4 or 15; action 19 has no held form and returns false there.
     */
    public final boolean isActionPressed(int action) {
        switch (action) {
            case 0:
                return canvas.isKeyPressed((byte) 16);
            case 1:
                return canvas.isKeyPressed((byte) 17);
            case 2:
                return canvas.isKeyPressed((byte) 18);
            case 3:
                return canvas.isKeyPressed((byte) 19);
            case 4:
                return canvas.isKeyPressed((byte) 20);
            case 5:
                return canvas.isKeyPressed((byte) 21);
            case 6:
                return canvas.isKeyPressed((byte) 22);
            case 7:
                return canvas.isKeyPressed((byte) 23);
            case 8:
                return canvas.isKeyPressed((byte) 24);
            case 9:
                return canvas.isKeyPressed((byte) 25);
            case 10:
                return canvas.isKeyPressed((byte) 10);
            case 11:
                return canvas.isKeyPressed((byte) 3);
            case 12:
                if (firstRun) {
                    return canvas.isKeyPressed((byte) 27);
                } else {
                    return canvas.isKeyPressed((byte) 29);
                }
            case 13:
                if (!firstRun) {
                    return canvas.isKeyPressed((byte) 27);
                } else {
                    return canvas.isKeyPressed((byte) 29);
                }
            case 14:
                return canvas.isKeyPressed((byte) 1)
                        || canvas.isKeyPressed((byte) 30)
                        || canvas.isKeyPressed((byte) 17)
                        || canvas.isKeyPressed((byte) 18)
                        || canvas.isKeyPressed((byte) 19);
            case 15:
                return canvas.isKeyPressed((byte) 6)
                        || canvas.isKeyPressed((byte) 31)
                        || canvas.isKeyPressed((byte) 23)
                        || canvas.isKeyPressed((byte) 24)
                        || canvas.isKeyPressed((byte) 25);
            case 16:
                return canvas.isKeyPressed((byte) 2)
                        || canvas.isKeyPressed((byte) 32)
                        || canvas.isKeyPressed((byte) 17)
                        || canvas.isKeyPressed((byte) 20)
                        || canvas.isKeyPressed((byte) 23);
            case 17:
                return canvas.isKeyPressed((byte) 5)
                        || canvas.isKeyPressed((byte) 33)
                        || canvas.isKeyPressed((byte) 19)
                        || canvas.isKeyPressed((byte) 22)
                        || canvas.isKeyPressed((byte) 25);
            case 18:
                return canvas.isKeyPressed((byte) 8)
                        || canvas.isKeyPressed((byte) 34)
                        || canvas.isKeyPressed((byte) 21);
            case 19:
                return canvas.isKeyPressed((byte) 4)
                        || canvas.isKeyPressed((byte) 15);
            default:
                return false;
        }
    }

    /**
     * Restarts loading from phase 0; the hooks then run over the next three update calls rather
     * than here.
     */
    public final void beginTransition() {
        transitioning = true;
        phase = 0;
    }

    /**
     * Zeroes elapsed and, when no transition is active, runs all three setup hooks in one call;
     * during a transition it leaves them to update so they do not run twice.
     */
    public final void reset() {
        elapsed = 0;
        if (!transitioning) {
            onEnter();
            onLoad();
            onReady();
        }
    }

    /**
     * Releases the scroll layer, HUD and menu before rerunning the setup hooks, so those hooks
     * start with all three fields null.
     */
    public final void restart() {
        dispose();
        reset();
    }

    public void paint(Graphics g) {
        if (transitioning) {
            g.setColor(0x000000);
            g.fillRect(0, 0, TW, TH);
            g.setColor(0xDCDCDC);
            // Loading screen: string 188 plus the suffix, drawn at the screen centre, with the
            // phase counter one font height below it.
            canvas.drawString(g, new StringBuffer().append(canvas.getString(188)).append(LOAD_SUFFIX).toString(),
                    TW / 2, TH / 2, Graphics.TOP);
            canvas.drawString(g, new StringBuffer().append(phase + 1).append("/").append(TOTAL_LOAD_PHASES).toString(),
                    TW / 2, TH / 2 + canvas.getFontHeight(), Graphics.TOP);
        } else {
            if (scrollLayer != null) {
                scrollLayer.render(g);
            }
            // Objects are drawn inside the scroll layer's viewport, clipped to it and shifted down
            // by scrollY; the translation is undone afterwards so render and the HUD use screen
            // coordinates.
            if (scrollLayer != null) {
                canvas.setClip(g, 0, scrollLayer.scrollY, scrollLayer.viewWidth, scrollLayer.viewHeight);
                g.translate(0, scrollLayer.scrollY);
            }
            for (int i = 0; i < Stage.count; i++) {
                if (objects[i] != null && objects[i].visible && !objects[i].inFront) {
                    objects[i].draw(g);
                }
            }
            if (scrollLayer != null) {
                g.translate(0, -scrollLayer.scrollY);
            }
            // Restores the full-screen clip before render, so subclass drawing is not confined to
            // the viewport.
            canvas.setClip(g, 0, 0, TW, TH);
            render(g);
            if (scrollLayer != null) {
                canvas.setClip(g, 0, scrollLayer.scrollY, scrollLayer.viewWidth, scrollLayer.viewHeight);
                g.translate(0, scrollLayer.scrollY);
            }
            // The second pass draws only objects flagged inFront, so they cover whatever render
            // drew.
            for (int i = 0; i < Stage.count; i++) {
                if (objects[i] != null && objects[i].visible && objects[i].inFront) {
                    objects[i].draw(g);
                }
            }
            if (scrollLayer != null) {
                g.translate(0, -scrollLayer.scrollY);
            }
            canvas.setClip(g, 0, 0, TW, TH);
            if (hud != null) {
                hud.render(g);
            }
            if (menu != null) {
                menu.render(g);
            }
            // The soft-key bar is drawn last, so it stays over the scene, the HUD and the menu.
            drawSoftKeys(g);
        }
    }

    /**
     * Each part is reset, or has its icon cleared, before its reference is dropped; fields that
     * are already null are skipped, so a second call does nothing.
     */
    public final void dispose() {
        if (scrollLayer != null) {
            scrollLayer.reset();
            scrollLayer = null;
        }
        if (hud != null) {
            hud.reset();
            hud = null;
        }
        if (menu != null) {
            menu.clearIcon();
            menu = null;
        }
    }
}
