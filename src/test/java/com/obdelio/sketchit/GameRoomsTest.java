package com.obdelio.sketchit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.obdelio.engine.polarismultiplayer.GenericMessage;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.GameRooms;
import stubs.server.GameRounds;
import stubs.server.Player;

/** Game rooms in the lobby's Play page: the three lists, a room's info, joining, creating. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameRoomsTest extends LobbyTestBase {

    private GameRooms gameRooms() {
        return serverState.ext(GameRooms.class);
    }

    private ListView list(LobbyScreen lobby, int id) {
        return (ListView) lobby.findViewById(id);
    }

    /** Opens the Play page and the tab, and waits for the room's row there. */
    private ListView showRoom(LobbyScreen lobby, String tab, int listId, String room) {
        tapMenu(lobby, R.id.action_play);
        tapTab(lobby, tab);
        ListView list = list(lobby, listId);
        assertEquals(View.VISIBLE, list.getVisibility());
        waitUntil(room + " listed", () -> rowWith(list, room) >= 0);
        return list;
    }

    /** Taps the row's join area (the row itself). */
    private void join(ListView list, String room) {
        list.getAdapter().getView(rowWith(list, room), null, list).performClick();
        idle();
    }

    /** Waits for the GameScreen the lobby starts and opens it (passing over the permission requests the lobby started before). */
    private GameScreen openedGame(LobbyScreen lobby) {
        while (shadowOf(lobby).peekNextStartedActivity() != null
                && shadowOf(lobby).peekNextStartedActivity().getComponent() == null) {
            shadowOf(lobby).getNextStartedActivity();
        }
        return waitForStarted(lobby, GameScreen.class);
    }

    /**
     * The official, custom and private lists show the rooms the stand-in pushes (5392); a room
     * no longer pushed drops out once 16 s passed without a refresh.
     */
    @Test
    public void listsTheRoomsByKind() {
        GameRooms.Room official = gameRooms().add("Official 1");
        official.maxPlayers = 10;
        GameRooms.Room custom = gameRooms().add("Bob's doodles");
        custom.type = 1;
        custom.owner = addPlayer("Bob").getId();
        custom.dictionary = "Deutsch";
        custom.language = "de";
        GameRooms.Room hidden = gameRooms().add("Secret club");
        hidden.type = 1;
        hidden.permissions = 1;
        GameRooms.Room closing = gameRooms().add("Official 2");
        LobbyScreen lobby = enterLobby(addPlayer("Alice"));

        ListView officialList = showRoom(lobby, "Official", R.id.officialGameRoomListView, "Official 1");
        assertTrue(rows(officialList).toString(), rows(officialList).get(rowWith(officialList, "Official 1")).contains("0 / 10 (60 m)"));
        assertTrue(rowWith(officialList, "Official 2") >= 0);
        assertEquals(2, rows(officialList).size());
        ListView customList = showRoom(lobby, "Custom", R.id.customGameRoomListView, "Bob's doodles");
        assertTrue(rows(customList).get(0).contains("Dict: Deutsch"));
        assertEquals(1, rows(customList).size());
        ListView privateList = showRoom(lobby, "Private", R.id.privateGameRoomListView, "Secret club");
        assertEquals(1, rows(privateList).size());
        assertEquals(View.GONE, officialList.getVisibility());

        synchronized (serverState) {
            gameRooms().remove(closing);
        }
        // the lobby drops a row 16 s (real time) after its last refresh
        waitUntil("Official 2 dropped", () -> rowWith(officialList, "Official 2") < 0 && rowWith(officialList, "Official 1") >= 0);
        waitUntil("the others listed again", () -> rows(customList).size() == 1 && rows(privateList).size() == 1);
    }

    /**
     * The row's info button asks for the room's state (5395 → 5396): players and scores, and on
     * the Live tab who draws and the live image of the picture from the web stand-in, named by
     * the MD5 of all the room name's UTF-8 bytes.
     */
    @Test
    public void showsARoomsInfoWithTheLiveImage() throws Exception {
        GameRooms.Room room = gameRooms().add("Café 1");
        GameRounds settings = serverState.ext(GameRounds.class);
        settings.countdownSeconds = 0;
        Player bob = addPlayer("Bob");
        OtherClient bobClient = inGameRoom(bob, room);
        OtherClient carol = inGameRoom(addPlayer("Carol"), room);
        try {
            waitUntil("Bob's turn", () -> !bobClient.received(5415).isEmpty());
            for (short[] command : new short[][] {{0, 0, 5, 255, 0, 0}, {1, 1000, 3500}, {2, 8000, 3500}, {3}}) {
                GenericMessage draw = new GenericMessage((short) 5456);
                for (short value : command) {
                    draw.putShort(value);
                }
                bobClient.send(draw);
            }
            waitUntil("the drawing on the stand-in", () -> gameServer.received(5456).size() == 4);

            LobbyScreen lobby = enterLobby(addPlayer("Alice"));
            ListView list = showRoom(lobby, "Official", R.id.officialGameRoomListView, "Café 1");
            tap(list.getAdapter().getView(rowWith(list, "Café 1"), null, list).findViewById(R.id.info_button));
            waitUntil("the room's info", () -> ShadowDialog.getLatestDialog() != null
                    && findTextOrNull(content(ShadowDialog.getLatestDialog()), "2/8") != null);
            Dialog info = ShadowDialog.getLatestDialog();
            assertEquals(room.id, sent(5395).get(0).getInt());
            assertTrue(texts(info.findViewById(R.id.content_view)), texts(info.findViewById(R.id.content_view)).contains("Bob"));
            assertTrue(texts(info.findViewById(R.id.content_view)).contains("Carol"));

            tapText(content(info), "Live");
            assertEquals("Bob", ((TextView) info.findViewById(R.id.text1)).getText().toString());
            ImageView live = (ImageView) info.findViewById(R.id.liveview);
            waitUntil("the live image", () -> live.getDrawable() instanceof BitmapDrawable
                    && ((BitmapDrawable) live.getDrawable()).getBitmap().getWidth() == 825);
            Bitmap picture = ((BitmapDrawable) live.getDrawable()).getBitmap();
            int stroke = picture.getPixel(450, 350);
            int paper = picture.getPixel(450, 100);
            assertTrue(Integer.toHexString(stroke), Color.red(stroke) > 200 && Color.green(stroke) < 80);
            assertTrue(Integer.toHexString(paper), Color.red(paper) > 200 && Color.green(paper) > 200);
            assertTrue(webServer.requests().toString(), webServer.requests().stream().anyMatch(request -> request.startsWith(
                    "GET http://gs1.gameserver.example/sketchit_live/" + SessionManager.md5("Café 1") + ".jpg?hash=")));
        } finally {
            bobClient.close();
            carol.close();
        }
    }

    /** A player on a second connection who joins the game room. */
    private OtherClient inGameRoom(Player player, GameRooms.Room room) throws Exception {
        OtherClient other = new OtherClient(player.getToken());
        waitUntil(player.getName() + " online", player::hasSession);
        GenericMessage join = new GenericMessage((short) 5393);
        join.putInt(room.id);
        join.putString("");
        other.send(join);
        waitUntil(player.getName() + " in " + room.name, () -> room.members.contains(player));
        return other;
    }

    /** Joining a room (5393 → 5394 [1]) opens GameScreen. */
    @Test
    public void joiningOpensTheGame() {
        GameRooms.Room room = gameRooms().add("Official 1");
        Player alice = addPlayer("Alice");
        LobbyScreen lobby = enterLobby(alice);
        ListView list = showRoom(lobby, "Official", R.id.officialGameRoomListView, "Official 1");

        join(list, "Official 1");
        GameScreen game = openedGame(lobby);
        assertNotNull(game);
        assertTrue(lobby.isFinishing());
        assertTrue(room.members.contains(alice));
        GenericMessage request = sent(5393).get(0);
        assertEquals(room.id, request.getInt());
        assertEquals("", request.getString());
    }

    /**
     * A join the stand-in refuses shows why: the room filled up (0), is gone (-1), needs more
     * reputation (-2) or a password that was wrong (-3, asked for in dialog 23); a room listed full
     * is not asked for.
     */
    @Test
    public void refusedJoinsShowWhy() throws Exception {
        GameRooms.Room filling = gameRooms().add("Filling up");
        filling.maxPlayers = 1;
        GameRooms.Room closing = gameRooms().add("Closing");
        GameRooms.Room experts = gameRooms().add("Experts");
        experts.minReputation = 500;
        GameRooms.Room full = gameRooms().add("Full house");
        full.maxPlayers = 0;
        GameRooms.Room club = gameRooms().add("Club");
        club.type = 1;
        club.permissions = 1;
        club.password = "secret";
        Player bob = addPlayer("Bob");
        LobbyScreen lobby = enterLobby(addPlayer("Alice"));
        ListView list = showRoom(lobby, "Official", R.id.officialGameRoomListView, "Full house");

        join(list, "Full house");
        waitForToast(lobby.getString(R.string.joinRoomFull));
        assertTrue(sent(5393).isEmpty());

        OtherClient bobClient = new OtherClient(bob.getToken());
        try {
            waitUntil("Bob online", bob::hasSession);
            GenericMessage bobJoins = new GenericMessage((short) 5393);
            bobJoins.putInt(filling.id);
            bobJoins.putString("");
            bobClient.send(bobJoins);
            // The lobby's list still shows a free place: the main looper does not run until the tap.
            while (!filling.members.contains(bob)) {
                Thread.sleep(10);
            }
            join(list, "Filling up");
            waitForToast(lobby.getString(R.string.joinRoomFull));
            assertEquals(1, sent(5393).size());
        } finally {
            bobClient.close();
        }

        synchronized (serverState) {
            gameRooms().remove(closing);
        }
        join(list, "Closing");
        waitForToast(lobby.getString(R.string.joinRoomNotExisting));

        join(list, "Experts");
        waitForToast(lobby.getString(R.string.joinRoomRequirementsNotMet1) + " 500 "
                + lobby.getString(R.string.joinRoomRequirementsNotMet2));

        ListView privateList = showRoom(lobby, "Private", R.id.privateGameRoomListView, "Club");
        join(privateList, "Club");
        Dialog password = dialog(lobby, 23);
        ((EditText) password.findViewById(R.id.password)).setText("guess");
        tap(password.findViewById(R.id.confirmbutton));
        waitForToast(lobby.getString(R.string.joinRoomPermissionsNotMet));
        assertEquals("guess", lastPassword());
        assertFalse(lobby.isFinishing());
    }

    private String lastPassword() {
        GenericMessage last = sent(5393).get(sent(5393).size() - 1);
        last.getInt();
        return last.getString();
    }

    /**
     * With the artist kit, dialog 27 lists the dictionaries (5765 → 5766) and creates a room
     * (5760 → 5761), which the player joins (5393) and plays in.
     */
    @Test
    public void createsARoom() {
        Player alice = addPlayer("Alice");
        alice.setAttribute("premiumArtistKit", "1");
        alice.setAttribute("reputation", "20");
        LobbyScreen lobby = enterLobby(alice);
        tapMenu(lobby, R.id.action_play);
        tapTab(lobby, "+");
        Dialog create = dialog(lobby, 27);
        Spinner dictionaries = (Spinner) create.findViewById(R.id.dictionary);
        waitUntil("the dictionaries", () -> dictionaries.getAdapter().getCount() == 2);
        assertEquals("English [en] (15)", dictionaries.getAdapter().getItem(0));
        assertEquals("Deutsch [de] (15)", dictionaries.getAdapter().getItem(1));

        ((EditText) create.findViewById(R.id.name)).setText("Doodle den");
        ((EditText) create.findViewById(R.id.motd)).setText("Be quick");
        ((EditText) create.findViewById(R.id.reputation)).setText("10");
        ((EditText) create.findViewById(R.id.maxplayers)).setText("4");
        tap(create.findViewById(R.id.modespeed));
        tap(create.findViewById(R.id.permissionsfriends));
        tap(create.findViewById(R.id.permissionspassword));
        ((EditText) create.findViewById(R.id.password)).setText("owl");
        dictionaries.setSelection(1);
        idle();
        tap(create.findViewById(R.id.createbutton));

        openedGame(lobby);
        GameRooms.Room room = gameRooms().rooms().get(0);
        assertEquals("Doodle den", room.name);
        assertEquals(alice.getId(), room.owner);
        assertEquals("Be quick", room.motd);
        assertEquals(1, room.mode);
        assertEquals("password, not friends", 1, room.permissions);
        assertEquals("owl", room.password);
        assertEquals(4, room.maxPlayers);
        assertEquals(10, room.minReputation);
        assertEquals("Deutsch", room.dictionary);
        assertEquals("de", room.language);
        assertTrue(room.members.contains(alice));
    }

    /** Without the premiums the create tabs show what is needed instead of the forms. */
    @Test
    public void creatingNeedsThePremiums() {
        LobbyScreen lobby = enterLobby(addPlayer("Alice"));
        tapMenu(lobby, R.id.action_play);
        tapTab(lobby, "+");
        Dialog game = dialog(lobby, 27);
        assertEquals(View.VISIBLE, game.findViewById(R.id.noartistpremiumhint).getVisibility());
        assertEquals(View.GONE, game.findViewById(R.id.createlayout).getVisibility());
        game.cancel();
        idle();

        Dialog chat = openJoinDialog(lobby);
        tapText(content(chat), lobby.getString(R.string.create));
        assertNotNull(findText(content(chat), lobby.getString(R.string.noSocialPremiumHint)));
        assertEquals(View.GONE, chat.findViewById(R.id.createlayout).getVisibility());
        assertFalse(isShowing(lobby, 27));
    }
}
