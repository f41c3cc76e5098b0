/*
 * UI tests for the chat-room info dialog against a stubbed server: each test seeds players and
 * rooms in the stub, enters the lobby as one player, joins a room and drives the dialog by taps,
 * then waits for the stub's state or for messages sent to another client. Where a second member is
 * added through otherInRoom, its connection is closed in finally, so a failed assertion does not
 * leave it open.
 */
package com.obdelio.sketchit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obdelio.engine.polarismultiplayer.GenericMessage;

import org.junit.Test;

import stubs.server.ChatRooms;
import stubs.server.Player;

/** The chat-room info dialog (15): MOTD, owner's changes, leaving, local moderators. */
public class ChatRoomInfoTest extends LobbyTestBase {

    private Dialog openInfo(LobbyScreen lobby) {
        tap(lobby.findViewById(R.id.buttonInfoChat));
        return dialog(lobby, 15);
    }

    /** Whether the client got 5896 [room, true, player, permissions]. */
    private static boolean told(OtherClient client, ChatRooms.Room room, Player player, int permissions) {
        for (GenericMessage change : client.received(5896)) {
            // Fields are read in order, so && stops at the first mismatch and the rest of that
            // message is left unread; only a match on all four returns true.
            if (change.getInt() == room.id && change.getBoolean() && change.getInt() == player.getId()
                    && change.getInt() == permissions) {
                return true;
            }
        }
        return false;
    }

    /** The info shows the room's MOTD, permissions, players and owner; the owner changes the MOTD and the password. */
    @Test
    public void theOwnerChangesMotdAndPassword() throws Exception {
        Player alice = addPlayer("Alice");
        ChatRooms.Room room = chatRooms().add("Studio");
        room.owner = alice.getId();
        room.motd = "Sketch together";
        // With these settings the dialog must show the private-password label, as checked below.
        room.permissions = 1;
        room.password = "old";
        OtherClient bob = otherInRoom(addPlayer("Bob"), room);
        try {
            LobbyScreen lobby = enterLobby(alice);
            joinRoom(lobby, "Studio");

            Dialog info = openInfo(lobby);
            assertEquals("Sketch together", ((TextView) info.findViewById(R.id.motd)).getText().toString());
            assertEquals(lobby.getString(R.string.chatroomPrivatePassword), ((TextView) info.findViewById(R.id.permissions_value)).getText().toString());
            // Two players: Alice after joining, and Bob, already in the room.
            assertEquals("2", ((TextView) info.findViewById(R.id.num_players_value)).getText().toString());
            assertEquals("Alice", ((TextView) info.findViewById(R.id.owner_value)).getText().toString());

            tap(info.findViewById(R.id.changemotdbutton));
            Dialog motd = dialog(lobby, 24);
            // The MOTD dialog opens filled with the current text.
            assertEquals("Sketch together", ((EditText) motd.findViewById(R.id.motd)).getText().toString());
            ((EditText) motd.findViewById(R.id.motd)).setText("Only sketches today");
            tap(motd.findViewById(R.id.confirmbutton));
            // Bob's single 5921 shows the change reached other members before the stub's MOTD is
            // checked.
            waitUntil("Bob told of the new MOTD", () -> bob.received(5921).size() == 1);
            assertEquals("Only sketches today", room.motd);

            tap(info.findViewById(R.id.changepasswordbutton));
            Dialog password = dialog(lobby, 25);
            ((EditText) password.findViewById(R.id.password)).setText("new");
            tap(password.findViewById(R.id.confirmbutton));
            waitUntil("the new password", () -> "new".equals(room.password));

            // Closing and reopening shows the dialog is built from the new MOTD, not the text it
            // held before.
            info.cancel();
            idle();
            info = openInfo(lobby);
            assertEquals("Only sketches today", ((TextView) info.findViewById(R.id.motd)).getText().toString());
        } finally {
            bob.close();
        }
    }

    /** Leaving (5904) removes the room's tab (5905). */
    @Test
    public void leavesTheRoom() {
        ChatRooms.Room lounge = chatRooms().add("Lounge");
        chatRooms().add("Art talk");
        Player alice = addPlayer("Alice");
        LobbyScreen lobby = enterLobby(alice);
        joinRoom(lobby, "Art talk");
        // Lounge is joined last, and the leave request below names Lounge's id, so the info dialog
        // acts on Lounge.
        joinRoom(lobby, "Lounge");
        assertEquals("[+, Art talk, Lounge]", tabTitles(lobby).toString());

        Dialog info = openInfo(lobby);
        tap(info.findViewById(R.id.leaveroombutton));
        waitUntil("the tab removed", () -> !tabTitles(lobby).contains("Lounge"));
        assertFalse(lounge.members.contains(alice));
        // Leaving also closes the info dialog.
        assertFalse(isShowing(lobby, 15));
        assertEquals(lounge.id, sent(5904).get(0).getInt());
    }

    /** The owner lists (5924 → 5925), adds (dialog 28 → 5926) and removes (5927) local moderators. */
    @Test
    public void theOwnerNamesLocalModerators() throws Exception {
        Player alice = addPlayer("Alice");
        Player bob = addPlayer("Bob");
        Player carol = addPlayer("Carol");
        ChatRooms.Room room = chatRooms().add("Studio");
        room.owner = alice.getId();
        room.moderators.add(carol.getId());
        OtherClient bobClient = otherInRoom(bob, room);
        try {
            LobbyScreen lobby = enterLobby(alice);
            joinRoom(lobby, "Studio");

            Dialog info = openInfo(lobby);
            // The moderator list appears only after this entry is tapped, and fills once the reply
            // arrives.
            tapText(content(info), "Local Moderators");
            ListView moderators = (ListView) info.findViewById(R.id.localModeratorListView);
            waitUntil("Carol listed", () -> rowWith(moderators, "Carol") >= 0);
            // Only Carol is listed, as she was the sole moderator seeded in the stub.
            assertEquals(1, rows(moderators).size());

            tap(info.findViewById(R.id.addlocalmoderatorbutton));
            Dialog add = dialog(lobby, 28);
            ((EditText) add.findViewById(R.id.username)).setText("Bob");
            tap(add.findViewById(R.id.confirmbutton));
            waitUntil("Bob listed", () -> rowWith(moderators, "Bob") >= 0);
            assertTrue(room.moderators.contains(bob.getId()));
            // Bob himself is told, with permissions 11, that he now moderates this room.
            waitUntil("Bob told he moderates", () -> told(bobClient, room, bob, 11));

            // With no view to reuse, the adapter builds Carol's row afresh, and tapping its delete
            // button sends 5927.
            View carolRow = moderators.getAdapter().getView(rowWith(moderators, "Carol"), null, moderators);
            tap(carolRow.findViewById(R.id.buttonDeleteNotification));
            waitUntil("Carol no longer listed", () -> rowWith(moderators, "Carol") < 0);
            assertFalse(room.moderators.contains(carol.getId()));
            GenericMessage removal = sent(5927).get(0);
            // The removal carries the room id first, then the player's id.
            assertEquals(room.id, removal.getInt());
            assertEquals(carol.getId(), removal.getInt());
        } finally {
            bobClient.close();
        }
    }
}
