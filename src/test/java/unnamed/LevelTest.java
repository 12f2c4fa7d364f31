package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * A normal level from the level select: the intro pages, the map scrolls with its objects, the
 * players answer their keys, the pause menu resumes, and winning opens and unlocks the next level.
 */
public class LevelTest {

    static TitleScene level() {
        return (TitleScene) SceneManager.scene;
    }

    static Object get(String name) throws Exception {
        java.lang.reflect.Field field = TitleScene.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(SceneManager.scene);
    }

    /** Main menu > Play > Continue > the row's header > its entry, then pages the intro. */
    static void startLevel(int row, int entry) throws Exception {
        Emulator.toMainMenu();
        Emulator.choose(0);
        Emulator.waitForPage(4);
        Emulator.choose(0);
        Emulator.waitForPage(14);
        Emulator.choose(row);
        Emulator.waitForPage(9 + row);
        Emulator.choose(entry);
        Emulator.waitForScene(TitleScene.class);
        for (int i = 0; i < 10 && ((Boolean) get("introPhase")).booleanValue(); i++) {
            Emulator.press(Emulator.SOFT_LEFT);
        }
        assertFalse(((Boolean) get("introPhase")).booleanValue());
    }

    /** Waits until the level shows its result: 0 won, 100 a player finished. */
    static void waitForResult(final int messageIndex) throws InterruptedException {
        Emulator.waitFor("the result", new Emulator.Condition() {
            public boolean holds() {
                try {
                    return ((Integer) get("messageIndex")).intValue() == messageIndex;
                } catch (Exception ex) {
                    return false;
                }
            }
        });
    }

    static Hero player(int index) throws Exception {
        return ((Hero[]) get("sliders"))[index];
    }

    @Test
    public void normalLevelPlaysAndWins() throws Exception {
        startLevel(0, 0);
        TitleScene level = level();
        // A sprite's size is its own frame's: the fallen one is wider than the standing one.
        AnimatedSprite sprite = new AnimatedSprite();
        sprite.tileSet = player(0).tileSet;
        sprite.setFrame(0);
        int standing = sprite.getWidth();
        sprite.setFrame(10);
        assertTrue(sprite.getWidth() > standing);
        assertEquals(Settings.startLives, player(0).lives);
        int offset = level.backLayer.data.offset;
        Emulator.frames(10);
        assertTrue("the map scrolls", level.backLayer.data.offset > offset);

        Emulator.canvas.keyPressed(Emulator.UP);
        Emulator.frames(2);
        assertTrue("player 1 presses", player(0).frameIndex == 2 || player(0).frameIndex == 3);
        Emulator.canvas.keyReleased(Emulator.UP);

        Emulator.press(Emulator.SOFT_LEFT);
        assertTrue("paused", level.active && level.backLayer.frozen);
        offset = level.backLayer.data.offset;
        Emulator.frames(5);
        assertEquals(offset, level.backLayer.data.offset);
        Emulator.press(Emulator.SELECT);
        assertFalse("resumed", level.active);

        // The phone hides and shows the game: the level opens its pause menu.
        Emulator.canvas.hideNotify();
        Emulator.frames(3);
        Emulator.canvas.showNotify();
        Emulator.waitFor("pause menu", new Emulator.Condition() {
            public boolean holds() {
                return level().active;
            }
        });
        // The game goes on 750 ms after the show.
        Thread.sleep(1000);
        Emulator.press(Emulator.SELECT);
        assertFalse("resumed", level.active);

        boolean objects = false;
        long end = System.currentTimeMillis() + 30000;
        while (((Integer) get("messageIndex")).intValue() == -1 && System.currentTimeMillis() < end) {
            for (int i = 0; i < PixelFormat.count; i++) {
                objects |= level.units[i] != null;
            }
            Emulator.frames(1);
        }
        assertTrue("objects scroll in", objects);
        assertEquals("won", 0, ((Integer) get("messageIndex")).intValue());
        assertEquals(17, Bounds.level);
        Emulator.press(Emulator.SOFT_LEFT);
        Emulator.waitForScene(TitleScene.class);
        assertEquals(18, ((Integer) get("mode")).intValue());
        assertTrue(GameData.unlocked[0][1]);
    }

    /** A frame may be built of sub-frames with ids of 512 and up (the top bit of its ref word). */
    @Test
    public void framesReferToSubFramesPast511() throws Exception {
        GlyphFont font = new GlyphFont();
        font.glyphOffsets = new int[] {1};
        font.glyphPacks = new int[] {600 << 22};
        java.lang.reflect.Field counts = GlyphFont.class.getDeclaredField("glyphCounts");
        counts.setAccessible(true);
        counts.set(font, new int[601]);
        assertEquals(0, font.getCompositeFrame(0).width);
    }
}
