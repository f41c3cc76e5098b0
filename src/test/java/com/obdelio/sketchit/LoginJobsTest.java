/*
 * Tests each job of the login screen from start to finish. Each test first sets up players, web
 * texts or forced login results, then launches the screen or signs in through it. It then reads
 * back the login queries (257) the client sent, the toasts shown and the screens started.
 * LoginQuery decodes one sent query so the tests can compare its variant, token and chosen name.
 * The refusal test reuses one screen across all its cases, so each round depends on the previous
 * one having fully disconnected.
 */
package com.obdelio.sketchit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.obdelio.engine.polarismultiplayer.GenericMessage;
import com.obdelio.engine.polarismultiplayer.polarisnet.PolarisNet;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.LoginWebModule;
import stubs.server.Player;

/**
 * The login screen's jobs, each from LoginScreen's start: the stored token's login, Google
 * sign-in, registration, the login results the screen handles, the version and status notices
 * and the terms of service.
 */
public class LoginJobsTest extends StandInTestBase {

    /** The fields of a login query (257) the tests look at. */
    private static final class LoginQuery {
        /**
         * Read just before the device id and token. Only the value 1 adds a chosen name after the
         * token.
         */
        int variant;
        String token;
        String chosenName;

        /**
         * Reads every field in the order it was written. Dropping one of the skipped reads would
         * shift every later field onto the wrong value.
         */
        LoginQuery(GenericMessage message) {
            message.getInt(); // protocol version
            message.getString(); // service token
            message.getInt(); // versionCode
            variant = message.getInt();
            message.getString(); // device id
            token = message.getString();
            // For any variant other than 1, chosenName stays null.
            if (variant == 1) {
                chosenName = message.getString();
            }
        }
    }

    /**
     * The index counts the sent 257 queries in the order they were sent, so 0 is the first login
     * attempt.
     */
    private LoginQuery loginQuery(int index) {
        return new LoginQuery(sent(257).get(index));
    }

    @Test
    public void aStoredTokenLogsInByItselfAndTheLobbyOpens() {
        Player anna = serverState.addPlayer("Anna", "token-anna");

        LobbyScreen lobby = logInToLobby(anna);

        // Exactly one query: the stored token is accepted without any retry or second login.
        assertEquals(1, sent(257).size());
        assertEquals(3, loginQuery(0).variant);
        assertEquals("token-anna", loginQuery(0).token);
        assertFalse(lobby.isFinishing());
        assertEquals("Anna", LobbyScreen.playerName);
        assertTrue(anna.hasSession());
    }

    @Test
    public void googleSignInSendsTheAccountsIdTokenAndTheLobbyOpens() {
        // The same id token is registered as the player's token on the server, so the sign-in
        // finds the existing player.
        String idToken = googleIdToken("110248495921238986420", "ben@example.com");
        serverState.addPlayer("Ben", idToken);
        LoginScreen login = launchLoginScreen();

        signInWithGoogle(login, "ben@example.com", idToken);
        LobbyScreen lobby = waitForStarted(login, LobbyScreen.class);

        assertEquals(3, loginQuery(0).variant);
        assertEquals(idToken, loginQuery(0).token);
        assertFalse(lobby.isFinishing());
        assertEquals("Ben", LobbyScreen.playerName);
    }

    @Test
    public void anUnknownPlayerChoosesANameAndTheLobbyOpens() {
        String idToken = googleIdToken("104577310282395011732", "bruno@example.com");
        LoginScreen login = launchLoginScreen();

        signInWithGoogle(login, "bruno@example.com", idToken);
        // No player holds this token, so the screen asks for a name and switches from the login
        // dialog to the registration dialog.
        waitForToast("Please choose a player name.");
        assertEquals(View.VISIBLE, login.findViewById(R.id.registrationDialog).getVisibility());
        assertEquals(View.GONE, login.findViewById(R.id.loginDialog).getVisibility());
        assertEquals("the way to migrate an account", View.VISIBLE, login.findViewById(R.id.migrateSwitchButton).getVisibility());

        ((EditText) login.findViewById(R.id.registrationUsername)).setText("Bruno");
        login.findViewById(R.id.registerButton).performClick();
        LobbyScreen lobby = waitForStarted(login, LobbyScreen.class);

        // Query 1 is the registration sent after the name was entered. Query 0 was the first
        // sign-in attempt.
        LoginQuery registration = loginQuery(1);
        assertEquals(1, registration.variant);
        assertEquals(idToken, registration.token);
        assertEquals("Bruno", registration.chosenName);
        // The server stores the new player under the id token, so later sign-ins with it find that
        // player.
        assertEquals(idToken, serverState.playerByName("Bruno").getToken());
        assertEquals("Bruno", LobbyScreen.playerName);
        assertFalse(lobby.isFinishing());
    }

