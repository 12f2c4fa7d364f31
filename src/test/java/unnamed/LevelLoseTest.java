/*
 * Loses a level by setting player one's lives to 1 and waiting for result 100, then checks that
 * the left soft key restarts from the checkpoint with full lives and the right soft key returns to
 * page 3.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LevelLoseTest {

    private static void loseALife() throws Exception {
        LevelTest.player(0).lives = 1;
        LevelTest.waitForResult(100);
    }

    /** A finished player: retry from the last checkpoint, then back to the main menu. */
    @Test
    public void losingOffersRetryFromTheCheckpointOrTheMenu() throws Exception {
        LevelTest.startLevel(0, 0);
        loseALife();
        int checkpoint = ((Integer) LevelTest.get("waveIndex")).intValue();
        Emulator.press(Emulator.SOFT_LEFT);
        Emulator.frames(3);
        assertEquals(-1, ((Integer) LevelTest.get("messageIndex")).intValue());
        assertEquals(Settings.startLives, LevelTest.player(0).lives);
        // A checkpoint at wave 3 expects colorBuffer[2], and wave 0 expects entry 0.
        int expected = PixelFormat.colorBuffer[checkpoint == 0 ? 0 : checkpoint - 1];
        assertEquals(expected, LevelTest.level().backLayer.scrollOffset, 40);

        loseALife();
        Emulator.press(Emulator.SOFT_RIGHT);
        Emulator.waitForPage(3);
    }
}
