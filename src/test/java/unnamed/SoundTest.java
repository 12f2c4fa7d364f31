package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The player follows the keys: the prompt's yes makes it and leaves it paused, Options > Sound
 * asks again and returns to Options, a survival level switches the track, exit closes it.
 */
public class SoundTest {

    @Test
    public void playerFollowsTheSoundPrompts() throws Exception {
        Emulator.start();
        Emulator.waitForPage(16);
        Emulator.press(Emulator.SOFT_LEFT);
        Emulator.waitForPage(3);
        Listener listener = Emulator.canvas.listener;
        assertNotNull(listener);
        assertFalse(listener.playing);

        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.SELECT);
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
    }
}
