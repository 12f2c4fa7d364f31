package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Level 36 starts. The last level, a survival one, on Hard: crouching drains the budget, the
 * scenery waves run with Hard's extra objects, the budget's end wins, and after the last level the
 * main menu opens.
 */
public class SurvivalTest {

    @Test
    public void lastSurvivalLevelOnHard() throws Exception {
        Emulator.toMainMenu();
        // Level 36, the fourth chapter's survival level, starts on its chapter's tile image (7176).
        GameData.unlocked[3][0] = true;
        GameData.unlocked[3][4] = true;
        LevelTest.startLevel(3, 4);
        assertEquals(36, ((Integer) LevelTest.get("mode")).intValue());
        Emulator.press(Emulator.SOFT_LEFT);
        Emulator.choose(2);
        GameEngine.setDifficulty(2);
        GameData.unlocked[4][0] = true;
        GameData.unlocked[4][1] = true;
        LevelTest.startLevel(4, 1);
        assertEquals(38, ((Integer) LevelTest.get("mode")).intValue());
        int budget = ((Integer) LevelTest.get("budget")).intValue();
        Emulator.waitFor("wave 5", new Emulator.Condition() {
            public boolean holds() {
                try {
                    return ((Integer) LevelTest.get("phase2")).intValue() >= 5;
                } catch (Exception ex) {
                    return false;
                }
            }
        });
        assertTrue("crouching drains the budget", ((Integer) LevelTest.get("budget")).intValue() < budget);
        int extra = ((Integer) LevelTest.get("slotB")).intValue();
        assertEquals("Hard's extra object", 20, LevelTest.level().units[extra].frameIndex);

        java.lang.reflect.Field field = TitleScene.class.getDeclaredField("budget");
        field.setAccessible(true);
        field.setInt(SceneManager.scene, 0);
        LevelTest.waitForResult(0);
        Emulator.press(Emulator.SOFT_LEFT);
        Emulator.waitForPage(3);
    }
}
