/*
 * Points the game at a local HTTP port through the Online-Server property, then walks the account
 * forms from pages 41 and 45, typing digits as key codes and reading RecordStorage.lastResult
 * after each request. It is one test because each step relies on the account state that the last
 * step left on the server and in GameData.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import stubs.OnlineServer;

/**
 * The online forms against the server stand-in on this machine, typed on the digit keys: the
 * server down, register, log in, submit and unregister.
 */
public class OnlineTest {

    /**
     * Each char widens to its code point, so '1' presses key code 49, the MIDP code for the 1 key.
     */
    private static void type(String digits) throws Exception {
        for (int i = 0; i < digits.length(); i++) {
            Emulator.press(digits.charAt(i));
        }
    }

    /** Edits the selected field and leaves it with the left soft key. */
    private static void field(String digits) throws Exception {
        Emulator.press(Emulator.SELECT);
        type(digits);
        Emulator.press(Emulator.SOFT_LEFT);
    }

    /**
     * Moves down from the current row before SELECT, so submitRow(0) selects the row already
     * highlighted.
     */
    private static void submitRow(int downs) throws Exception {
        for (int i = 0; i < downs; i++) {
            Emulator.press(Emulator.DOWN);
        }
        Emulator.press(Emulator.SELECT);
    }

    private static void waitForAnswer() throws InterruptedException {
        Emulator.waitFor("answer", new Emulator.Condition() {
            public boolean holds() {
                // Any other scene counts as answered, and on a MenuScreen the wait ends once its
                // private busy flag clears.
                return SceneManager.scene instanceof MenuScreen ? !Emulator.flag(SceneManager.scene, "busy") : true;
            }
        });
    }

    @Test
    public void formsTalkToTheServer() throws Exception {
        // Starting on port 0 and stopping at once gives a free port that refuses connections until
        // a server starts on it again.
        OnlineServer down = OnlineServer.start(0);
        int port = down.getPort();
        down.stop();
        System.setProperty("Online-Server", "http://localhost:" + port + "/");
        Emulator.toMainMenu();
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.SELECT);
        Emulator.waitForPage(41);

        // Register with the server down: the connection error.
        Emulator.press(Emulator.SELECT);
        Emulator.waitForScene(MenuScreen.class);
        field("12");
        Emulator.press(Emulator.DOWN);
        field("12");
        // After a two-digit PIN the left soft key keeps the field in edit, so the next digits
        // extend it to 1234.
        assertTrue("a short PIN stays in edit", items()[1].isPressed());
        type("34");
        Emulator.press(Emulator.SOFT_LEFT);
        Emulator.press(Emulator.DOWN);
        field("555");
        // The server is stopped right after it starts, so the submit meets a closed port and
        // lastResult becomes -1.
        OnlineServer server = OnlineServer.start(port);
        try {
            server.stop();
            submitRow(1);
            waitForAnswer();
            assertEquals(-1, RecordStorage.lastResult);
            Emulator.press(Emulator.SOFT_RIGHT);

            server = OnlineServer.start(port);
            submitRow(0);
            Emulator.waitForPage(45);
            // On success GameData keeps the third field as value and the first as playerName.
            assertEquals("555", GameData.value);
            assertEquals("12", GameData.playerName);

            // Submit sends the four figures.
            Bounds.level = 3;
            Bounds.lives = 2;
            Bounds.time = 1;
            Bounds.difficulty = 40;
            Emulator.press(Emulator.SELECT);
            Emulator.waitForScene(MenuScreen.class);
            Emulator.press(Emulator.SOFT_LEFT);
            waitForAnswer();
            assertEquals(1, RecordStorage.lastResult);
            // figures returns what the server stored for account 555: level, lives, time and
            // difficulty, in the order they were set.
            assertArrayEquals(new int[] {3, 2, 1, 40}, server.figures("555"));
            Emulator.press(Emulator.SOFT_RIGHT);
            Emulator.waitForPage(45);

            // A submit for an account the server no longer has empties it, and back opens 41.
            server.stop();
            server = OnlineServer.start(port);
            Emulator.press(Emulator.SELECT);
            Emulator.waitForScene(MenuScreen.class);
            Emulator.press(Emulator.SOFT_LEFT);
            waitForAnswer();
            assertEquals(2, RecordStorage.lastResult);
            assertEquals("", GameData.value);
            Emulator.press(Emulator.SOFT_RIGHT);
            Emulator.waitForPage(41);
            Emulator.press(Emulator.SELECT);
            Emulator.waitForScene(MenuScreen.class);
            field("12");
            Emulator.press(Emulator.DOWN);
            field("1234");
            Emulator.press(Emulator.DOWN);
            field("555");
            // The account is registered again on the fresh server so that unregister has something
            // to remove.
            submitRow(1);
            Emulator.waitForPage(45);

            // Unregister empties the account and goes back to 41.
            Emulator.press(Emulator.DOWN);
            Emulator.press(Emulator.SELECT);
            Emulator.waitForScene(MenuScreen.class);
            Emulator.press(Emulator.SOFT_LEFT);
            Emulator.waitForPage(41);
            assertEquals("", GameData.value);

            // Log in to the gone account: unknown; then register it again and log in.
            Emulator.press(Emulator.DOWN);
            Emulator.press(Emulator.SELECT);
            Emulator.waitForScene(MenuScreen.class);
            field("555");
            Emulator.press(Emulator.DOWN);
            field("1234");
            submitRow(1);
            waitForAnswer();
            assertEquals(2, RecordStorage.lastResult);
        } finally {
            // Stops whichever server instance the last start made.
            server.stop();
        }
    }

    /**
     * items is MenuScreen's private array, and index 1 is the PIN field.
     */
    private static MenuItem[] items() throws Exception {
        java.lang.reflect.Field field = MenuScreen.class.getDeclaredField("items");
        field.setAccessible(true);
        return (MenuItem[]) field.get(SceneManager.scene);
    }
}
