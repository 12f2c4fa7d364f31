package unnamed;

/**
 * The online client. Each request is one HTTP POST to the server address plus the request's
 * name; the body is the request code (writeInt) and then the fields, each written by writeString
 * or writeInt. The answer is the request code again, the result code and, for a successful log in
 * only, the player's name (readString).
 * <p>
 * The server address is the system property "Online-Server", default http://localhost:8765/.
 */
public final class RecordStorage {

    static final int REGISTER = 1;

    static final int LOGIN = 2;

    static final int SUBMIT = 3;

    static final int UNREGISTER = 4;

    /** Path of each request under the server address, by request code. */
    private static final String[] NAMES = {null, "register", "login", "submit", "unregister"};

    /** Highest result code each request can answer, by request code. */
    private static final int[] MAX_RESULT = {0, 5, 2, 2, 1};

    static final String SERVER_PROPERTY = "Online-Server";

    static final String DEFAULT_SERVER = "http://localhost:8765/";

    /**
     * The result of the last answer: 0 or more as the server gave it, -1 for no answer or one that
     * could not be read.
     */
    public static int lastResult = -1;

    /** The request code of the request in flight; an answer for another request is refused. */
    private static int pending;

    private final GameScreen2 screen;

    public RecordStorage(GameScreen2 screen) {
        this.screen = screen;
    }

    /** Log in with an account key and PIN. */
    public final void login(String key, String pin) {
        begin(LOGIN, sizeOf(key) + sizeOf(pin));
        GameScreen2.writeString(key);
        GameScreen2.writeString(pin);
        send(LOGIN);
    }

    /** Register a player name, PIN and account key. */
    public final void register(String name, String pin, String key) {
        begin(REGISTER, sizeOf(name) + sizeOf(pin) + sizeOf(key));
        GameScreen2.writeString(name);
        GameScreen2.writeString(pin);
        GameScreen2.writeString(key);
        send(REGISTER);
    }

    /** Submit the score figures of the account. */
    public final void submit(String key, int level, int lives, int time, int difficulty) {
        begin(SUBMIT, sizeOf(key) + 16);
        GameScreen2.writeString(key);
        GameScreen2.writeInt(level);
        GameScreen2.writeInt(lives);
        GameScreen2.writeInt(time);
        GameScreen2.writeInt(difficulty);
        send(SUBMIT);
    }

    /** Remove the account. */
    public final void unregister(String key) {
        begin(UNREGISTER, sizeOf(key));
        GameScreen2.writeString(key);
        send(UNREGISTER);
    }

    /**
     * Reads an answer delivered by the loader; a negative kind is a failed request. Sets and
     * returns lastResult, and on a successful log in stores the player's name in
     * Selection.loginName.
     */
    public static byte readAnswer(int kind, byte[] data) {
        lastResult = -1;
        if (kind < 0 || data == null) {
            return -1;
        }
        try {
            GameScreen2.readBuf = data;
            GameScreen2.readPos = 0;
            int request = GameScreen2.readInt();
            int result = GameScreen2.readInt();
            if (request != pending || result < 0 || result > MAX_RESULT[request]) {
                return -1;
            }
            if (request == LOGIN && result == 1) {
                Selection.loginName = GameScreen2.readString();
            }
            lastResult = result;
        } catch (RuntimeException ex) {
            // A short answer runs past the end of the buffer.
            lastResult = -1;
        }
        return (byte) lastResult;
    }

    private static int sizeOf(String text) {
        return 2 + text.length();
    }

    private static void begin(int request, int size) {
        GameScreen2.writeBuf = new byte[4 + size];
        GameScreen2.writePos = 0;
        GameScreen2.writeInt(request);
    }

    private void send(int request) {
        pending = request;
        this.screen.startLoader(NAMES[request], serverAddress(), GameScreen2.writeBuf);
    }

    /** The server address, always ending with a slash. */
    static String serverAddress() {
        String address = System.getProperty(SERVER_PROPERTY);
        if (address == null || address.length() == 0) {
            address = DEFAULT_SERVER;
        }
        if (!address.endsWith("/")) {
            address += "/";
        }
        return address;
    }
}
