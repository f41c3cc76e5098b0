/*
 * Drives the lobby's chat rooms against the server state. Each test adds rooms and players there,
 * enters the lobby as Alice, acts through the UI, and then checks both the screen and the server's
 * rooms or the messages that went out. Other members join as separate connections through
 * otherInRoom, so room broadcasts and whispers can be checked from their side. Those connections
 * are closed in finally blocks, with null checks where they are opened partway through a test.
 * Replies arrive asynchronously, so the tests poll with waitUntil until the UI reaches the
 * expected state.
 */
package com.obdelio.sketchit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.obdelio.engine.polarismultiplayer.GenericMessage;

import org.junit.Test;

import stubs.server.ChatRooms;
import stubs.server.Player;

/** Chat rooms in the lobby: the join/create dialog, joining, messages, whispers, players, system messages. */
public class ChatRoomsTest extends LobbyTestBase {

    /** The join dialog lists the stand-in's rooms; tapping one joins it and selects its tab. */
    @Test
    public void joinsARoomFromTheList() {
        ChatRooms.Room lounge = chatRooms().add("Lounge");
        chatRooms().add("Art talk");
        Player alice = addPlayer("Alice");
        LobbyScreen lobby = enterLobby(alice);

        Dialog join = openJoinDialog(lobby);
        ListView list = (ListView) join.findViewById(R.id.chatroomListView);
        // The rows follow the order in which the rooms were added, with Lounge first, so tapping
        // row 0 joins Lounge.
        waitUntil("the room list", () -> rows(list).size() == 2);
        assertTrue(rows(list).get(0), rows(list).get(0).contains("Lounge"));
        assertTrue(rows(list).get(1), rows(list).get(1).contains("Art talk"));

        tapRow(list, 0);
        // The join is confirmed three ways: the room's tab is selected, Alice is among the
        // server-side room's members, and the join dialog, 14, is no longer showing.
        waitUntil("the room's tab selected", () -> "Lounge".equals(selectedTab(lobby)));
        assertTrue(lounge.members.contains(alice));
        assertFalse("the join dialog closed", isShowing(lobby, 14));
        assertEquals(View.VISIBLE, messages(lobby).getVisibility());
        assertEquals(View.VISIBLE, lobby.findViewById(R.id.chatEditText).getVisibility());
    }

    /** A password room asks for the password (dialog 23); a wrong one is refused, the right one joins. */
    @Test
    public void aPasswordRoomAsksForThePassword() {
        ChatRooms.Room club = chatRooms().add("Club");
        // Permissions 1 with a password makes the join ask for it. The create test shows the same
        // value stored when the password option is chosen.
        club.permissions = 1;
        club.password = "secret";
        club.owner = addPlayer("Owner").getId();
        Player alice = addPlayer("Alice");
        LobbyScreen lobby = enterLobby(alice);

        Dialog join = openJoinDialog(lobby);
        ListView list = (ListView) join.findViewById(R.id.chatroomListView);
        waitUntil("the room list", () -> rowWith(list, "Club") >= 0);
        tapRow(list, rowWith(list, "Club"));
        Dialog password = dialog(lobby, 23);
        // Nothing has gone out as 5888 while the password dialog is open; the request is sent only
        // once the password is confirmed.
        assertTrue(sent(5888).isEmpty());
        ((EditText) password.findViewById(R.id.password)).setText("guess");
        tap(password.findViewById(R.id.confirmbutton));
        // The wrong password is refused: a failure toast shows and Alice is not added to the room.
        waitForToast(lobby.getString(R.string.joinChatRoomFailed));
        assertFalse(club.members.contains(alice));

        tapRow(list, rowWith(list, "Club"));
        password = dialog(lobby, 23);
        ((EditText) password.findViewById(R.id.password)).setText("secret");
        tap(password.findViewById(R.id.confirmbutton));
        waitUntil("the room's tab selected", () -> "Club".equals(selectedTab(lobby)));
        assertTrue(club.members.contains(alice));
        // The refused attempt was the first 5888, so index 1 is the second one. It carries the
        // room id and then the password exactly as typed.
        GenericMessage last = sent(5888).get(1);
        assertEquals(club.id, last.getInt());
        assertEquals("secret", last.getString());
    }

