package unnamed;

/**
 * The score figures sent with a submit (RecordStorage.submit).
 */
public final class Bounds {

    public static int level;

    public static int lives;

    public static int time;

    public static int difficulty;
}
