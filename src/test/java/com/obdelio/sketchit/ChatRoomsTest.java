package com.obdelio.sketchit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;

import stubs.server.ChatRooms;
import stubs.server.Player;

/** Chat rooms in the lobby: the join/create dialog, joining, messages, whispers, players, system messages. */
public class ChatRoomsTest extends LobbyTestBase {

    private ChatRooms chatRooms() {
        return serverState.ext(ChatRooms.class);
    }

    /** Opens the Chat page and its "+" tab: the join/create dialog (14). */
    private Dialog openJoinDialog(LobbyScreen lobby) {
        tapMenu(lobby, R.id.action_chat);
        tapTab(lobby, "+");
        return dialog(lobby, 14);
    }

    /** The join dialog lists the stand-in's rooms; tapping one joins it and selects its tab. */
    @Test
    public void joinsARoomFromTheList() {
        ChatRooms.Room lounge = chatRooms().add("Lounge");
        lounge.motd = "Welcome to the lounge";
        chatRooms().add("Art talk");
        Player alice = addPlayer("Alice");
        LobbyScreen lobby = enterLobby(alice);

        Dialog join = openJoinDialog(lobby);
        final ListView list = (ListView) join.findViewById(R.id.chatroomListView);
        waitUntil("the room list", () -> rows(list).size() == 2);
        assertTrue(rows(list).get(0), rows(list).get(0).contains("Lounge"));
        assertTrue(rows(list).get(1), rows(list).get(1).contains("Art talk"));

        tapRow(list, 0);
        waitUntil("the room's tab selected", () -> "Lounge".equals(selectedTab(lobby)));
        assertEquals(1, sent(5888).size());
        assertTrue(lounge.members.contains(alice));
        assertTrue("the join dialog closed", !isShowing(lobby, 14));
    }

    /** A message typed into the room goes to the stand-in and shows when it comes back to every member. */
    @Test
    public void sendsAMessageToTheRoom() throws Exception {
        ChatRooms.Room lounge = chatRooms().add("Lounge");
        Player alice = addPlayer("Alice");
        addPlayer("Bob");
        LobbyScreen lobby = enterLobby(alice);
        OtherClient bob = new OtherClient("token-Bob");
        try {
            Dialog join = openJoinDialog(lobby);
            final ListView list = (ListView) join.findViewById(R.id.chatroomListView);
            waitUntil("the room list", () -> rows(list).size() == 1);
            tapRow(list, 0);
            waitUntil("the room's tab selected", () -> "Lounge".equals(selectedTab(lobby)));

            EditText input = (EditText) lobby.findViewById(R.id.chatEditText);
            input.setText("Hello, room!");
            tap(lobby.findViewById(R.id.buttonSendChat));
            final ListView messages = (ListView) lobby.findViewById(R.id.conversationListView);
            waitUntil("the message in the room", () -> rowWith(messages, "Hello, room!") >= 0);
            assertTrue(rows(messages).get(rowWith(messages, "Hello, room!")).contains("Alice"));
            assertEquals("", input.getText().toString());
        } finally {
            bob.close();
        }
    }
}
