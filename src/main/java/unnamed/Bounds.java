package unnamed;

/**
 * The score figures sent with a submit (RecordStorage.startSaved).
 */
public final class Bounds {

    public static int x;

    public static int y;

    public static int width;

    public static int height;
}
