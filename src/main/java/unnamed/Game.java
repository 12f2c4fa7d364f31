/*
 * Holds the single running game as static state that the canvas and other classes reach directly.
 * The constructor creates the shared helpers, sets loadState to 1 and picks difficulty level 1.
 * load() later fetches the sprite table once and clears loadState. The update, render, pause and
 * resume calls are forwarded to Sound.current once the Sound object exists. A separate group of
 * methods drives one MusicPlayer, using the static active, playing and mode flags to decide when
 * to create, restart or resume it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Game
{
    public static Game instance;
    public static GameCanvas canvas;
    private static Sound screen;
    public static Stage soundManager;
    public static int counter;
    public static int level;
    public static int loadState;
    private Sprite3[] sprites;
    private boolean paused;
    public static boolean firstRun;
    private static int mode;
    private static boolean active;
    private static boolean playing;
    private Player player;

    static {
        Game.instance = null;
    }

    public Game(final GameCanvas canvas) {
        Game.canvas = canvas;
        Game.instance = this;
        new TextHelper();
        new Effects();
        new Device();
        Game.soundManager = new Stage();
        // Nonzero until load() runs, which sets it back to 0.
        Game.loadState = 1;
        // Level 1 sets Hero.startLives to 5.
        setLevel(1);
        this.paused = false;
        Game.firstRun = true;
        Game.active = false;
    }

    public final void update() {
        if (!this.paused) {
            // On the first unpaused tick the Sound object is created and the tick ends there, so
            // Sound.current is first updated on the following tick.
            if (Game.screen == null) {
                Game.screen = new Sound();
                return;
            }
            if (Sound.current != null) {
                Sound.current.update();
            }
        }
    }

    public final void load() {
        // The 1024-entry sprite table is loaded and handed to the canvas only once, so later calls
        // refresh only the font metrics.
        if (this.sprites == null) {
            this.sprites = ResourceLoader.loadSprites(1024);
            Game.canvas.setSprites(this.sprites);
        }
        Game.loadState = 0;
        // The width of "m" and the font height are read again on every call.
        Viewport.marginX = Game.canvas.stringWidth("m");
        Viewport.fontHeight = Game.canvas.getFontHeight();
    }

    public final void pause() {
        this.paused = true;
        if (Game.screen != null && Sound.current != null) {
            Sound.current.onShow();
        }
    }

    public final void resume() {
        this.paused = false;
        if (Game.screen != null && Sound.current != null) {
            Sound.current.onHide();
        }
    }

    public static void release() {
        Game.canvas = null;
        Game.screen = null;
        Game.soundManager = null;
    }

    public static void render(final Graphics graphics) {
        if (Game.screen != null && Sound.current != null) {
            Sound.current.paint(graphics);
        }
    }

    public final void startTrack(final int track) {
        // A player that already exists is kept as it is, with its mode unchanged, and only the
        // recorded track number below is updated.
        if (this.player == null) {
            this.player = new MusicPlayer(Game.canvas);
            // Tracks 21, 26, 31, 36 and 38 use mode 9218, and every other track uses 9216.
            switch (track) {
                default: {
                    this.player.setMode(9216);
                    break;
                }
                case 21:
                case 26:
                case 31:
                case 36:
                case 38: {
                    this.player.setMode(9218);
                    break;
                }
            }
            Game.active = true;
            // The new player is not started here; resumePlayback() starts it.
            Game.playing = false;
        }
        Game.mode = track;
    }

    public final void resumePlayback() {
        // Does nothing until startTrack has created a player, and does nothing while the player is
        // already playing.
        if (Game.active && !Game.playing) {
            this.player.play();
            Game.playing = true;
        }
    }

    public final void pausePlayback() {
        if (Game.active) {
            this.player.pause();
            Game.playing = false;
        }
    }

    public final void stopPlayback() {
        if (this.player != null) {
            this.player.close();
            this.player = null;
            Game.active = false;
        }
    }

    public final void switchTrack(final int track) {
        if (Game.active) {
            // A different track closes the current player and builds a new one, which is left
            // stopped. The same track only resumes playback when it is paused.
            if (track != Game.mode) {
                this.stopPlayback();
                this.startTrack(track);
                return;
            }
            if (!Game.playing) {
                this.resumePlayback();
            }
        }
    }

    public static void resetRound() {
        Effects.flush();
    }

    public static void setLevel(final int level) {
        Game.level = level;
        // Only levels 0, 1 and 2 map to 7, 5 and 3 starting lives. Any other value is stored but
        // leaves Hero.startLives unchanged.
        switch (Game.level) {
            case 0: {
                Hero.startLives = 7;
                break;
            }
            case 1: {
                Hero.startLives = 5;
                break;
            }
            case 2: {
                Hero.startLives = 3;
                break;
            }
        }
    }
}
