/*
 * Drives the game screen's options menu and back key under Robolectric, against the stub server's
 * game room. aliceWaitsWithBob raises minPlayers to 3 before Alice enters, so no turn starts and
 * the screen stays quiet. press feeds a key down and up, then idles so that the dialog the key
 * opens exists before a test looks it up by id. The menu test reopens dialog 11 for each pick,
 * because every pick closes it. The leave test follows the back key through the confirm dialog to
 * the lobby while Bob's own connection watches the 5409 player counts.
 */
package com.obdelio.sketchit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.obdelio.engine.polarismultiplayer.GenericMessage;

import java.util.List;

import org.junit.Test;

import stubs.server.GameRooms;

/**
 * The game screen's menu and leaving the room, from LoginScreen's start: Alice in the app waits
 * in a game room with Bob.
 */
public class GameMenuTest extends GameTestBase {

    private GameScreen aliceWaitsWithBob(GameRooms.Room room) throws Exception {
        synchronized (serverState) {
            // Changed under the serverState lock, as every access to the server state in these
            // tests is; with 3 required and at most two players here, the round never starts.
            gameSettings().minPlayers = 3;
        }
        return enterGameRoom(addPlayer("Alice"), room);
    }

    private void press(GameScreen game, int keyCode) {
        // Down and up both go through dispatchKeyEvent so the screen sees a complete key press.
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        idle();
    }

    @Test
    public void theMenuOpensPreferencesRulesRatingAndAbout() throws Exception {
        GameRooms.Room room = addGameRoom("Doodlers");
        GameScreen game = aliceWaitsWithBob(room);

        press(game, KeyEvent.KEYCODE_MENU);
        tap(dialog(game, 11).findViewById(R.id.preferencesButton));
        assertFalse("the menu closed", isShowing(game, 11));
        Dialog preferences = dialog(game, 1);
        preferences.findViewById(R.id.preferences1).performClick();
        // The default passed is true, so the assertion holds only if the click actually stored
        // false.
        assertFalse("vibration is off", PreferenceManager.getDefaultSharedPreferences(application)
                .getBoolean("preferences_vibration", true));
        preferences.cancel();
        idle();

        press(game, KeyEvent.KEYCODE_MENU);
        tap(dialog(game, 11).findViewById(R.id.rulesButton));
        WebView rules = (WebView) dialog(game, 17).findViewById(R.id.webview);
        assertEquals("http://rules.example/rules_sketchit_en.htm", shadowOf(rules).getLastLoadedUrl());
        dialog(game, 17).cancel();
        idle();

        press(game, KeyEvent.KEYCODE_MENU);
        tap(dialog(game, 11).findViewById(R.id.rateButton));
        Intent store = shadowOf(game).getNextStartedActivity();
        assertNotNull("the store was opened", store);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.obdelio.sketchit", store.getDataString());
        // Opening the store also closes the menu, unlike the preferences and rules picks, which
        // are cancelled by hand.
        assertFalse(isShowing(game, 11));

        press(game, KeyEvent.KEYCODE_MENU);
        tap(dialog(game, 11).findViewById(R.id.aboutButton));
        findText(content(dialog(game, 0)), "About SketchIt 1.0");
    }

    @Test
    public void leavingReturnsToTheLobby() throws Exception {
        GameRooms.Room room = addGameRoom("Doodlers");
        OtherClient bob = otherPlayerJoins(addPlayer("Bob"), room);
        GameScreen game = aliceWaitsWithBob(room);
        // A count of 2 means Bob and Alice.
        waitUntil("Bob sees Alice come in", () -> lastCount(bob) == 2);

        press(game, KeyEvent.KEYCODE_BACK);
        tap(dialog(game, 6).findViewById(R.id.confirmbutton));
        assertTrue(game.isFinishing());
        // Exactly one leave message, not one per key event.
        waitUntil("the leave went out (5397)", () -> sent(5397).size() == 1);
        waitForStarted(game, LobbyScreen.class);
        waitUntil("Bob sees Alice go", () -> lastCount(bob) == 1);
        synchronized (serverState) {
            assertEquals(1, room.members.size());
        }
    }

    /** The number of players the last 5409 told the player. */
    private static int lastCount(OtherClient player) {
        List<GenericMessage> counts = player.received(5409);
        // Only the newest 5409 counts, so a sequence telling 2 then 1 yields 1; with none received
        // yet the result is 0, which never matches the counts waited for.
        return counts.isEmpty() ? 0 : counts.get(counts.size() - 1).getInt();
    }
}
