/*
 * A plain stand-in for the game's online server, not the real one: a small HTTP server on this
 * machine that keeps accounts in memory and answers the game's requests from that state, so the
 * online forms can be played and tested locally.
 *
 * Run:   java stubs/server/OnlineServer.java [port]      (port 8765 if none is given)
 * Game:  -DOnline-Server=http://localhost:<port>/
 * Tests: OnlineServer server = OnlineServer.start(0); ... server.getPort() ... server.stop();
 *
 * Framing, as GameScreen2.writeInt/writeString: an int is 4 bytes big-endian; a string is a
 * 16-bit big-endian length and then one byte per character. Each request is a POST to
 * /<name> whose body is the request code and its fields:
 *
 *   1 register    name, pin, key           -> 1 ok, 2 name taken, 3 key taken, 4 bad PIN,
 *                                              5 bad name or key, 0 other (no room)
 *   2 login       key, pin                 -> 1 ok (then the name), 0 wrong PIN, 2 unknown key
 *   3 submit      key and the four figures -> 1 ok (figures stored), 0 refused (a negative
 *                                              figure), 2 account gone
 *   4 unregister  key                      -> 1 ok (account removed), 0 refused (unknown key)
 *
 * The answer is the request code, the result code and, for a log in with result 1, the
 * player's name. A body that cannot be read, or a path that does not name its request code, is
 * answered with HTTP 400 or 404 and no body.
 */

package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

public final class OnlineServer implements HttpHandler {

    static final int REGISTER = 1;

    static final int LOGIN = 2;

    static final int SUBMIT = 3;

    static final int UNREGISTER = 4;

    private static final String[] NAMES = {null, "register", "login", "submit", "unregister"};

    /** Accounts kept at most; a register beyond it answers 0. */
    private static final int MAX_ACCOUNTS = 10000;

    private static final class Account {
        final String name;
        final String pin;
        final String key;
        int[] figures;

        Account(String name, String pin, String key) {
            this.name = name;
            this.pin = pin;
            this.key = key;
        }
    }

    private final List<Account> accounts = new ArrayList<Account>();

    private final HttpServer http;

    private OnlineServer(HttpServer http) {
        this.http = http;
    }

    /** Starts a server on localhost; port 0 takes any free port (see getPort). */
    public static OnlineServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        OnlineServer server = new OnlineServer(http);
        http.createContext("/", server);
        http.start();
        return server;
    }

    public void stop() {
        this.http.stop(0);
    }

    public int getPort() {
        return this.http.getAddress().getPort();
    }

    /** The figures last submitted for an account, or null. */
    public synchronized int[] figures(String key) {
        Account account = find(key);
        return account == null || account.figures == null ? null : (int[]) account.figures.clone();
    }

    public static void main(String[] args) throws IOException {
        OnlineServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
        System.out.println("OnlineServer (stand-in) at http://localhost:" + server.getPort() + "/");
    }

    public void handle(HttpExchange exchange) throws IOException {
        try {
            if (!"POST".equals(exchange.getRequestMethod())) {
                exchange.sendResponseHeaders(405, -1);
                return;
            }
            byte[] answer;
            try {
                answer = answer(exchange.getRequestURI().getPath(), readAll(exchange.getRequestBody()));
            } catch (EOFException ex) {
                answer = null;
            }
            if (answer == null) {
                exchange.sendResponseHeaders(400, -1);
            } else if (answer.length == 0) {
                exchange.sendResponseHeaders(404, -1);
            } else {
                exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
                exchange.sendResponseHeaders(200, answer.length);
                OutputStream out = exchange.getResponseBody();
                out.write(answer);
                out.close();
            }
        } finally {
            exchange.close();
        }
    }

    /**
     * The answer to one request body: null when the body cannot be read (HTTP 400), empty when the
     * path does not name the request (HTTP 404).
     */
    private byte[] answer(String path, byte[] body) throws IOException {
        DataInputStream in = new DataInputStream(new java.io.ByteArrayInputStream(body));
        int request = in.readInt();
        if (request < REGISTER || request > UNREGISTER) {
            return null;
        }
        if (!path.equals("/" + NAMES[request])) {
            return new byte[0];
        }
        String name = null;
        int result;
        switch (request) {
            case REGISTER: {
                String newName = readString(in);
                String pin = readString(in);
                String key = readString(in);
                if (in.available() != 0) {
                    return null;
                }
                result = register(newName, pin, key);
                break;
            }
            case LOGIN: {
                String key = readString(in);
                String pin = readString(in);
                if (in.available() != 0) {
                    return null;
                }
                synchronized (this) {
                    Account account = find(key);
                    if (account == null) {
                        result = 2;
                    } else if (!account.pin.equals(pin)) {
                        result = 0;
                    } else {
                        result = 1;
                        name = account.name;
                    }
                }
                break;
            }
            case SUBMIT: {
                String key = readString(in);
                int[] figures = {in.readInt(), in.readInt(), in.readInt(), in.readInt()};
                if (in.available() != 0) {
                    return null;
                }
                result = submit(key, figures);
                break;
            }
            default: {
                String key = readString(in);
                if (in.available() != 0) {
                    return null;
                }
                synchronized (this) {
                    Account account = find(key);
                    result = account == null ? 0 : 1;
                    this.accounts.remove(account);
                }
                break;
            }
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(request);
        out.writeInt(result);
        if (name != null) {
            writeString(out, name);
        }
        return bytes.toByteArray();
    }

    private synchronized int register(String name, String pin, String key) {
        if (name.length() < 1 || name.length() > 15 || !isPrintable(name) || !isDigits(key, 1, 60)) {
            return 5;
        }
        if (!isDigits(pin, 4, 4)) {
            return 4;
        }
        for (int i = 0; i < this.accounts.size(); i++) {
            if (this.accounts.get(i).name.equals(name)) {
                return 2;
            }
        }
        if (find(key) != null) {
            return 3;
        }
        if (this.accounts.size() >= MAX_ACCOUNTS) {
            return 0;
        }
        this.accounts.add(new Account(name, pin, key));
        return 1;
    }

    private synchronized int submit(String key, int[] figures) {
        Account account = find(key);
        if (account == null) {
            return 2;
        }
        for (int i = 0; i < figures.length; i++) {
            if (figures[i] < 0) {
                return 0;
            }
        }
        account.figures = figures;
        return 1;
    }

    private Account find(String key) {
        for (int i = 0; i < this.accounts.size(); i++) {
            if (this.accounts.get(i).key.equals(key)) {
                return this.accounts.get(i);
            }
        }
        return null;
    }

    private static boolean isDigits(String text, int min, int max) {
        if (text.length() < min || text.length() > max) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) < '0' || text.charAt(i) > '9') {
                return false;
            }
        }
        return true;
    }

    private static boolean isPrintable(String text) {
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) < ' ' || text.charAt(i) == 127) {
                return false;
            }
        }
        return true;
    }

    private static String readString(DataInputStream in) throws IOException {
        int length = in.readUnsignedShort();
        char[] chars = new char[length];
        for (int i = 0; i < length; i++) {
            chars[i] = (char) in.readUnsignedByte();
        }
        return new String(chars);
    }

    private static void writeString(DataOutputStream out, String text) throws IOException {
        out.writeShort(text.length());
        for (int i = 0; i < text.length(); i++) {
            out.writeByte(text.charAt(i));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] chunk = new byte[1024];
        int n;
        while ((n = in.read(chunk)) != -1) {
            bytes.write(chunk, 0, n);
        }
        return bytes.toByteArray();
    }
}
