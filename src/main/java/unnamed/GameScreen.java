/*
 * Base class for screens that are driven by update() each frame and drawn by paintFrame().
 * startTransition() spreads prepare(), load() and start() over successive update() calls and shows
 * a progress screen meanwhile; enter() runs all three at once when no transition is pending.
 * Outside a transition, update() advances both layers and every unit, and shifts units and
 * PixelFormat.keyX by GameEngine.status while the back layer scrolls. paintFrame() draws in this
 * order: back layer, units not on top, the subclass paint(), units on top, front layer, dialog and
 * soft-key bar. isEnabled() and isAvailable() map logical key numbers onto canvas key codes.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Base class for a game screen: staged loading, background and foreground
 * layers, units, an optional dialog and the soft-key bar.
 */
public abstract class GameScreen {
    /**
     * Read from GameEngine.screen when the constructor runs, so that field must already hold the
     * canvas before any screen is built.
     */
    public GameScreen2 canvas;
    public boolean inTransition = false;
    /**
     * Stage counter for a pending transition: 0 runs prepare(), 1 runs load(), 2 runs start(), and
     * 3 clears inTransition.
     */
    public int transitionStep;
    /**
     * Running total of frameDelta, reset to zero by enter().
     */
    public int elapsed = 0;
    /**
     * Canvas frame delta rounded down to a multiple of 40: a delta of 95 gives 80, and a delta of
     * 39 gives 0.
     */
    public int frameDelta;
    public ActionMap backLayer = null;
    public ActionMap frontLayer = null;
    /**
     * Indexed from 0 to PixelFormat.count - 1, so it must be at least that long; null slots are
     * skipped by update() and paintFrame().
     */
    public Panel[] units;
    public Dialog dialog = null;
    public PixelFormat world;
    public boolean active = true;
    /**
     * -1 means no label; labels are drawn only when at least one soft key is set.
     */
    private int softKeyLeft = -1;
    private int softKeyRight = -1;
    /**
     * Shared by all screens and cleared by every constructor, so it is false once any instance
     * exists; it decides which of codes 27 and 29 keys 12 and 13 read.
     */
    private static boolean firstRun = true;

    public void onPause() {
    }

    public void onResume() {
    }

    protected abstract void prepare();

    protected abstract void paint(Graphics g);

    protected abstract void load();

    protected abstract void start();

    public GameScreen() {
        this.canvas = GameEngine.screen;
        firstRun = false;
    }

    /**
     * Note the parameter order: right comes before left.
     */
    public final void setSoftKeys(int right, int left) {
        softKeyRight = right;
        softKeyLeft = left;
    }

    /**
     * The bar fills the bottom 15 rows of the 176x220 screen (205 + 15 = 220), with two one-pixel
     * lines on top. Text is centred vertically: a font height of 11 gives ty = 205 + 2 = 207.
     */
    public void paintSoftKeys(Graphics g) {
        canvas.setClipToScreen(g);
        int barY = 205;
        g.setColor(0);
        g.fillRect(0, barY, 176, 15);
        g.setColor(4352941);
        g.fillRect(0, barY, 176, 1);
        g.setColor(14474460);
        g.fillRect(0, barY + 1, 176, 1);
        g.setColor(14474460);
        int ty = barY + (15 - canvas.getFontHeight()) / 2;
        if ((softKeyLeft != -1) || (softKeyRight != -1)) {
            canvas.drawText(g, canvas.getString(softKeyLeft), 0, ty, Graphics.TOP | Graphics.LEFT);
            canvas.drawText(g, canvas.getString(softKeyRight), 176, ty, Graphics.TOP | Graphics.RIGHT);
        }
    }

    public void update() {
        frameDelta = 40 * (this.canvas.getFrameDelta() / 40);
        this.elapsed += frameDelta;
        // Each call runs only one stage and returns, so the progress screen is painted between
        // stages. The call that clears the flag does no layer or unit work that frame.
        if (inTransition) {
            switch (transitionStep) {
                case 0:
                    prepare();
                    transitionStep++;
                    return;
                case 1:
                    load();
                    transitionStep++;
                    return;
                case 2:
                    start();
                    transitionStep++;
                    return;
                case 3:
                    inTransition = false;
            }
        } else {
            // Outside a transition backLayer and frontLayer must be set; layers and units advance
            // only while the back layer holds data.
            if (backLayer.data != null) {
                this.backLayer.update();
                this.frontLayer.update();
                // A frozen back layer stops all unit movement and unit updates, but the layers
                // themselves still update.
                if (!this.backLayer.frozen) {
                    boolean useScroll = (backLayer != null) && (backLayer.scrolled);

                    // Calculate scroll offset if needed
                    int scrollOffset = 0;
                    if (useScroll) {
                        // The scroll amount is subtracted from each unit before its update. With a
                        // status of 3, a unit at posX 100 moves to 97.
                        scrollOffset = GameEngine.status;
                    }

                    for (int i = 0; i < PixelFormat.count; i++) {
                        if (this.units[i] != null) {
                            this.units[i].posX -= scrollOffset;
                            this.units[i].update(this.frameDelta);
                        }

                        // Shifted even when the unit slot is null, so keyX tracks the scroll for
                        // every index.
                        PixelFormat.keyX[i] -= scrollOffset;
                    }

                }
            }
        }
    }

