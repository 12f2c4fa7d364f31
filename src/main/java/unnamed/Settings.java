package unnamed;

/**
 * Player settings that the difficulty sets.
 */
public final class Settings {
    /** Starting lives of each player: 7, 5 or 3 by difficulty (GameEngine.setDifficulty). */
    public static int startLives = 5;
}
