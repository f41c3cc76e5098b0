package com.obdelio.sketchit;

import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obdelio.engine.polarismultiplayer.GenericMessage;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import stubs.server.Dictionaries;
import stubs.server.GameRooms;
import stubs.server.GameRounds;
import stubs.server.Player;

/**
 * Game jobs: a player logs in from LoginScreen's start, joins a game room from the lobby and
 * GameScreen opens; the stand-in runs the game in the room (GameRounds: its timings are set here
 * before anyone joins; the words come from the room's dictionary). A second player is an
 * {@link OtherClient}.
 */
public abstract class GameTestBase extends LobbyTestBase {

    /** A game room of the stand-in. */
    protected GameRooms.Room addGameRoom(String name) {
        // All server state is read and changed under this lock.
        synchronized (serverState) {
            return serverState.ext(GameRooms.class).add(name);
        }
    }

    /**
     * The stand-in's game settings, with short timings for tests: no countdown, turns of a
     * minute, a minute's pause after a turn (so a test sees one turn unless it shortens them).
     */
    protected GameRounds gameSettings() {
        synchronized (serverState) {
            GameRounds rounds = serverState.ext(GameRounds.class);
            rounds.countdownSeconds = 0;
            rounds.turnSeconds = 60;
            rounds.turnEndSeconds = 60;
            return rounds;
        }
    }

    /** The game running in the room (null while nobody is in it). */
    protected GameRounds.Round round(GameRooms.Room room) {
        synchronized (serverState) {
            return serverState.ext(GameRounds.class).round(room);
        }
    }

    /** The room draws its words from a dictionary of these words. */
    protected void useWords(GameRooms.Room room, String... words) {
        synchronized (serverState) {
            // The dictionary is named after the room ("Words of Doodlers") in "en". The room finds
            // it by that name, so both lines must agree.
            serverState.ext(Dictionaries.class).add("Words of " + room.name, "en", Arrays.asList(words));
            room.dictionary = "Words of " + room.name;
        }
    }

    /**
     * The player logs in (LobbyTestBase.enterLobby), opens the lobby's Play page and the tab that
     * lists the room (Official, Custom or Private) and taps the room's row: the lobby joins
     * (5393) and opens GameScreen on the stand-in's 5394.
     */
    protected GameScreen enterGameRoom(Player player, final GameRooms.Room room) {
        LobbyScreen lobby = enterLobby(player);
        tapMenu(lobby, R.id.action_play);
        // A nonzero permissions puts the room under Private whatever its type; otherwise a nonzero
        // type means Custom. The list id below follows the same rule.
        tapTab(lobby, room.permissions != 0 ? "Private" : room.type != 0 ? "Custom" : "Official");
        final ListView list = (ListView) lobby.findViewById(room.permissions != 0 ? R.id.privateGameRoomListView
                : room.type != 0 ? R.id.customGameRoomListView : R.id.officialGameRoomListView);
        waitUntil(room.name + " listed", () -> rowWith(list, room.name) >= 0);
        // what the lobby started before (its storage permission requests) stays unanswered
        while (shadowOf(lobby).getNextStartedActivity() != null) {
            idle();
        }
        list.getAdapter().getView(rowWith(list, room.name), null, list).performClick();
        // Lets the join (5393) go out and the server's 5394 come back.
        idle();
        return waitForStarted(lobby, GameScreen.class);
    }

    /** A second player, logged in on its own connection, joins the game room. */
    protected OtherClient otherPlayerJoins(Player player, final GameRooms.Room room) throws IOException {
        final OtherClient other = new OtherClient(player.getToken());
        // 597 is taken as the sign of a finished login; joining before it would be sent too early.
        waitUntil(player.getName() + " logged in", () -> !other.received(597).isEmpty());
        GenericMessage join = new GenericMessage((short) 5393);
        // The same 5393 the lobby sends: the room id, then a string left empty here.
        join.putInt(room.id);
        join.putString("");
        other.send(join);
        // 5408 marks the player in the room.
        waitUntil(player.getName() + " in the room", () -> !other.received(5408).isEmpty());
        return other;
    }

    // --- the game screen ---

    protected static String text(GameScreen game, int id) {
        return ((TextView) game.findViewById(id)).getText().toString();
    }

    /** Types the text into the chat box and taps send. */
    protected void say(GameScreen game, String text) {
        ((EditText) game.findViewById(R.id.chatEditText)).setText(text);
        tap(game.findViewById(R.id.buttonSendChat));
    }

    /** The rows of the game's chat (or player list), as shown. */
    protected static List<String> rows(GameScreen game, int listId) {
        return rows((ListView) game.findViewById(listId));
    }

}