    /**
     * Reads isKeyDown. Keys 0 to 9 map to codes 16 to 25, key 10 to code 10 and key 11 to code 3.
     * Keys 14 to 18 are true when any of several codes is down; key 14, for example, checks codes
     * 1, 30, 17, 18 and 19. Unknown keys return false.
     */
    public final boolean isEnabled(int key) {
        switch (key) {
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
                // Because firstRun is false once an instance exists, key 12 reads code 29 and key
                // 13 reads code 27 here.
                if (firstRun) {
                    return canvas.isKeyDown((byte) 27);
                }
                return canvas.isKeyDown((byte) 29);
            case 13:
                if (!firstRun) {
                    return canvas.isKeyDown((byte) 27);
                }
                return canvas.isKeyDown((byte) 29);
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
        }
        return false;
    }

    /**
     * Same mapping as isEnabled() but uses isKeyHeld, and it adds key 19, which is true for code 4
     * or code 15.
     */
    public final boolean isAvailable(int key) {
        switch (key) {
            case 0:
                return canvas.isKeyHeld((byte) 16);
            case 1:
                return canvas.isKeyHeld((byte) 17);
            case 2:
                return canvas.isKeyHeld((byte) 18);
            case 3:
                return canvas.isKeyHeld((byte) 19);
            case 4:
                return canvas.isKeyHeld((byte) 20);
            case 5:
                return canvas.isKeyHeld((byte) 21);
            case 6:
                return canvas.isKeyHeld((byte) 22);
            case 7:
                return canvas.isKeyHeld((byte) 23);
            case 8:
                return canvas.isKeyHeld((byte) 24);
            case 9:
                return canvas.isKeyHeld((byte) 25);
            case 10:
                return canvas.isKeyHeld((byte) 10);
            case 11:
                return canvas.isKeyHeld((byte) 3);
            case 12:
                if (firstRun) {
                    return canvas.isKeyHeld((byte) 27);
                } else {
                    return canvas.isKeyHeld((byte) 29);
                }
            case 13:
                if (!firstRun) {
                    return canvas.isKeyHeld((byte) 27);
                }
                // The key == 13 test always holds in this case, so when firstRun is true the
                // method returns the state of code 29.
                if (key == 13) {
                    return canvas.isKeyHeld((byte) 29);
                }
            case 14:
                return canvas.isKeyHeld((byte) 1)
                        || canvas.isKeyHeld((byte) 30)
                        || canvas.isKeyHeld((byte) 17)
                        || canvas.isKeyHeld((byte) 18)
                        || canvas.isKeyHeld((byte) 19);
            case 15:
                return canvas.isKeyHeld((byte) 6)
                        || canvas.isKeyHeld((byte) 31)
                        || canvas.isKeyHeld((byte) 23)
                        || canvas.isKeyHeld((byte) 24)
                        || canvas.isKeyHeld((byte) 25);
            case 16:
                return canvas.isKeyHeld((byte) 2)
                        || canvas.isKeyHeld((byte) 32)
                        || canvas.isKeyHeld((byte) 17)
                        || canvas.isKeyHeld((byte) 20)
                        || canvas.isKeyHeld((byte) 23);
            case 17:
                return canvas.isKeyHeld((byte) 5)
                        || canvas.isKeyHeld((byte) 33)
                        || canvas.isKeyHeld((byte) 19)
                        || canvas.isKeyHeld((byte) 22)
                        || canvas.isKeyHeld((byte) 25);
            case 18:
                return canvas.isKeyHeld((byte) 8)
                        || canvas.isKeyHeld((byte) 34)
                        || canvas.isKeyHeld((byte) 21);
            case 19:
                return canvas.isKeyHeld((byte) 4)
                        || canvas.isKeyHeld((byte) 15);
        }

        return false;
    }

