/*
 * Checks the boot path up to the sound prompt on page 16, then adds one extra string by growing
 * GameScreen2's private fontData and fontOffsets arrays through reflection.
 */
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

    /** A byte the UTF-8 decoder has no case for (here a four-byte sequence) is skipped. */
    @Test
    public void stringsSkipBytesOfNoKnownSequence() throws Exception {
        Emulator.start();
        Emulator.waitForPage(16);
        byte[] data = (byte[]) get("fontData");
        char[] offsets = (char[]) get("fontOffsets");
        // A string spans two consecutive offsets, so the appended bytes run from offsets[last] to
        // the new end offset and are read as index last.
        final int last = offsets.length - 1;
        byte[] text = {'a', (byte) 0xF0, (byte) 0x9F, (byte) 0x98, (byte) 0x80, 'b'};
        byte[] longer = java.util.Arrays.copyOf(data, offsets[last] + text.length);
        System.arraycopy(text, 0, longer, offsets[last], text.length);
        char[] more = java.util.Arrays.copyOf(offsets, last + 2);
        more[last + 1] = (char) (offsets[last] + text.length);
        set("fontData", longer);
        set("fontOffsets", more);
        final String[] read = new String[1];
        // A daemon thread with a five-second join keeps a decoder that never returns from hanging
        // the test, and read[0] then stays null so the assert fails.
        Thread reader = new Thread() {
            public void run() {
                read[0] = Emulator.canvas.getString(last);
            }
        };
        reader.setDaemon(true);
        reader.start();
        reader.join(5000);
        assertEquals("ab", read[0]);
    }

    /**
     * getDeclaredField looks only at GameScreen2 itself, not at its superclasses.
     */
    private static java.lang.reflect.Field field(String name) throws Exception {
        java.lang.reflect.Field field = GameScreen2.class.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    private static Object get(String name) throws Exception {
        return field(name).get(Emulator.canvas);
    }

    private static void set(String name, Object value) throws Exception {
        field(name).set(Emulator.canvas, value);
    }
}
