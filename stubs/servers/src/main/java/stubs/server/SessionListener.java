/*
 * Part of the stand-in for the game's server (gs1.game-server.example:9988), which cannot be had
 * here: lets modules follow logins and dropped connections.
 */
package stubs.server;

/** Called under the state lock, like handlers. */
public interface SessionListener {
    /** After 337 (1 or 2) and 597 went out to the session. */
    default void loggedIn(Session session) {
    }

    /** After the connection closed (dropped, logged out or closed by the server). */
    default void closed(Session session) {
    }
}
