/*
 * Checks room chat, whispers and the chat/player switch while Alice, in the app, shares a game
 * room with Bob and Carol on their own connections. A minimum of four players keeps the game from
 * starting, so every line stays chat. Lines the other clients send are 5376 messages; what they
 * receive is read back as 5377 for room lines and 5712 for whispers, each decoded by lines.
 * Whispers are checked from both sides: Carol must get no 5712 and no whispered text among her
 * room lines.
 */
package com.obdelio.sketchit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.obdelio.engine.polarismultiplayer.GenericMessage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import stubs.server.GameRooms;
import stubs.server.Player;

/**
 * Chat in a game room, from LoginScreen's start: Alice in the app, Bob and Carol on their own
 * connections, while the room waits for a fourth player.
 */
public class GameChatTest extends GameTestBase {

    private GameRooms.Room waitingRoom() {
        synchronized (serverState) {
            // The setting is changed while holding the serverState lock; with four required, the
            // three players here never start a game.
            gameSettings().minPlayers = 4;
        }
        return addGameRoom("Doodlers");
    }

    @Test
    public void chatAndWhispersInTheRoom() throws Exception {
        GameRooms.Room room = waitingRoom();
        OtherClient bob = otherPlayerJoins(addPlayer("Bob"), room);
        OtherClient carol = otherPlayerJoins(addPlayer("Carol"), room);
        Player alice = addPlayer("Alice");
        GameScreen game = enterGameRoom(alice, room);

        say(game, "hello");
        // Rows join the sender and the text with " | ".
        waitUntil("Alice's line in her chat", () -> rows(game, R.id.conversationListView).contains("Alice: | hello"));
        waitUntil("and in the others'", () -> lines(bob, 5377).contains("hello") && lines(carol, 5377).contains("hello"));

        GenericMessage line = new GenericMessage((short) 5376, 384);
        // An int of 0 before the text sends the line to the whole room.
        line.putInt(0);
        line.putString("hi Alice");
        bob.send(line);
        waitUntil("Bob's line in Alice's chat", () -> rows(game, R.id.conversationListView).contains("Bob: | hi Alice"));

        // "/w Bob" before the text sends it only to Bob, as 5712.
        say(game, "/w Bob psst");
        waitUntil("the whisper reaches Bob (5712)", () -> lines(bob, 5712).contains("psst"));
        waitUntil("Alice sees what she whispered",
                () -> rows(game, R.id.conversationListView).contains("Alice: | [-> Bob] psst"));
        // After a whisper the box keeps "/w Bob " for the next one.
        assertEquals("the box is ready for the next whisper", "/w Bob ",
                ((EditText) game.findViewById(R.id.chatEditText)).getText().toString());

        GenericMessage whisper = new GenericMessage((short) 5376, 384);
        // The negated player id sends the text as a whisper to that player alone.
        whisper.putInt(-alice.getId());
        whisper.putString("secret");
        bob.send(whisper);
        waitUntil("Bob's whisper in Alice's chat", () -> rows(game, R.id.conversationListView).contains("Bob: | secret"));
        // Carol's room lines are exactly the two room lines, with neither whisper among them.
        waitUntil("Carol got the room's lines", () -> lines(carol, 5377).equals(Arrays.asList("hello", "hi Alice")));
        assertTrue("Carol got no whisper", carol.received(5712).isEmpty());

        // 17 characters repeated 15 times gives 255 characters, which must arrive unbroken.
        String cyrillic = "Привет, комната! ".repeat(15);
        say(game, cyrillic);
        waitUntil("255 Cyrillic characters reach Bob whole", () -> lines(bob, 5377).contains(cyrillic));
    }

    @Test
    public void theSwitchShowsThePlayersOrTheChat() throws Exception {
        GameRooms.Room room = waitingRoom();
        otherPlayerJoins(addPlayer("Bob"), room);
        GameScreen game = enterGameRoom(addPlayer("Alice"), room);
        ListView chat = (ListView) game.findViewById(R.id.conversationListView);
        ListView players = (ListView) game.findViewById(R.id.playerListView);
        assertTrue(chat.isShown());

        tap(game.findViewById(R.id.buttonSwitchChat));
        assertEquals(View.GONE, chat.getVisibility());
        assertTrue(players.isShown());
        // Each row shows a name and a score of 0, Bob listed before Alice.
        waitUntil("both players listed", () -> rows(players).equals(Arrays.asList("Bob | 0", "Alice | 0")));

        tap(game.findViewById(R.id.buttonSwitchChat));
        assertTrue(chat.isShown());
        assertEquals(View.GONE, players.getVisibility());
    }

    /** The texts of the chat lines (5377) or private messages (5712) the player got. */
    private static List<String> lines(OtherClient player, int opcode) {
        List<String> texts = new ArrayList<>();
        for (GenericMessage line : player.received(opcode)) {
            // Skips the fields ahead of the text: int, int, string, then three ints, plus a
            // boolean in whisper messages.
            line.getInt();
            line.getInt();
            line.getString();
            line.getInt();
            line.getInt();
            line.getInt();
            if (opcode == 5712) {
                line.getBoolean();
            }
            texts.add(line.getString());
        }
        return texts;
    }
}
