package unnamed;

import static org.junit.Assert.assertNull;

import org.junit.Test;

public class ExitTest {

    /** Exit's confirm ends the MIDlet through notifyState(3), which releases the engine. */
    @Test
    public void exitConfirmEndsTheMidlet() throws Exception {
        Emulator.toMainMenu();
        for (int i = 0; i < 5; i++) {
            Emulator.press(Emulator.DOWN);
        }
        Emulator.press(Emulator.SELECT);
        Emulator.waitForPage(8);
        Emulator.press(Emulator.SOFT_LEFT);
        Emulator.waitFor("exit", new Emulator.Condition() {
            public boolean holds() {
                return GameEngine.screen == null;
            }
        });
        assertNull(Emulator.canvas.listener != null ? Emulator.canvas.listener.midi : null);
    }
}
