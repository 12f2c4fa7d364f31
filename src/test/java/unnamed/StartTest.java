package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest {

    /** Boot scene, glyphs and strings, then the sound prompt. */
    @Test
    public void startReachesTheSoundPrompt() throws Exception {
        Emulator.start();
        Emulator.waitForPage(16);
        assertEquals("Enable sound?", GameScreen.getString(68));
        assertEquals(0, GameEngine.loadState);
        assertEquals(GameEngine.screen.measureText("m"), MenuItem.textWidth);
    }
}
