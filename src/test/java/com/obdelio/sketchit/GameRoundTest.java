package com.obdelio.sketchit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obdelio.engine.polarismultiplayer.GenericMessage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import stubs.server.GameRooms;
import stubs.server.GameRounds;

/**
 * The round in a game room, from LoginScreen's start: the app's player and a second player (on
 * its own connection) in one room of the stand-in, which runs the game.
 */
public class GameRoundTest extends StandInTestBase {

    /** Short timings and one word, so a test knows what to guess. */
    private GameRounds rounds(String word) {
        synchronized (serverState) {
            GameRounds rounds = serverState.ext(GameRounds.class);
            rounds.countdownSeconds = 0;
            rounds.turnSeconds = 60;
            rounds.turnEndSeconds = 60;
            rounds.words.clear();
            rounds.words.add(word);
            return rounds;
        }
    }

    /** Bob joins first (so he draws first), then Alice through the app; waits until Bob's turn started. */
    private GameScreen aliceGuessesBobDraws(GameRooms.Room room, RemotePlayer bob) {
        bob.joinRoom(room.id);
        waitUntil("Bob waits in the room", () -> !bob.received(5413).isEmpty());
        final GameScreen game = joinGameRoom(logInToLobby("Alice", "tokenA"), room);
        waitUntil("Bob's turn", () -> text(game, R.id.titleBarRight).startsWith("Bob"));
        return game;
    }

    @Test
    public void aWrongGuessShowsToEveryoneTheRightOneScores() throws Exception {
        rounds("cat");
        GameRooms.Room room = addGameRoom("Doodlers");
        RemotePlayer bob = remotePlayer("Bob", "tokenB");
        GameScreen game = aliceGuessesBobDraws(room, bob);

        type(game, "dog");
        waitUntil("Alice's wrong guess in her chat", () -> rows(game, R.id.conversationListView).contains("Alice: dog"));
        waitUntil("and in Bob's", () -> chatTexts(bob).contains("dog"));

        type(game, "Cat");
        Vibrator vibrator = (Vibrator) application.getSystemService(Context.VIBRATOR_SERVICE);
        waitUntil("Alice is told she guessed it (5430)", () -> shadowOf(vibrator).getMilliseconds() == 600);
        waitUntil("Bob is told someone guessed it (5431)", () -> !bob.received(5431).isEmpty());
        waitUntil("the stand-in's line in the chat", () -> rows(game, R.id.conversationListView).contains("Alice guessed the word!"));
        waitUntil("the new scores", () -> rows(game, R.id.playerListView).equals(Arrays.asList("Bob 2", "Alice 10")));
        assertTrue("the word is not shown to Bob", !chatTexts(bob).contains("Cat"));
    }

    // --- what the screen shows ---

    private static String text(GameScreen game, int id) {
        return ((TextView) game.findViewById(id)).getText().toString();
    }

    private void type(GameScreen game, String text) {
        ((EditText) game.findViewById(R.id.chatEditText)).setText(text);
        game.findViewById(R.id.buttonSendChat).performClick();
        idle();
    }

    /** The rows of a list as shown: the texts of each row's text views, joined by a space. */
    private static List<String> rows(GameScreen game, int listId) {
        ListView list = (ListView) game.findViewById(listId);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            StringBuilder row = new StringBuilder();
            collect(list.getAdapter().getView(i, null, list), row);
            rows.add(row.toString().trim());
        }
        return rows;
    }

    private static void collect(View view, StringBuilder row) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            row.append(' ').append(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), row);
            }
        }
    }

    /** The texts of the chat lines (5377) the player got. */
    private static List<String> chatTexts(RemotePlayer player) {
        List<String> texts = new ArrayList<>();
        for (GenericMessage line : player.received(5377)) {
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
}
