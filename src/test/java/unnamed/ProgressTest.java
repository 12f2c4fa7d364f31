/*
 * Saves unlocks and account strings, spoils one flag and clears the statics, then builds a new
 * GameData whose constructor must restore them. value and playerName come back as lastName and
 * defaultName.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ProgressTest {

    /** What save() writes to the record store is what the next start reads back. */
    @Test
    public void progressAndAccountSurviveARestart() throws Exception {
        Emulator.toMainMenu();
        GameData.unlocked[2][3] = true;
        GameData.unlocked[4][1] = true;
        GameData.value = "123456";
        GameData.playerName = "Ann";
        GameData.save();
        GameData.unlocked[2][3] = false;
        GameData.clear();

        new GameData();
        assertTrue(GameData.unlocked[2][3]);
        assertTrue(GameData.unlocked[4][1]);
        assertFalse(GameData.unlocked[1][0]);
        assertEquals("123456", GameData.lastName);
        assertEquals("Ann", GameData.defaultName);
    }
}
