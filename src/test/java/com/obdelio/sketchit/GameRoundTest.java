/*
 * Plays rounds in the stub server's game room with Alice in the app and the other players on their
 * own connections, reading the screen's title bar, word overlay, chat and player list to follow
 * the turn. Each test first calls gameSettings to reset the timings (no countdown, 60 s turns, 60
 * s pause), and may shorten them under the serverState lock before anyone joins. useWords
 * restricts the room's dictionary so that the drawn word is one of a known few. The helpers at the
 * end unpack the messages the other connections receive: the fields of each message are read in
 * order, so fields that are not needed are still read to get past them.
 */
package com.obdelio.sketchit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Vibrator;
import android.text.Html;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obdelio.engine.polarismultiplayer.GenericMessage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stubs.server.GameRooms;
import stubs.server.GameRounds;
import stubs.server.Player;

/**
 * The round in a game room, from LoginScreen's start: Alice plays in the app, the others on their
 * own connections; the stand-in runs the game. Alice draws on the canvas of DrawingTestBase.
 */
public class GameRoundTest extends DrawingTestBase {

    @Test
    public void aWrongGuessShowsToEveryoneTheRightOneScores() throws Exception {
        // Called only for its resets, so that settings a previous test changed do not carry over.
        gameSettings();
        GameRooms.Room room = addGameRoom("Doodlers");
        useWords(room, "cat");
        OtherClient bob = otherPlayerJoins(addPlayer("Bob"), room);
        OtherClient carol = otherPlayerJoins(addPlayer("Carol"), room);
        GameScreen game = enterGameRoom(addPlayer("Alice"), room);
        // Bob and Carol joined before Alice, and the title bar names Bob as the artist, so Alice
        // is a guesser.
        waitUntil("Bob's turn", () -> text(game, R.id.titleBarRight).startsWith("Bob"));

        say(game, "dog");
        waitUntil("Alice's wrong guess in her chat", () -> rows(game, R.id.conversationListView).contains("Alice: | dog"));
        waitUntil("and in Bob's and Carol's", () -> chatTexts(bob).contains("dog") && chatTexts(carol).contains("dog"));

        // "Cat" against the word "cat" counts as correct, so the comparison ignores case.
        say(game, "Cat");
        Vibrator vibrator = (Vibrator) application.getSystemService(Context.VIBRATOR_SERVICE);
        // The 600 ms vibration is the app's response to the 5430 message telling Alice her guess
        // was right.
        waitUntil("Alice is told she guessed it (5430)", () -> shadowOf(vibrator).getMilliseconds() == 600);
        waitUntil("the others are told someone guessed it (5431)",
                () -> !bob.received(5431).isEmpty() && !carol.received(5431).isEmpty());
        waitUntil("the stand-in's line in the chat",
                () -> rows(game, R.id.conversationListView).contains("Alice guessed the word!"));
        waitUntil("the new scores",
                () -> rows(game, R.id.playerListView).equals(Arrays.asList("Bob | 2", "Carol | 0", "Alice | 10")));
        // The regex accepts "Bob 20" down to "Bob 10", with or without a trailing s, so the check
        // passes however many seconds tick before it runs.
        waitUntil("the turn's time cut to 20 s (5429)", () -> text(game, R.id.titleBarRight).matches("Bob +(20|1\\d)s?"));
        // Unlike the wrong guess, the right word is never passed on to the others' chat.
        assertFalse("the word is not shown to the others", chatTexts(bob).contains("Cat") || chatTexts(carol).contains("Cat"));
    }

    @Test
    public void anEmptyGuessSendsNothing() throws Exception {
        gameSettings();
        GameRooms.Room room = addGameRoom("Doodlers");
        otherPlayerJoins(addPlayer("Bob"), room);
        GameScreen game = enterGameRoom(addPlayer("Alice"), room);
        waitUntil("Bob's turn", () -> text(game, R.id.titleBarRight).startsWith("Bob"));

        // An empty send, then Enter in the empty box, are both expected to send nothing.
        say(game, "");
        EditText box = (EditText) game.findViewById(R.id.chatEditText);
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        // The later guess gives a line to wait for; once it shows, anything the empty attempts had
        // sent would be counted too.
        say(game, "owl");
        waitUntil("the guess after it", () -> rows(game, R.id.conversationListView).contains("Alice: | owl"));
        assertEquals("only the guess went out", 1, sent(5376).size());
    }

