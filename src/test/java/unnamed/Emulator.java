package unnamed;

import org.microemu.app.Headless;

/**
 * Test helper: starts the MIDlet once per test JVM in MicroEmulator's headless host, with the
 * game's classes on the system class loader so a test sees the same statics, and presses keys
 * through the canvas as the host does.
 */
final class Emulator {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    static GameScreen2 canvas;

    static synchronized void start() throws Exception {
        if (canvas != null) {
            return;
        }
        System.setProperty("java.awt.headless", "true");
        Headless.main(new String[] {"--appclassloader", "system", "--rms", "memory", "main.TheInfectedMIDlet"});
        waitFor("canvas", new Condition() {
            public boolean holds() {
                return GameEngine.screen != null;
            }
        });
        canvas = GameEngine.screen;
    }

    interface Condition {
        boolean holds();
    }

    static void waitFor(String what, Condition condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    /** Waits until the scene manager runs the given menu page or scene. */
    static void waitForScene(final Class type) throws InterruptedException {
        waitFor(type.getName(), new Condition() {
            public boolean holds() {
                return type.isInstance(SceneManager.scene) && !SceneManager.scene.inTransition;
            }
        });
    }

    /** Runs frames until the game has read a press and a release of the key. */
    static void press(int keyCode) throws InterruptedException {
        canvas.keyPressed(keyCode);
        frames(3);
        canvas.keyReleased(keyCode);
        frames(3);
    }

    /** The page a ContentScreen shows (its private screenId), -1 for another scene. */
    static int page() throws Exception {
        if (!(SceneManager.scene instanceof ContentScreen)) {
            return -1;
        }
        java.lang.reflect.Field field = ContentScreen.class.getDeclaredField("screenId");
        field.setAccessible(true);
        return field.getInt(SceneManager.scene);
    }

    static void waitForPage(final int page) throws InterruptedException {
        waitFor("page " + page, new Condition() {
            public boolean holds() {
                try {
                    return page() == page;
                } catch (Exception ex) {
                    return false;
                }
            }
        });
    }

    /** Starts the game, answering its sound prompt with no, or finds it on the main menu. */
    static void toMainMenu() throws Exception {
        toMainMenu(false);
    }

    /** The same, answering the sound prompt with yes or no when it starts the game. */
    static void toMainMenu(boolean sound) throws Exception {
        if (canvas == null) {
            start();
            waitForPage(16);
            press(sound ? SOFT_LEFT : SOFT_RIGHT);
        }
        waitForPage(3);
    }

    /** Moves down the list, then selects. */
    static void choose(int downs) throws InterruptedException {
        for (int i = 0; i < downs; i++) {
            press(DOWN);
        }
        press(SELECT);
    }

    /** Goes back (the right soft key) through the given pages. */
    static void back(int... pages) throws InterruptedException {
        for (int i = 0; i < pages.length; i++) {
            press(SOFT_RIGHT);
            waitForPage(pages[i]);
        }
    }

    static boolean flag(Object owner, String name) {
        try {
            java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.getBoolean(owner);
        } catch (Exception ex) {
            throw new AssertionError(ex);
        }
    }

    static void frames(int count) throws InterruptedException {
        Thread.sleep(count * 60L);
    }
}
