/*
 * Holds the program's shared static state and hands the game loop to the current scene. The
 * constructor must run first: it publishes instance, builds storage and the data objects, sets
 * difficulty 1 and sets firstRun. update creates the SceneManager on its first unpaused call and
 * updates SceneManager.scene after that, while paint, pause and resume reach the scene only once
 * both exist. Sound goes through one player guarded by the soundLoaded and soundPaused flags, and
 * readRecord keeps the storage result so that takeResult can read it once.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class GameEngine {

    public static GameEngine instance = null;

    public static GameScreen2 screen;

    private static SceneManager sceneManager;

    public static PixelFormat pixelFormat;

    public static int status;

    public static int difficulty;

    /**
     * Set to 1 by the constructor and to 0 by loadResources.
     */
    public static int loadState;

    private Sprite[] glyphs;

    /**
     * While this is true, update does nothing at all.
     */
    private boolean paused;

    public static boolean firstRun;

    public static RecordStorage storage;

    /**
     * A value of -1 means no result is waiting to be taken.
     */
    private static int lastResult;

    /**
     * Last id passed to startSound, recorded even when no new player is built; switchSound
     * compares against it.
     */
    private static int currentSound;

    private static boolean soundLoaded;

    private static boolean soundPaused;

    private Player player;

    public GameEngine(GameScreen2 gameScreen) {
        screen = gameScreen;
        instance = this;
        storage = new RecordStorage(screen);
        new GameData();
        new ResourceCache();
        pixelFormat = new PixelFormat();
        loadState = 1;
        // Starts on difficulty 1, the middle of the three.
        setDifficulty(1);
        this.paused = false;
        firstRun = true;
        lastResult = -1;
        soundLoaded = false;
    }

    public final void update() {
        if (this.paused) {
            return;
        }
        // The first unpaused update only creates the SceneManager; scenes are updated from the
        // next call on.
        if (sceneManager == null) {
            sceneManager = new SceneManager();
        } else if (SceneManager.scene != null) {
            SceneManager.scene.update();
        }
    }

    public final void loadResources() {
        // Glyphs load once; later calls only reset loadState and the font metrics.
        if (this.glyphs == null) {
            this.glyphs = Buffers.loadSprites(1024);
            screen.setGlyphs(this.glyphs);
        }
        loadState = 0;
        // ContentScreen.start reads these values for its dialog layout.
        MenuItem.textWidth = screen.measureText("m");
        MenuItem.textHeight = screen.getFontSize();
    }

    public final void pause() {
        this.paused = true;
        if (sceneManager != null && SceneManager.scene != null) {
            SceneManager.scene.onPause();
        }
    }

    public final void resume() {
        this.paused = false;
        if (sceneManager != null && SceneManager.scene != null) {
            SceneManager.scene.onResume();
        }
    }

    /**
     * Clears the static references but leaves instance set.
     */
    public static void release() {
        screen = null;
        sceneManager = null;
        pixelFormat = null;
        storage = null;
    }

    public static void paint(Graphics graphics) {
        if (sceneManager == null || SceneManager.scene == null) {
            return;
        }
        SceneManager.scene.paintFrame(graphics);
    }

    public final void startSound(int i) {
        if (this.player == null) {
            this.player = new Listener(screen);
            // Ids 21, 26, 31, 36 and 38 call play(9218) and every other id calls play(9216), so
            // startSound(100) from the sound prompt plays 9216.
            switch (i) {
                case 21:
                case 26:
                case 31:
                case 36:
                case 38:
                    this.player.play(9218);
                    break;
                default:
                    this.player.play(9216);
                    break;
            }
            soundLoaded = true;
            soundPaused = false;
        }
        currentSound = i;
    }

    public final void pauseSound() {
        if (soundLoaded && !soundPaused) {
            this.player.pause();
            soundPaused = true;
        }
    }

    public final void resumeSound() {
        if (soundLoaded) {
            this.player.resume();
            soundPaused = false;
        }
    }

    public final void stopSound() {
        if (this.player != null) {
            this.player.close();
            this.player = null;
            // soundPaused is left as it is; the next startSound resets it.
            soundLoaded = false;
        }
    }

    // Reloads the player when another sound is requested
    public final void switchSound(int i) {
        // This does nothing while no sound is loaded. With the same id, a paused sound is resumed
        // and a playing one is left alone.
        if (soundLoaded) {
            if (i != currentSound) {
                // stopSound clears player, so startSound builds a new one for the new id.
                stopSound();
                startSound(i);
            } else {
                if (!soundPaused) {
                    return;
                }
                resumeSound();
            }
        }
    }

    public static void resetProgress() {
        GameData.clear();
    }

    /**
     * Difficulties 0/1/2 set 7/5/3 starting lives. Any other value is still stored in difficulty,
     * but the starting lives are left unchanged.
     */
    public static void setDifficulty(int mode) {
        difficulty = mode;
        switch (mode) {
            case 0:
                Settings.startLives = 7;
                return;
            case 1:
                Settings.startLives = 5;
                return;
            case 2:
                Settings.startLives = 3;
                return;
            default:
                return;
        }
    }

    public static int readRecord(int kind, byte[] data) {
        byte result = RecordStorage.readAnswer(kind, data);
        // A negative kind clears the stored result, so takeResult then returns -1.
        if (kind < 0) {
            lastResult = -1;
        } else {
            lastResult = RecordStorage.lastResult;
        }
        // lastResult is stored before onAnswer, so the scene can read it through takeResult during
        // that call.
        SceneManager.scene.onAnswer();
        return result;
    }

    // Returns the last result once, then resets it
    public static int takeResult() {
        int result = lastResult;
        lastResult = -1;
        return result;
    }
}
