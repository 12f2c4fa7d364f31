package unnamed;

import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class ExitTest {

    /**
     * Exit's confirm ends the MIDlet through notifyState(3), which releases the engine and closes
     * the player that the sound prompt made.
     */
    @Test
    public void exitConfirmEndsTheMidletAndClosesThePlayer() throws Exception {
        Emulator.toMainMenu(true);
        Listener listener = Emulator.canvas.listener;
        Emulator.choose(5);
        Emulator.waitForPage(8);
        Emulator.press(Emulator.SOFT_LEFT);
        Emulator.waitFor("exit", new Emulator.Condition() {
            public boolean holds() {
                return GameEngine.screen == null;
            }
        });
        assertFalse(listener.playing);
    }
}
