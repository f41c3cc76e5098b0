/*
 * Part of the stand-in for the game's server (gs1.game-server.example:9988), which cannot be had
 * here: the state it answers from. Tests set it up; handlers read and change it.
 */
package stubs.server;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The table of players plus the state other modules keep ({@link #ext(Class)}). This object is the
 * server's lock: every handler runs while holding it, and every method here takes it.
 */
public final class ServerState {

    /** A login result a test wants the next login query to get, instead of the computed one. */
    public static final class LoginResult {
        public final int result;
        public final String reason;

        LoginResult(int result, String reason) {
            this.result = result;
            this.reason = reason;
        }
    }

    private final Map<Integer, Player> players = new LinkedHashMap<>();
    private int nextPlayerId = 1;
    private final Deque<LoginResult> forcedLoginResults = new ArrayDeque<>();
    private final Map<Class<?>, Object> extensions = new HashMap<>();

    /** Registers a player with the given name and login token; ids count up from 1. */
    public synchronized Player addPlayer(String name, String token) {
        Player player = new Player(this, nextPlayerId++, name, token);
        players.put(player.getId(), player);
        return player;
    }

    public synchronized Player player(int id) {
        return players.get(id);
    }

    /** Names compare without case, as players type them. */
    public synchronized Player playerByName(String name) {
        for (Player player : players.values()) {
            if (player.getName().equalsIgnoreCase(name)) {
                return player;
            }
        }
        return null;
    }

    /** null and "" never match. */
    public synchronized Player playerByToken(String token) {
        if (token == null || token.isEmpty()) {
            return null;
        }
        for (Player player : players.values()) {
            if (token.equals(player.getToken())) {
                return player;
            }
        }
        return null;
    }

    public synchronized List<Player> players() {
        return new ArrayList<>(players.values());
    }

    /**
     * The next login query is answered with 337 [result, reason] (reason null: none sent) and
     * nothing else; several calls queue one result per query. For the error results -1 .. -9.
     */
    public synchronized void forceLoginResult(int result, String reason) {
        forcedLoginResults.add(new LoginResult(result, reason));
    }

    synchronized LoginResult takeForcedLoginResult() {
        return forcedLoginResults.poll();
    }

    /** The one instance of a module's state class (made with its no-argument constructor). */
    public synchronized <T> T ext(Class<T> type) {
        return ext(extensions, type);
    }

    /** The instance of the class in the map, made with its no-argument constructor on first use. */
    static <T> T ext(Map<Class<?>, Object> extensions, Class<T> type) {
        Object value = extensions.get(type);
        if (value == null) {
            try {
                value = type.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException(type + " needs a no-argument constructor", e);
            }
            extensions.put(type, value);
        }
        return type.cast(value);
    }

    synchronized void reset() {
        players.clear();
        nextPlayerId = 1;
        forcedLoginResults.clear();
        extensions.clear();
    }
}
