package com.obdelio.sketchit;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Vibrator;

import com.obdelio.engine.polarismultiplayer.GenericMessage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import stubs.server.GameRooms;
import stubs.server.GameRounds;
import stubs.server.Player;

/**
 * The round in a game room, from LoginScreen's start: Alice plays in the app, Bob on his own
 * connection; the stand-in runs the game.
 */
public class GameRoundTest extends GameTestBase {

    /** Bob joins first, so he draws first; then Alice through the app. Waits for Bob's turn. */
    private GameScreen aliceGuessesWhileBobDraws(GameRooms.Room room, OtherClient[] bob) throws Exception {
        bob[0] = otherPlayerJoins(addPlayer("Bob"), room);
        final GameScreen game = enterGameRoom(addPlayer("Alice"), room);
        waitUntil("Bob's turn", () -> text(game, R.id.titleBarRight).startsWith("Bob"));
        return game;
    }

    @Test
    public void aWrongGuessShowsToEveryoneTheRightOneScores() throws Exception {
        GameRounds settings = gameSettings();
        settings.words.clear();
        settings.words.add("cat");
        GameRooms.Room room = addGameRoom("Doodlers");
        OtherClient[] bob = new OtherClient[1];
        GameScreen game = aliceGuessesWhileBobDraws(room, bob);

        say(game, "dog");
        waitUntil("Alice's wrong guess in her chat", () -> rows(game, R.id.conversationListView).contains("Alice: | dog"));
        waitUntil("and in Bob's", () -> chatTexts(bob[0]).contains("dog"));

        say(game, "Cat");
        Vibrator vibrator = (Vibrator) application.getSystemService(Context.VIBRATOR_SERVICE);
        waitUntil("Alice is told she guessed it (5430)", () -> shadowOf(vibrator).getMilliseconds() == 600);
        waitUntil("Bob is told someone guessed it (5431)", () -> !bob[0].received(5431).isEmpty());
        waitUntil("the stand-in's line in the chat",
                () -> rows(game, R.id.conversationListView).contains("Alice guessed the word!"));
        waitUntil("the new scores", () -> rows(game, R.id.playerListView).equals(Arrays.asList("Bob | 2", "Alice | 10")));
        assertFalse("the word is not shown to Bob", chatTexts(bob[0]).contains("Cat"));
    }

    /** The texts of the chat lines (5377) the player got. */
    private static List<String> chatTexts(OtherClient player) {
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
