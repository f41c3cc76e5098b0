/*
 * Tests what Alice can do with another player's profile dialog (id 5) in a room that never starts
 * a turn, because waitingRoom sets minPlayers to 4 and at most three players join. The other
 * players are set up directly in the stub server (attributes, friendships, sketches, private
 * messages) and join on their own connections; Alice enters through the lobby.
 * openProfileFromPlayerList switches the game screen to the player list, waits for the row and
 * taps it. Each test then checks the requests the app sent with waitForSent (the second argument
 * is which occurrence of that message id) and what the stub server or the other connections
 * observe in return.
 */
package com.obdelio.sketchit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.obdelio.engine.polarismultiplayer.GenericMessage;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stubs.server.Friendships;
import stubs.server.GameRooms;
import stubs.server.GameRounds;
import stubs.server.Player;
import stubs.server.PrivateMessages;
import stubs.server.Sketches;

/**
 * The other players in a game room, from LoginScreen's start: Alice in the app opens their
 * profiles (dialog 5) from the player list or a chat row, votes to kick or, owning the room, bans.
 */
public class GamePlayersTest extends GameTestBase {

    /** A room that waits for more players, so no turn starts. */
    private GameRooms.Room waitingRoom() {
        synchronized (serverState) {
            // With 4 required and no test adding more than three players, the room stays in its
            // waiting state, so no turn, timer or word interferes with the dialogs.
            gameSettings().minPlayers = 4;
        }
        return addGameRoom("Doodlers");
    }

    /** Shows the player list and taps the player's row. */
    private Dialog openProfileFromPlayerList(GameScreen game, String name) {
        // This tap switches the screen from chat to the player list; the list is not the view
        // shown first.
        tap(game.findViewById(R.id.buttonSwitchChat));
        ListView players = (ListView) game.findViewById(R.id.playerListView);
        // Rows arrive asynchronously from the server, so the helper polls until the name appears
        // before it taps.
        waitUntil(name + " listed", () -> rowWith(players, name) >= 0);
        tapRow(players, rowWith(players, name));
        return dialog(game, 5);
    }

