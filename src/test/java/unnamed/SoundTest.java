package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The player follows the keys: the prompt's yes makes it and leaves it paused (also over a hide and
 * a show), Options > Sound asks again and returns to Options, a level plays it, a survival level
 * switches the track.
 */
public class SoundTest {

    @Test
    public void playerFollowsTheSoundPrompts() throws Exception {
        Emulator.toMainMenu(true);
        Listener listener = Emulator.canvas.listener;
        assertNotNull(listener);
        assertFalse(listener.playing);
        // Hiding the game keeps the tune paused, and so does showing it again.
        Emulator.canvas.hideNotify();
        Emulator.frames(3);
        assertFalse(listener.playing);
        Emulator.canvas.showNotify();
        Thread.sleep(1000);
        assertFalse(listener.playing);

        Emulator.choose(2);
        Emulator.waitForPage(5);
        Emulator.press(Emulator.SELECT);
        Emulator.waitForPage(16);
        Emulator.press(Emulator.SOFT_RIGHT);
        Emulator.waitForPage(5);
        assertNull(listener.midi);
        assertFalse(listener.playing);

        Emulator.press(Emulator.SELECT);
        Emulator.waitForPage(16);
        Emulator.press(Emulator.SOFT_LEFT);
        Emulator.waitForPage(5);
        assertTrue(Emulator.canvas.listener != listener);
        assertFalse(Emulator.canvas.listener.playing);

        // In a level the tune plays while it runs and pauses in the pause menu, whose sound entry
        // turns it off (back) and on (confirm).
        Emulator.press(Emulator.SOFT_RIGHT);
        LevelTest.startLevel(0, 0);
        listener = Emulator.canvas.listener;
        assertTrue(listener.playing);
        Emulator.press(Emulator.SOFT_LEFT);
        assertFalse(listener.playing);
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.SELECT);
        Emulator.press(Emulator.SOFT_RIGHT);
        assertFalse(listener.playing);
        assertNull(listener.midi);
        Emulator.press(Emulator.SELECT);
        Emulator.press(Emulator.SELECT);
        listener = Emulator.canvas.listener;
        Emulator.press(Emulator.UP);
        Emulator.press(Emulator.SELECT);
        assertTrue(listener.playing);

        // A survival level plays the other tune: the player is made again.
        Emulator.press(Emulator.SOFT_LEFT);
        Emulator.choose(2);
        GameData.unlocked[0][4] = true;
        LevelTest.startLevel(0, 4);
        assertTrue(Emulator.canvas.listener != listener);
        assertTrue(Emulator.canvas.listener.playing);
    }
}
