/*
 * Checks the connection under the login from two sides. After the game server drops every
 * connection, the client logs in again with the stored token and stays in the lobby. With the
 * server not listening, the login screen shows the connection-failed toast.
 */
package com.obdelio.sketchit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.obdelio.engine.polarismultiplayer.GenericMessage;

import org.junit.Test;

import stubs.server.Player;
import stubs.server.Session;

/** The connection under the login: a dropped one is resumed, a missing server is told. */
public class LoginConnectionTest extends StandInTestBase {

    @Test
    public void aDroppedConnectionReconnectsAndTheSessionIsResumed() {
        Player anna = serverState.addPlayer("Anna", "token-anna");
        LobbyScreen lobby = logInToLobby(anna);
        Session first = anna.getConnection();

        gameServer.dropConnections();
        // A new session object only appears once the client has reconnected and logged in again,
        // so comparing against the first one tells a real re-login from the old session.
        waitUntil("logged in again", () -> anna.getConnection() != null && anna.getConnection() != first);

        // Index 1 is the second login query, the one sent after the drop. The skipped reads follow
        // the field order that LoginJobsTest's LoginQuery decodes.
        GenericMessage relogin = sent(257).get(1);
        relogin.getInt();
        relogin.getString();
        relogin.getInt();
        assertEquals(0, relogin.getInt());
        relogin.getString();
        assertEquals("token-anna", relogin.getString());
        idleFor(500);
        assertFalse(lobby.isFinishing());
        // Drains every activity the lobby started. None may be the login screen, so resuming the
        // session never sends the player back to log in.
        for (Intent started; (started = shadowOf(lobby).getNextStartedActivity()) != null; ) {
            assertNotEquals(LoginScreen.class.getName(), String.valueOf(started.getComponent()));
        }
    }

    @Test
    public void withNoServerToReachTheConnectionFailedMessageShows() {
        gameServer.stopListening();
        storeLoginToken("token-anna");

        launchLoginScreen();

        waitForToast("Connection failed. Please check your internet connection.");
    }
}