    @Test
    public void aProfileFromThePlayerListWithFriendsAndGallery() throws Exception {
        Player alice = addPlayer("Alice");
        Player bob = addPlayer("Bob");
        Player carol = addPlayer("Carol");
        bob.setAttribute("reputation", "1300");
        bob.setAttribute("numDrawings", "120");
        bob.setAttribute("premiumArtExhibition", "1");
        // Carol is Bob's only friend, which is why friends_value must read "1" and the Friends tab
        // must show exactly one row.
        Friendships.of(serverState).befriend(bob, carol);
        // A 160 by 160 image filled with one colour, so any pixel read back later identifies it.
        Sketches.Sketch boat = Sketches.of(serverState).add(bob, "boat", 9.25f, png(160, 160, 0x2255aa));
        GameRooms.Room room = waitingRoom();
        otherPlayerJoins(bob, room);
        GameScreen game = enterGameRoom(alice, room);

        Dialog profile = openProfileFromPlayerList(game, "Bob");
        // Opening the profile sends a 5509 request carrying the player's name; the stats shown
        // next come back in the 5510 reply.
        assertEquals("Bob", waitForSent(5509, 1).getString());
        View root = profile.getWindow().getDecorView();
        assertEquals("Bob", title(profile));
        waitUntil("Bob's stats (5510)", () -> text(root, R.id.reputation_value).equals("1300"));
        assertEquals("120", text(root, R.id.drawings_value));
        assertEquals("1", text(root, R.id.friends_value));

        // The 5637 request with Bob's id is checked before the Friends tab is picked, and its rows
        // appear only after the reply arrives.
        assertEquals(bob.getId(), waitForSent(5637, 1).getInt());
        pickDialogTab(profile, "Friends");
        AbsListView friends = root.findViewById(R.id.friendListView);
        waitForRows(friends, 1);
        assertTrue(texts(row(friends, 0)), texts(row(friends, 0)).contains("Carol"));

        assertEquals(bob.getId(), waitForSent(5938, 1).getInt());
        pickDialogTab(profile, "Gallery");
        AbsListView gallery = root.findViewById(R.id.sketchesListView);
        waitForRows(gallery, 1);
        assertEquals("boat", texts(row(gallery, 0)));
        tapRow(gallery, 0);
        Dialog sketch = dialog(game, 20);
        View sketchRoot = sketch.getWindow().getDecorView();
        assertEquals("boat", title(sketch));
        Bitmap picture = waitForPicture((ImageView) sketchRoot.findViewById(R.id.sketch));
        // The centre pixel of the 160 by 160 image is (80, 80); the colour 0x2255aa comes back
        // fully opaque, as 0xff2255aa.
        assertEquals(0xff2255aa, picture.getPixel(80, 80));
        // Confirms that the picture was fetched by id from the game server's sketch page rather
        // than taken from the server message.
        assertTrue(webServer.requests().contains("GET http://gs1.gameserver.example/sketch.php?id=" + boat.id));
        assertShownWhole(sketch, "GameSketchDialog", R.id.save_view, R.id.share_view, R.id.sketch, R.id.playername_value);

        sketchRoot.findViewById(R.id.save_icon).performClick();
        String toast = ShadowToast.getTextOfLatestToast();
        // The saved file name is only checked by its prefix, because the rest of it varies from
        // run to run.
        assertTrue(toast, toast.startsWith(game.getString(R.string.saveImageSuccess) + " sketch_"));
        sketchRoot.findViewById(R.id.share_icon).performClick();
        Intent share = shadowOf(game).getNextStartedActivity();
        assertNotNull("a share intent", share);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/*", share.getType());
        // The share carries the app's own content URI for the shared sketch file, not a file path.
        assertEquals("content://com.obdelio.sketchit/sketchit/sharedsketch.jpg", share.getData().toString());

        sketch.cancel();
        idle();
        // Switching the static theme before reopening makes the sketch dialog use its dark layout;
        // it is set after the first dialog is cancelled so that one was checked in the default
        // theme.
        SessionManager.theme = 1;
        tapRow(gallery, 0);
        waitForPicture((ImageView) dialog(game, 20).findViewById(R.id.sketch));
        assertShownWhole(dialog(game, 20), "GameSketchDialogDark", R.id.save_view, R.id.share_view, R.id.sketch, R.id.playername_value);
    }

    @Test
    public void aProfileFromAChatRowWithPrivateChatFriendRequestIgnoreAndAchievements() throws Exception {
        Player alice = addPlayer("Alice");
        Player bob = addPlayer("Bob");
        PrivateMessages.of(serverState).send(bob, alice, "Hi Alice");
        GameRooms.Room room = waitingRoom();
        OtherClient bobsPhone = otherPlayerJoins(bob, room);
        GameScreen game = enterGameRoom(alice, room);
        chat(bobsPhone, 0, "anyone here?");
        ListView chat = (ListView) game.findViewById(R.id.conversationListView);
        // The chat row is tapped rather than the player list, which shows that a line of chat also
        // opens the sender's profile.
        waitUntil("Bob's line", () -> rowWith(chat, "anyone here?") >= 0);

        tapRow(chat, rowWith(chat, "anyone here?"));
        assertEquals("Bob", waitForSent(5509, 1).getString());
        Dialog profile = dialog(game, 5);
        View root = profile.getWindow().getDecorView();
        Button ignore = root.findViewById(R.id.ignorebutton);
        // The ignore button becomes visible only once the 5510 profile data has arrived, so it
        // serves as the signal that the dialog is filled.
        waitUntil("Bob's profile (5510)", () -> ignore.getVisibility() == View.VISIBLE);

        assertEquals(bob.getId(), waitForSent(5717, 1).getInt());
        pickDialogTab(profile, "Chat");
        AbsListView privateChat = root.findViewById(R.id.conversationListView);
        waitForRows(privateChat, 1);
        assertTrue(texts(row(privateChat, 0)), texts(row(privateChat, 0)).contains("Bob | Hi Alice"));
        ((EditText) root.findViewById(R.id.chatEditText)).setText("Nice drawing!");
        root.findViewById(R.id.buttonSendChat).performClick();
        GenericMessage line = waitForSent(5376, 2); // the stand-in also got Bob's line
        // A private line carries the recipient's id negated, here -Bob's id, together with the
        // text.
        assertEquals(-bob.getId(), line.getInt());
        assertEquals("Nice drawing!", line.getString());
        // Bob's connection receiving 5712 shows that the server passed the private line on.
        waitUntil("Bob gets it (5712)", () -> !bobsPhone.received(5712).isEmpty());
        waitForRows(privateChat, 2);
        assertTrue(texts(row(privateChat, 1)), texts(row(privateChat, 1)).contains("Alice | Nice drawing!"));

        pickDialogTab(profile, "Profile");
        Button addFriend = root.findViewById(R.id.addfriendbutton);
        addFriend.performClick();
        GenericMessage add = waitForSent(5632, 1);
        assertEquals("add", add.getString());
        assertEquals(bob.getId(), add.getInt());
        waitForToast("Friend request sent to Bob.");
        // After a request the add-friend button is hidden, so a second request cannot be sent from
        // this dialog.
        assertEquals(View.GONE, addFriend.getVisibility());
        // The stub server records the request as waiting on Bob's answer.
        assertEquals(Friendships.PENDING_OTHER, Friendships.of(serverState).status(alice, bob));

        ignore.performClick();
        // Ignoring is local: the button text flips to the unignore label and no server message is
        // checked.
        assertEquals(game.getString(R.string.unignoreButton), ignore.getText().toString());

        root.findViewById(R.id.buttonShowAchievements).performClick();
        assertEquals(bob.getId(), waitForSent(5511, 1).getInt());
        View achievements = dialog(game, 29).getWindow().getDecorView();
        AbsListView achievementList = achievements.findViewById(R.id.achievementsListView);
        waitForRows(achievementList, 1);
        assertTrue(text(achievements, R.id.subheader), text(achievements, R.id.subheader).startsWith("Bob "));
        dialog(game, 29).cancel();
        profile.cancel();
        idle();

        chat(bobsPhone, 0, "hello?");
        // Carol joins and speaks after Bob's second line, so her line appearing marks the point by
        // which Bob's would have arrived; the absence of a row cannot be waited for directly.
        chat(otherPlayerJoins(addPlayer("Carol"), room), 0, "ping");
        waitUntil("Carol's line", () -> rowWith(chat, "ping") >= 0);
        assertEquals("the ignored player's line is not shown", -1, rowWith(chat, "hello?"));
    }

    @Test
    public void aVoteKicksAPlayerOutOfTheRoom() throws Exception {
        Player alice = addPlayer("Alice");
        Player bob = addPlayer("Bob");
        GameRooms.Room room = waitingRoom();
        OtherClient bobsPhone = otherPlayerJoins(bob, room);
        GameScreen game = enterGameRoom(alice, room);

        Dialog profile = openProfileFromPlayerList(game, "Bob");
        Button kick = profile.getWindow().getDecorView().findViewById(R.id.kickbutton);
        waitUntil("Bob's profile (5510)", () -> kick.getVisibility() == View.VISIBLE);
        kick.performClick();
        // The vote request (5445) names the player rather than giving an id.
        assertEquals("Bob", waitForSent(5445, 1).getString());
        // The button disables itself after one click, so Alice cannot vote twice.
        assertFalse("one vote per player", kick.isEnabled());

        // With Alice and Bob as the only players, Alice's single vote is enough, and Bob's
        // connection gets 5446.
        waitUntil("Bob is told (5446)", () -> !bobsPhone.received(5446).isEmpty());
        ListView players = (ListView) game.findViewById(R.id.playerListView);
        waitUntil("Bob is gone from the room", () -> rowWith(players, "Bob") < 0);
        waitUntil("the room is told", () -> rows(game, R.id.conversationListView).contains("Bob was kicked."));
        // The stub server counts the kick on Bob's numKicks attribute.
        assertEquals("1", bob.getAttribute("numKicks"));
    }

    @Test
    public void theOwnerBansForAnHourOrADay() throws Exception {
        Player alice = addPlayer("Alice");
        Player bob = addPlayer("Bob");
        Player carol = addPlayer("Carol");
        GameRooms.Room room = waitingRoom();
        // Type 1 puts the room on the Custom tab in enterGameRoom; making Alice the owner changes
        // the kick button from a vote into the ban choice of dialog 21.
        room.type = 1;
        room.owner = alice.getId();
        OtherClient bobsPhone = otherPlayerJoins(bob, room);
        otherPlayerJoins(carol, room);
        GameScreen game = enterGameRoom(alice, room);
        // Taken before the bans, so each ban end minus start is slightly more than the ban's
        // length.
        long start = System.currentTimeMillis();

        Dialog profile = openProfileFromPlayerList(game, "Bob");
        Button kick = profile.getWindow().getDecorView().findViewById(R.id.kickbutton);
        waitUntil("Bob's profile (5510)", () -> kick.getVisibility() == View.VISIBLE);
        kick.performClick();
        tap(dialog(game, 21).findViewById(R.id.kick1hourbutton));
        GenericMessage ban = waitForSent(5447, 1);
        assertEquals("Bob", ban.getString());
        // The ban length travels in hours: 1 here, 24 for Carol.
        assertEquals(1, ban.getInt());
        // Choosing a length closes both the ban dialog and the profile behind it.
        assertFalse(isShowing(game, 21) || isShowing(game, 5));
        waitUntil("Bob is out", () -> !bobsPhone.received(5446).isEmpty());

        // openProfileFromPlayerList taps the switch button itself, so this extra tap comes first
        // and the pair of taps ends on the player list.
        tap(game.findViewById(R.id.buttonSwitchChat));
        profile = openProfileFromPlayerList(game, "Carol");
        Button kickCarol = profile.getWindow().getDecorView().findViewById(R.id.kickbutton);
        waitUntil("Carol's profile (5510)", () -> kickCarol.getVisibility() == View.VISIBLE);
        kickCarol.performClick();
        tap(dialog(game, 21).findViewById(R.id.kick24hourbutton));
        ban = waitForSent(5447, 2);
        assertEquals("Carol", ban.getString());
        assertEquals(24, ban.getInt());
        ListView players = (ListView) game.findViewById(R.id.playerListView);
        waitUntil("only Alice is left", () -> rows(players).size() == 1);

        synchronized (serverState) {
            GameRounds rounds = serverState.ext(GameRounds.class);
            long bobUntil = rounds.bannedUntil(room, bob) - start;
            long carolUntil = rounds.bannedUntil(room, carol) - start;
            // One hour is 3,600,000 ms, and the window of ±100,000 ms absorbs the time the test
            // took; Carol's 24 hours are 86,400,000 ms with the same window.
            assertTrue(bobUntil + " ms", bobUntil > 3500000 && bobUntil < 3700000);
            assertTrue(carolUntil + " ms", carolUntil > 86300000 && carolUntil < 86500000);
        }
        // A fresh connection for Bob, with the same login wait (597) and join message (5393 with
        // room id and empty string) as otherPlayerJoins.
        OtherClient again = new OtherClient(bob.getToken());
        waitUntil("Bob back", () -> !again.received(597).isEmpty());
        GenericMessage join = new GenericMessage((short) 5393);
        join.putInt(room.id);
        join.putString("");
        again.send(join);
        waitUntil("Bob may not come back (5394 -3)", () -> !again.received(5394).isEmpty());
        // The join is refused: the first 5394 reply carries -3 instead of admitting Bob.
        assertEquals(-3, again.received(5394).get(0).getInt());
        again.close();
    }
}