    /** With premiumSocial the Create tab makes a room (5890 → 5891 → 5888) and the player is in it. */
    @Test
    public void createsARoom() {
        Player alice = addPlayer("Alice");
        alice.setAttribute("premiumSocial", "1");
        LobbyScreen lobby = enterLobby(alice);

        Dialog dialog = openJoinDialog(lobby);
        // The Create tab is found by its label text, and its form then shows inside the same
        // dialog.
        tapText(content(dialog), lobby.getString(R.string.create));
        View form = dialog.findViewById(R.id.createlayout);
        assertEquals(View.VISIBLE, form.getVisibility());
        ((EditText) dialog.findViewById(R.id.name)).setText("Night owls");
        ((EditText) dialog.findViewById(R.id.motd)).setText("Draw after midnight");
        // Tapping the password option and the image-upload box shows up on the server as
        // permissions 1, the password and imageUpload true.
        tap(dialog.findViewById(R.id.permissionspassword));
        ((EditText) dialog.findViewById(R.id.password)).setText("owl");
        tap(dialog.findViewById(R.id.imageupload));
        tap(dialog.findViewById(R.id.createbutton));

        waitUntil("the new room's tab", () -> "Night owls".equals(selectedTab(lobby)));
        ChatRooms.Room room = chatRooms().roomByName("Night owls");
        assertEquals(alice.getId(), room.owner);
        assertEquals("Draw after midnight", room.motd);
        assertEquals(1, room.permissions);
        assertEquals("owl", room.password);
        assertTrue(room.imageUpload);
        assertTrue(room.members.contains(alice));
    }

    /** A message typed into the room goes to the stand-in and shows when it comes back to every member. */
    @Test
    public void sendsAMessageToTheRoom() throws Exception {
        ChatRooms.Room lounge = chatRooms().add("Lounge");
        Player alice = addPlayer("Alice");
        OtherClient bob = otherInRoom(addPlayer("Bob"), lounge);
        try {
            LobbyScreen lobby = enterLobby(alice);
            joinRoom(lobby, "Lounge");

            type(lobby, "Hello, room!");
            waitUntil("the message in the room", () -> rowWith(messages(lobby), "Hello, room!") >= 0);
            // The row holding the text must also name Alice, and the input box is empty once the
            // message has been sent.
            assertTrue(rows(messages(lobby)).toString(), rows(messages(lobby)).get(rowWith(messages(lobby), "Hello, room!")).contains("Alice"));
            assertEquals("", ((EditText) lobby.findViewById(R.id.chatEditText)).getText().toString());
            // Bob, a member of the same room, receives exactly one 5377 for the message.
            waitUntil("Bob got it", () -> bob.received(5377).size() == 1);

            // "Привет, комната! " is 17 characters, so 15 repeats give 255. The trimmed text must
            // appear whole in a single row, so a long non-ASCII message is not cut.
            String cyrillic = "Привет, комната! ".repeat(15);
            type(lobby, cyrillic);
            waitUntil("255 Cyrillic characters in the room whole", () -> rowWith(messages(lobby), cyrillic.trim()) >= 0);
        } finally {
            bob.close();
        }
    }

    /** An empty chat box sends nothing. */
    @Test
    public void anEmptyMessageSendsNothing() {
        chatRooms().add("Lounge");
        LobbyScreen lobby = enterLobby(addPlayer("Alice"));
        joinRoom(lobby, "Lounge");

        // An empty message comes before a real one. Once the real one shows, the counts prove the
        // empty one produced neither a 5376 nor a row.
        type(lobby, "");
        type(lobby, "after the empty one");
        waitUntil("the message in the room", () -> rowWith(messages(lobby), "after the empty one") >= 0);
        assertEquals(1, sent(5376).size());
        assertEquals(1, rows(messages(lobby)).size());
    }

    /** "/w name text" goes to that player only; the sender sees "[-> name] text", and an answer shows in the room. */
    @Test
    public void whispersReachOnlyThatPlayer() throws Exception {
        ChatRooms.Room lounge = chatRooms().add("Lounge");
        Player alice = addPlayer("Alice");
        Player bob = addPlayer("Bob");
        OtherClient bobClient = otherInRoom(bob, lounge);
        OtherClient carol = otherInRoom(addPlayer("Carol"), lounge);
        try {
            LobbyScreen lobby = enterLobby(alice);
            joinRoom(lobby, "Lounge");

            type(lobby, "/w Bob meet me in the art room");
            waitUntil("the whisper's echo", () -> rowWith(messages(lobby), "[-> Bob] meet me in the art room") >= 0);
            // After a whisper the box keeps "/w Bob ", ready for another whisper to the same
            // player.
            assertEquals("/w Bob ", ((EditText) lobby.findViewById(R.id.chatEditText)).getText().toString());
            GenericMessage sentWhisper = sent(5376).get(0);
            // A whisper goes out as 5376 like a room message, but its int is the recipient's id
            // negated instead of a room id.
            assertEquals(-bob.getId(), sentWhisper.getInt());
            assertEquals("meet me in the art room", sentWhisper.getString());
            waitUntil("Bob got the whisper", () -> bobClient.received(5712).size() == 1);
            // Bob's 5712 starts with the sender's id. The next fields (an int, a string, three
            // ints, a boolean) are read only to step past them in order before the text string.
            GenericMessage whisper = bobClient.received(5712).get(0);
            assertEquals(alice.getId(), whisper.getInt());
            whisper.getInt();
            whisper.getString();
            whisper.getInt();
            whisper.getInt();
            whisper.getInt();
            whisper.getBoolean();
            assertEquals("meet me in the art room", whisper.getString());

            // Bob answers with his own 5376 addressed to Alice's negated id, and the reply shows
            // in Alice's list as a row naming Bob.
            GenericMessage answer = new GenericMessage((short) 5376);
            answer.putInt(-alice.getId());
            answer.putString("on my way");
            bobClient.send(answer);
            waitUntil("Bob's whisper in the room", () -> rowWith(messages(lobby), "on my way") >= 0);
            assertTrue(rows(messages(lobby)).get(rowWith(messages(lobby), "on my way")).contains("Bob"));

            // Carol, also in the room, received neither a 5712 nor a 5377, so the whisper did not
            // go to the room.
            assertTrue(carol.received(5712).isEmpty());
            assertTrue(carol.received(5377).isEmpty());
        } finally {
            bobClient.close();
            carol.close();
        }
    }