    @Test
    public void eachRefusedLoginShowsItsMessageAndDisconnects() {
        String idToken = googleIdToken("109876543210987654321", "cleo@example.com");
        serverState.addPlayer("Cleo", idToken);
        LoginScreen login = launchLoginScreen();
        // Each row holds the forced result code, the server's text or null, and the expected
        // toast. For -2 the server text is appended to the message. For -7 it is shown as it
        // stands.
        Object[][] cases = {
                {-1, null, "Disconnected: this version is outdated. Please update."},
                {-2, "Cheating.", "Disconnected: you are banned. Cheating."},
                {-3, null, "Disconnected: the server is down for maintenance."},
                {-5, null, "Disconnected: internal server error."},
                {-6, null, "Disconnected: user name and password do not match."},
                {-7, "Too many logins from this device.", "Too many logins from this device."},
        };
        // The same screen signs in again each round. That only works because the previous round
        // waited until no session was left.
        for (Object[] refusal : cases) {
            serverState.forceLoginResult((Integer) refusal[0], (String) refusal[1]);
            signInWithGoogle(login, "cleo@example.com", idToken);
            waitForToast((String) refusal[2]);
            waitUntil("disconnected after " + refusal[0],
                    () -> !PolarisNet.isRunning() && gameServer.sessions().isEmpty());
            assertNull(shadowOf(login).peekNextStartedActivity());
        }
        // One query and one logout (259) per case, so each refusal led to exactly one login and
        // one disconnect.
        assertEquals(cases.length, sent(257).size());
        // each disconnect logs out
        assertEquals(cases.length, sent(259).size());
    }

    @Test
    public void aRefusedGoogleTokenIsRetriedOnceWithoutIt() {
        String idToken = googleIdToken("101010101010101010101", "dora@example.com");
        // Forced twice, so both the query with the id token and the retry without it are refused.
        serverState.forceLoginResult(-8, "Google sign-in failed.");
        serverState.forceLoginResult(-8, "Google sign-in failed.");
        LoginScreen login = launchLoginScreen();

        signInWithGoogle(login, "dora@example.com", idToken);
        waitForToast("Google sign-in failed.");
        waitUntil("disconnected", () -> !PolarisNet.isRunning() && gameServer.sessions().isEmpty());

        // Two queries: first with the id token, then a retry with variant 3 and an empty token.
        assertEquals(2, sent(257).size());
        assertEquals(idToken, loginQuery(0).token);
        assertEquals(3, loginQuery(1).variant);
        assertEquals("", loginQuery(1).token);
        // Only one toast: the first refusal leads to the retry without showing anything.
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void anOutdatedVersionAndAStatusTextAreShown() {
        // A served version of 2 makes the running app count as outdated, which brings the update
        // notice.
        webServer.put(LoginWebModule.VERSION, "text/plain", "2");
        webServer.put(LoginWebModule.STATUS, "text/plain", "Maintenance tonight from 22:00 to 23:00.");

        launchLoginScreen();

        // Waits until both notices have appeared. The checks below do not depend on the order they
        // came in.
        waitUntil("two notices", () -> ShadowToast.shownToastCount() == 2);
        assertTrue(ShadowToast.showedToast("A new version of SketchIt is available. Please update."));
        assertTrue(ShadowToast.showedToast("Maintenance tonight from 22:00 to 23:00."));
    }

    @Test
    public void theTermsOfServiceShowTheStandInsPage() throws Exception {
        LoginScreen login = launchLoginScreen();

        // This welcome text opens the terms of service dialog.
        login.findViewById(R.id.welcometext5).performClick();
        idle();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Terms of service", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        // Robolectric's WebView records the URL without loading it, so the page content is checked
        // by fetching it separately.
        String url = shadowOf((WebView) dialog.findViewById(R.id.webview)).getLastLoadedUrl();
        assertEquals("https://games.example/tos_sketchit_en.htm", url);
        assertTrue(fetch(url).contains("<h1>Terms of service</h1>"));
    }

    /** What the web stand-in serves for the URL (Robolectric's WebView loads nothing). */
    static String fetch(String url) throws Exception {
        // Reads the whole response as UTF-8. The try block closes the stream even when reading
        // fails.
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
