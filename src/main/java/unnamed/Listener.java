package unnamed;

import javax.microedition.media.Manager;

/**
 * The music Player over MMAPI, and the canvas listener that keeps the tune in step with the
 * screen: it sounds only while it is wanted and the game is shown. Without an audio device the
 * game goes on silent.
 */
final class Listener implements Player {
    private final GameScreen2 screen;
    javax.microedition.media.Player midi;
    boolean playing;

    Listener(GameScreen2 screen) {
        this.screen = screen;
        screen.listener = this;
    }

    public final void play(int id) {
        close();
        try {
            midi = Manager.createPlayer(Buffers.openStream(id), "audio/midi");
            midi.setLoopCount(-1);
            midi.prefetch();
        } catch (Throwable ex) {
            midi = null;
        }
        resume();
    }

    public final void pause() {
        playing = false;
        run();
    }

    public final void resume() {
        playing = true;
        run();
    }

    public final void close() {
        playing = false;
        if (midi != null) {
            midi.close();
            midi = null;
        }
    }

    /**
     * Called every frame while the canvas is shown.
     */
    public final void run() {
        try {
            boolean started = midi != null && midi.getState() == javax.microedition.media.Player.STARTED;
            if (playing && screen.isShown() && !started && midi != null) {
                midi.start();
            } else if (started && (!playing || !screen.isShown())) {
                midi.stop();
            }
        } catch (Throwable ex) {
        }
    }

    public final void onVisibilityChanged() {
        run();
    }

    public final void onExit() {
        close();
    }
}