    /**
     * Covers codes 16 to 25, 10, 3, 15 and 4 only; taps on codes 27, 29 or the alternates used by
     * keys 14 to 18 are not counted.
     */
    public final boolean anyKeyTapped() {
        return canvas.isKeyTapped((byte) 16)
                || canvas.isKeyTapped((byte) 17)
                || canvas.isKeyTapped((byte) 18)
                || canvas.isKeyTapped((byte) 19)
                || canvas.isKeyTapped((byte) 20)
                || canvas.isKeyTapped((byte) 21)
                || canvas.isKeyTapped((byte) 22)
                || canvas.isKeyTapped((byte) 23)
                || canvas.isKeyTapped((byte) 24)
                || canvas.isKeyTapped((byte) 25)
                || canvas.isKeyTapped((byte) 10)
                || canvas.isKeyTapped((byte) 3)
                || canvas.isKeyTapped((byte) 15)
                || canvas.isKeyTapped((byte) 4);
    }

    /**
     * After this call, the next four update() calls run the stages one by one, and paintFrame()
     * shows progress until they finish.
     */
    public final void startTransition() {
        inTransition = true;
        transitionStep = 0;
    }

    /**
     * During a transition this only resets elapsed, and update() runs the stages instead.
     */
    public final void enter() {
        elapsed = 0;
        if (!inTransition) {
            prepare();
            load();
            start();
        }
    }

    /**
     * The layers and dialog are dropped first, so prepare(), load() or start() must create them
     * again before the next non-transition update().
     */
    public final void refresh() {
        releaseLayers();
        enter();
    }

    public void onAnswer() {
    }

    // Thin helpers over the canvas for the screens' text and lifecycle.
    public static String getString(int id) {
        return GameEngine.screen.getString(id);
    }

    public static int getStringWidth(String text) {
        return GameEngine.screen.measureText(text);
    }

    public static int getStringHeight(String text) {
        return GameEngine.screen.getStringHeight(text);
    }

    public static int getFontHeight() {
        return GameEngine.screen.getFontHeight();
    }

    public static void drawText(Graphics g, String text, int x, int y, int anchor) {
        GameEngine.screen.drawText(g, text, x, y, anchor);
    }

    public static void notifyState(int state) {
        GameEngine.screen.notifyState(state);
    }

    public static void stopLoader() {
        GameEngine.screen.stopLoader();
    }

    /**
     * During a transition the progress text shows transitionStep + 1 out of 4. Steps 0 to 3 show
     * 1/4 to 4/4.
     */
    public void paintFrame(Graphics g) {
        if (inTransition) {
            g.setColor(0);
            // Covers the whole 176x220 screen and centres the text on x = 88 from y = 110, with
            // the step count one font height below.
            g.fillRect(0, 0, 176, 220);
            g.setColor(14474460);
            String loadText = canvas.getString(188);
            canvas.drawText(g, loadText + "...", 88, 110, Graphics.TOP);
            canvas.drawText(g, (transitionStep + 1) + "/" + 4, 88, 110 + canvas.getFontHeight(), Graphics.TOP);
        } else {
            if (this.backLayer != null) {
                this.backLayer.paint(g);
            }

            // Units use coordinates relative to the back layer: the clip is limited to the layer's
            // rectangle and the origin is moved down by its top, then moved back after the pass.
            if (backLayer != null) {
                canvas.setClipRect(g, 0, backLayer.top, backLayer.width, backLayer.height);
                g.translate(0, backLayer.top);
            }

            for (int i = 0; i < PixelFormat.count; i++) {
                if (units[i] == null || !units[i].visible || units[i].onTop) {
                    continue;
                }
                units[i].paint(g);
            }

            if (backLayer != null) {
                g.translate(0, -backLayer.top);
            }

            // The clip is reset to the full screen so that the subclass paint() can draw anywhere,
            // between the two unit passes.
            canvas.setClipRect(g, 0, 0, 176, 220);
            paint(g);

            if (backLayer != null) {
                canvas.setClipRect(g, 0, backLayer.top, backLayer.width, backLayer.height);
                g.translate(0, backLayer.top);
            }

            // The second pass draws the onTop units after paint(), so they appear above the
            // subclass drawing but below the front layer and dialog.
            for (int i = 0; i < PixelFormat.count; i++) {
                if (units[i] == null || !units[i].visible || !units[i].onTop) {
                    continue;
                }
                units[i].paint(g);
            }
            if (backLayer != null) {
                g.translate(0, -backLayer.top);
            }

            canvas.setClipRect(g, 0, 0, 176, 220);

            if (frontLayer != null) {
                frontLayer.paint(g);
            }

            if (dialog != null) {
                dialog.paint(g);
            }

            paintSoftKeys(g);
        }
    }

    /**
     * Each field is set to null after it is released, so a second call does nothing.
     */
    public final void releaseLayers() {
        if (backLayer != null) {
            backLayer.release();
            backLayer = null;
        }
        if (frontLayer != null) {
            frontLayer.release();
            frontLayer = null;
        }
        if (dialog != null) {
            dialog.close();
            dialog = null;
        }
    }
}