    /** The switch button shows the room's players (5895/5896 with the names from 5385) and back the messages. */
    @Test
    public void showsTheRoomsPlayers() throws Exception {
        ChatRooms.Room lounge = chatRooms().add("Lounge");
        Player alice = addPlayer("Alice");
        OtherClient bob = otherInRoom(addPlayer("Bob"), lounge);
        OtherClient carol = null;
        try {
            LobbyScreen lobby = enterLobby(alice);
            joinRoom(lobby, "Lounge");
            ListView players = (ListView) lobby.findViewById(R.id.playerListView);

            // Each tap of the switch button swaps the visible list: the first tap shows the
            // players and hides the messages, and the second reverses it.
            tap(lobby.findViewById(R.id.buttonSwitchChat));
            assertEquals(View.VISIBLE, players.getVisibility());
            assertEquals(View.GONE, messages(lobby).getVisibility());
            waitUntil("Alice and Bob listed", () -> rows(players).size() == 2);
            assertTrue(rowWith(players, "Alice") >= 0);
            assertTrue(rowWith(players, "Bob") >= 0);

            // The player list updates while it is open. Carol joining adds her, and Bob's 5904
            // with the room id removes him.
            carol = otherInRoom(addPlayer("Carol"), lounge);
            waitUntil("Carol listed", () -> rowWith(players, "Carol") >= 0);
            GenericMessage leave = new GenericMessage((short) 5904);
            leave.putInt(lounge.id);
            bob.send(leave);
            waitUntil("Bob gone", () -> rowWith(players, "Bob") < 0);

            tap(lobby.findViewById(R.id.buttonSwitchChat));
            assertEquals(View.GONE, players.getVisibility());
            assertEquals(View.VISIBLE, messages(lobby).getVisibility());
        } finally {
            bob.close();
            if (carol != null) {
                carol.close();
            }
        }
    }

    /**
     * System messages (5424) show in the room; the preference hides them, except those starting
     * with "!".
     */
    @Test
    public void systemMessagesFollowThePreference() throws Exception {
        ChatRooms.Room lounge = chatRooms().add("Lounge");
        Player bob = addPlayer("Bob");
        // Bob owns the room, and his connection is the one that sends the ban later on.
        lounge.owner = bob.getId();
        Player alice = addPlayer("Alice");
        OtherClient bobClient = otherInRoom(bob, lounge);
        OtherClient carol = null;
        OtherClient dave = null;
        try {
            LobbyScreen lobby = enterLobby(alice);
            joinRoom(lobby, "Lounge");

            Player carolPlayer = addPlayer("Carol");
            carol = otherInRoom(carolPlayer, lounge);
            // System messages are on at first, so Carol's join shows as a text row.
            waitUntil("Carol's arrival shown", () -> rowWith(messages(lobby), "Carol has joined the room.") >= 0);

            tapMenu(lobby, R.id.action_settings);
            // The preference is the checkbox preferences3 in settings dialog 1, and it starts
            // checked. Tapping clears it, and cancelling the dialog and idling let the change
            // apply before Dave joins.
            CheckBox systemMessages = (CheckBox) dialog(lobby, 1).findViewById(R.id.preferences3);
            assertTrue(systemMessages.isChecked());
            tap(systemMessages);
            dialog(lobby, 1).cancel();
            idle();

            dave = otherInRoom(addPlayer("Dave"), lounge);
            // 5909 carries the room id, the target player's id and 1, and the notice then shown
            // reads as a ban of 1 hour(s).
            GenericMessage kick = new GenericMessage((short) 5909);
            kick.putInt(lounge.id);
            kick.putInt(carolPlayer.getId());
            kick.putInt(1);
            bobClient.send(kick);
            waitUntil("the ban shown", () -> rowWith(messages(lobby), "Carol was banned from the room for 1 hour(s).") >= 0);
            // Dave joined before the ban was sent, yet once the ban notice shows, his join notice
            // is still absent, so the preference hid it while the ban stayed visible.
            assertTrue(rowWith(messages(lobby), "Dave has joined the room.") < 0);
        } finally {
            bobClient.close();
            if (carol != null) {
                carol.close();
            }
            if (dave != null) {
                dave.close();
            }
        }
    }
}
