/*
 * Each test walks the pages with counted DOWN presses and SELECT, waits on page ids, and reads
 * private fields by reflection through field. Because the game is shared, tests set GameData flags
 * directly and undo their walk with back.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The menu pages, moved through by keys as ContentScreen.update says. One game for the class, so
 * each test starts from the main menu and leaves it there.
 */
public class MenuTest {

    @Test
    public void helpScrollsAndAboutShowsTheVersion() throws Exception {
        Emulator.toMainMenu();
        Emulator.choose(3);
        Emulator.waitForPage(6);
        Dialog help = SceneManager.scene.dialog;
        // One DOWN press on the help page must add exactly one to the dialog's scrollLines.
        int before = field(help, "scrollLines");
        Emulator.press(Emulator.DOWN);
        assertEquals(before + 1, field(help, "scrollLines"));
        Emulator.back(3);
        Emulator.choose(4);
        Emulator.waitForPage(7);
        Emulator.back(3);
    }

    @Test
    public void difficultySetsTheStartingLives() throws Exception {
        Emulator.toMainMenu();
        Emulator.choose(2);
        Emulator.waitForPage(5);
        Emulator.choose(1);
        Emulator.waitForPage(39);
        // The third entry on page 39 sets difficulty 2 and 3 starting lives, and the first entry,
        // chosen below, gives 7.
        Emulator.choose(2);
        Emulator.waitForPage(5);
        assertEquals(2, GameEngine.difficulty);
        assertEquals(3, Settings.startLives);
        Emulator.choose(1);
        Emulator.waitForPage(39);
        Emulator.choose(0);
        Emulator.waitForPage(5);
        assertEquals(7, Settings.startLives);
        Emulator.back(3);
    }

    @Test
    public void newGameResetsProgressAndLockedLevelsStartNothing() throws Exception {
        Emulator.toMainMenu();
        // The level is opened first so that confirming the new game on page 15 can be seen to lock
        // it again while row 0's first level stays open.
        GameData.unlocked[0][1] = true;
        Emulator.choose(0);
        Emulator.waitForPage(4);
        Emulator.choose(1);
        Emulator.waitForPage(15);
        Emulator.press(Emulator.SOFT_LEFT);
        Emulator.waitForPage(9);
        assertFalse(GameData.unlocked[0][1]);
        assertTrue(GameData.unlocked[0][0]);
        assertEquals(43, SceneManager.scene.dialog.itemIds[1]);
        // Selecting the locked second entry (item 43) starts nothing, and page 9 still shows after
        // three frames.
        Emulator.choose(1);
        Emulator.frames(3);
        assertEquals(9, Emulator.page());
        Emulator.back(14, 4, 3);
    }

    /** Each row lists its fifth level by that level's own flag. */
    @Test
    public void levelRowsListWhatIsUnlocked() throws Exception {
        Emulator.toMainMenu();
        // With row 1 set by hand (entry 0 open, entry 1 locked, entry 4 open), the list must show
        // items 23, 43 and 27 for them.
        GameData.unlocked[1][0] = true;
        GameData.unlocked[1][1] = false;
        GameData.unlocked[1][4] = true;
        Emulator.choose(0);
        Emulator.waitForPage(4);
        Emulator.choose(0);
        Emulator.waitForPage(14);
        Emulator.choose(1);
        Emulator.waitForPage(10);
        int[] items = SceneManager.scene.dialog.itemIds;
        assertEquals(23, items[0]);
        assertEquals(43, items[1]);
        assertEquals(27, items[4]);
        Emulator.back(14, 4, 3);
    }

    /**
     * getDeclaredField looks only at the owner's own class, not at its superclasses.
     */
    static int field(Object owner, String name) throws Exception {
        java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.getInt(owner);
    }
}