    @Test
    public void theArtistAsksForAHintAndSkipsTheWord() throws Exception {
        gameSettings();
        GameRooms.Room room = addGameRoom("Doodlers");
        useWords(room, "cat", "house");
        GameScreen game = enterGameRoom(addPlayer("Alice"), room);
        // Alone in the room, Alice sees "Waiting..." and no round starts until Bob joins.
        waitUntil("Alice waits", () -> text(game, R.id.titleBarRight).equals("Waiting..."));
        OtherClient bob = otherPlayerJoins(addPlayer("Bob"), room);
        waitForTurn(game);
        // The word is read from the server's round because either dictionary word may be drawn
        // first.
        String word = round(room).word;
        assertEquals("Word: " + word, text(game, R.id.wordhintOverlay));

        tap(game.findViewById(R.id.hintbutton));
        // The hint is the first letter followed by underscores for the remaining letters: "cat"
        // gives "c__" and "house" gives "h____".
        waitUntil("Bob sees the first letter (5473)", () -> hints(bob).contains(word.charAt(0) + "____".substring(0, word.length() - 1)));
        waitUntil("Alice sees it revealed in bold",
                () -> Html.toHtml((Spanned) ((TextView) game.findViewById(R.id.wordhintOverlay)).getText())
                        .contains("<b>" + word.charAt(0) + "</b>"));

        tap(game.findViewById(R.id.skipbutton));
        // With two words in the dictionary, skipping one must yield the other.
        String other = word.equals("cat") ? "house" : "cat";
        waitUntil("Alice draws the other word (5462)", () -> text(game, R.id.wordhintOverlay).equals("Word: " + other));
        // Dialog 8 is the confirmation, and with an empty canvas the skip goes out without it.
        assertFalse("skipped without asking: nothing was drawn", isShowing(game, 8));
        // A fresh hint is all underscores, one per letter: "___" for "cat", "_____" for "house".
        waitUntil("Bob's hint is the new word's", () -> hints(bob).get(hints(bob).size() - 1).equals("_____".substring(0, other.length())));

        // Once something is drawn, skipping asks first.
        drawBand(game, 0);
        tap(game.findViewById(R.id.skipbutton));
        tap(dialog(game, 8).findViewById(R.id.cancelbutton));
        assertFalse(isShowing(game, 8));
        assertEquals("Word: " + other, text(game, R.id.wordhintOverlay));
        // Cancelling sends no second skip (5461).
        assertEquals(1, sent(5461).size());
        tap(game.findViewById(R.id.skipbutton));
        tap(dialog(game, 8).findViewById(R.id.confirmbutton));
        waitUntil("the next word (5462)", () -> text(game, R.id.wordhintOverlay).equals("Word: " + word));
        assertEquals(2, sent(5461).size());
        // A confirmed skip clears the canvas, and the last drawing command sent is CLEAR.
        assertEquals("the canvas was cleared for everyone", Arrays.asList(CLEAR), lastCommand());
        assertFalse("the line is gone", isInk(screen(game), 0.5f, band(0)));
    }

    @Test
    public void aTurnCountsDownEndsAndItsSketchIsLikedOrDisliked() throws Exception {
        GameRounds settings = gameSettings();
        synchronized (serverState) {
            settings.countdownSeconds = 3;
            settings.turnSeconds = 3;
            settings.turnEndSeconds = 1;
            // Three players meet minPlayers, so the short countdown starts as soon as Alice joins.
            settings.minPlayers = 3;
        }
        GameRooms.Room room = addGameRoom("Doodlers");
        Player bobPlayer = addPlayer("Bob");
        OtherClient bob = otherPlayerJoins(bobPlayer, room);
        Player carolPlayer = addPlayer("Carol");
        otherPlayerJoins(carolPlayer, room);
        Player alice = addPlayer("Alice");
        GameScreen game = enterGameRoom(alice, room);
        waitUntil("the countdown", () -> text(game, R.id.titleBarRight).startsWith("Starting..."));
        waitUntil("Bob's turn", () -> text(game, R.id.titleBarRight).equals("Bob 3"));
        idleFor(1000);
        // One second after "Bob 3" the bar reads "Bob 2s" or "Bob 1s".
        assertTrue(text(game, R.id.titleBarRight), text(game, R.id.titleBarRight).matches("Bob +[12]s"));

        waitUntil("the end of Bob's turn: the like banner", () -> game.findViewById(R.id.likeImageLayout).isShown());
        assertEquals("Bob's sketch", text(game, R.id.textLike));
        // While the like banner is up, the chat layout is hidden.
        assertEquals(View.GONE, game.findViewById(R.id.layoutChat).getVisibility());
        tap(game.findViewById(R.id.buttonLike));
        assertEquals("Liked", ShadowToast.getTextOfLatestToast());
        assertFalse(game.findViewById(R.id.likeImageLayout).isShown());
        // Bob's connection sees numLikes become "1" through a 340 attribute change.
        waitUntil("Bob is told of his like (340)", () -> attributeValues(bob, "numLikes").contains("1"));

        waitUntil("Carol's turn", () -> text(game, R.id.titleBarRight).startsWith("Carol"));
        waitUntil("the end of Carol's turn", () -> text(game, R.id.textLike).equals("Carol's sketch")
                && game.findViewById(R.id.likeImageLayout).isShown());
        tap(game.findViewById(R.id.buttonDislike));
        assertEquals("Disliked", ShadowToast.getTextOfLatestToast());
        assertFalse(game.findViewById(R.id.likeImageLayout).isShown());
        // A like and a dislike go out as separate messages, 5478 and 5479, one each across the two
        // turns.
        waitUntil("the dislike went out", () -> sent(5479).size() == 1);
        assertEquals(1, sent(5478).size());
        assertEquals("1", bobPlayer.getAttribute("numLikes"));
        assertEquals("0", carolPlayer.getAttribute("numLikes"));
    }

    // --- helpers ---

    /** The texts of the chat lines (5377) the player got. */
    private static List<String> chatTexts(OtherClient player) {
        List<String> texts = new ArrayList<>();
        for (GenericMessage line : player.received(5377)) {
            // Each 5377 line is read field by field: two ints, a string and three ints come before
            // the chat text.
            line.getInt();
            line.getInt();
            line.getString();
            line.getInt();
            line.getInt();
            line.getInt();
            texts.add(line.getString());
        }
        return texts;
    }

    /** The hints (5473) the player got. */
    private static List<String> hints(OtherClient player) {
        List<String> hints = new ArrayList<>();
        for (GenericMessage hint : player.received(5473)) {
            hints.add(hint.getString());
        }
        return hints;
    }

    /** The values of the attribute the player was told of (340 [key, value]). */
    private static List<String> attributeValues(OtherClient player, String key) {
        List<String> values = new ArrayList<>();
        for (GenericMessage change : player.received(340)) {
            // The key is read first and the value only on a match; each 340 message is a separate
            // object, so skipping its value does not affect the next one.
            if (change.getString().equals(key)) {
                values.add(change.getString());
            }
        }
        return values;
    }
}
