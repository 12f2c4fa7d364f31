package unnamed;

/**
 * Progress and the online account, kept in the record store RECORD: which levels are unlocked
 * (row n holds levels 17 + 5n ..), the account key (value) and the player's name (playerName).
 * apply() hands the account on to the names the menus read.
 */
public final class GameData {
    private static final int RECORD = 1;
    public static boolean[][] unlocked = new boolean[5][5];
    /** The account key; empty when there is no account. */
    public static String value = "";
    /** The player's name on the server. */
    public static String playerName = "";
    public static String lastName = "";
    public static String slotName = "-1";
    public static String defaultName = "";

    /**
     * Reads what save() wrote on an earlier run; with nothing stored, only the first level is
     * open.
     */
    public GameData() {
        unlocked = new boolean[5][5];
        unlocked[0][0] = true;
        value = "";
        playerName = "";
        byte[] data = GameScreen2.loadRecord(RECORD);
        if (data != null) {
            try {
                GameScreen2.readBuf = data;
                GameScreen2.readPos = 0;
                int bits = GameScreen2.readInt();
                for (int i = 0; i < 25; i++) {
                    unlocked[i / 5][i % 5] = (bits >> i & 1) != 0;
                }
                value = GameScreen2.readString();
                playerName = GameScreen2.readString();
            } catch (Exception ex) {
            }
        }
        apply();
    }

    public static void apply() {
        lastName = value;
        slotName = value.length() == 0 ? "-1" : value;
        defaultName = playerName;
    }

    public static void save() {
        GameScreen2.writeBuf = new byte[8 + value.length() + playerName.length()];
        GameScreen2.writePos = 0;
        int bits = 0;
        for (int i = 0; i < 25; i++) {
            if (unlocked[i / 5][i % 5]) {
                bits |= 1 << i;
            }
        }
        GameScreen2.writeInt(bits);
        GameScreen2.writeString(value);
        GameScreen2.writeString(playerName);
        GameScreen2.saveRecord(RECORD, GameScreen2.writeBuf);
    }

    /**
     * Forgets the account in memory; save() makes it lasting.
     */
    public static void clear() {
        value = "";
        playerName = "";
        apply();
    }

    /**
     * A new game: only the first level stays open, and that is saved.
     */
    public static void reset() {
        unlocked = new boolean[5][5];
        unlocked[0][0] = true;
        save();
    }
}
