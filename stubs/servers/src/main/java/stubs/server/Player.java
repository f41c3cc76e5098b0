/*
 * Part of the stand-in for the game's server (gs1.game-server.example:9988), which cannot be had
 * here: one player of its table.
 */
package stubs.server;

import com.obdelio.engine.polarismultiplayer.GenericMessage;
import com.obdelio.engine.polarismultiplayer.ProtocolMessage;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A registered player: id, name, login token and the attributes sent in 597 (and 340 when one
 * changes). A player "has a session" from a successful login until it logs out (259); a dropped
 * connection keeps the session, so a re-login with variant 0 resumes it (337 2).
 */
public final class Player {
    private final ServerState state;
    private final int id;
    private final String name;
    private String token;
    private final Map<String, String> attributes = new LinkedHashMap<>();
    private boolean hasSession;
    private Session connection;

    Player(ServerState state, int id, String name, String token) {
        this.state = state;
        this.id = id;
        this.name = name;
        this.token = token;
        for (String key : new String[] {"premiumArtistKit", "premiumArtExhibition", "premiumSocial", "currency",
                "avatarRevision", "reputation", "permissions", "playerRank", "theme", "numDrawings", "numKicks",
                "numLikes", "numTopSketches", "onlineTime"}) {
            attributes.put(key, "0");
        }
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getToken() {
        synchronized (state) {
            return token;
        }
    }

    public void setToken(String token) {
        synchronized (state) {
            this.token = token;
        }
    }

    public String getAttribute(String key) {
        synchronized (state) {
            return attributes.get(key);
        }
    }

    /** A copy, in the order 597 sends them. */
    public Map<String, String> getAttributes() {
        synchronized (state) {
            return new LinkedHashMap<>(attributes);
        }
    }

    /** Stores the value; a logged-in player is told at once with 340 [key, value]. */
    public void setAttribute(String key, String value) {
        synchronized (state) {
            attributes.put(key, value);
            Session session = connection;
            if (session != null && hasSession) {
                GenericMessage message = new GenericMessage(ProtocolMessage.Sv_AttrValue, 1024);
                message.putString(key);
                message.putString(value);
                session.send(message);
            }
        }
    }

    public boolean hasSession() {
        synchronized (state) {
            return hasSession;
        }
    }

    /** The open connection the player logged in on, or null. */
    public Session getConnection() {
        synchronized (state) {
            return connection;
        }
    }

    void attach(Session session) {
        hasSession = true;
        connection = session;
    }

    void detach(Session session) {
        if (connection == session) {
            connection = null;
        }
    }

    void endSession() {
        hasSession = false;
    }

    @Override
    public String toString() {
        return "Player[" + id + " " + name + "]";
    }
}
