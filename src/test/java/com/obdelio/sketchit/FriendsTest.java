/*
 * Runs Alice through the lobby's friends dialog and friend presence notices against the stub
 * server. The first test seeds friendships and requests, opens the dialog, then answers every row
 * through its long-press popup; each answer is checked by the action message sent, a toast, and
 * the list shrinking or changing. Because every answer reloads the list, the expected count of
 * list requests rises by one with each answer. The second test logs other players in on their own
 * connections and checks which of them produce a toast.
 */
package com.obdelio.sketchit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.AbsListView;

import com.obdelio.engine.polarismultiplayer.GenericMessage;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stubs.server.Friendships;
import stubs.server.Player;

/** The friends dialog (9) with its long-press answers, and friends coming and going. */
public class FriendsTest extends LobbyTestBase {

    @Test
    public void friendListAnswersRequestsAndRemovesFriends() throws Exception {
        Player alice = addPlayer("Alice");
        Player bob = addPlayer("Bob");
        Player carol = addPlayer("Carol");
        Player dave = addPlayer("Dave");
        Player erin = addPlayer("Erin");
        // Seeds the server before Alice enters: Bob is a friend, Carol and Erin have asked Alice,
        // and Alice has asked Dave.
        Friendships friendships = Friendships.of(serverState);
        friendships.befriend(alice, bob);
        friendships.request(carol, alice);
        friendships.request(erin, alice);
        friendships.request(alice, dave);
        LobbyScreen lobby = enterLobby(alice);

        pickDrawerItem(lobby, R.id.navigation_item_friends);
        // Opening the list sends its first 5637 request, whose int is -1.
        assertEquals(-1, waitForSent(5637, 1).getInt());
        // Opening the list reads the friend request notifications.
        waitForSent(5746, 2);
        Dialog dialog = latestDialog();
        AbsListView list = dialog.findViewById(R.id.friendListView);
        // The expected order is the friend, the incoming requests, then the outgoing request.
        waitForRows(list, 4);
        assertRow(list, 0, "Bob", lobby.getString(R.string.relationFriend));
        assertRow(list, 1, "Carol", lobby.getString(R.string.relationPendingYou));
        assertRow(list, 2, "Erin", lobby.getString(R.string.relationPendingYou));
        assertRow(list, 3, "Dave", lobby.getString(R.string.relationPendingOther));

        longPressRow(list, 1);
        // Popup items read the action's string followed by the player's name in quotes.
        pickPopupItem(lobby.getString(R.string.acceptFriendRequestButton) + " \"Carol\"");
        // assertAction expects the count-th 5632 action and then the (count + 1)-th 5637 request:
        // the reload after accepting Carol is the second request.
        assertAction(1, "accept", carol);
        waitForToast("You and Carol are friends now.");
        waitUntil("Carol is a friend", () -> texts(row(list, 1)).contains(lobby.getString(R.string.relationFriend)));

        // After Carol's row becomes a friend's row, the list still reads Bob, Carol, Erin, Dave,
        // so row 2 is Erin.
        longPressRow(list, 2);
        pickPopupItem(lobby.getString(R.string.denyFriendRequestButton) + " \"Erin\"");
        assertAction(2, "reject", erin);
        waitForToast("Friend request of Erin rejected.");
        waitUntil("Erin is gone", () -> list.getAdapter().getCount() == 3);

        // With Erin gone the list reads Bob, Carol, Dave, so row 2 is now Dave.
        longPressRow(list, 2);
        pickPopupItem(lobby.getString(R.string.cancelFriendRequestButton) + " \"Dave\"");
        assertAction(3, "cancel", dave);
        waitForToast("Friend request to Dave cancelled.");
        waitUntil("Dave is gone", () -> list.getAdapter().getCount() == 2);

        longPressRow(list, 0);
        pickPopupItem(lobby.getString(R.string.removeFriendButton) + " \"Bob\"");
        assertAction(4, "remove", bob);
        waitForToast("Bob is no longer your friend.");
        waitUntil("only Carol is left", () -> list.getAdapter().getCount() == 1);
        assertRow(list, 0, "Carol", lobby.getString(R.string.relationFriend));
        // The server state agrees with the dialog: only Carol is a friend, and no request is left
        // in either direction.
        assertEquals(List.of(carol), friendships.friendsOf(alice));
        assertEquals(List.of(), friendships.requestsTo(alice, true));
        assertEquals(List.of(), friendships.requestsTo(alice, false));

        // A friend's row opens the friend's profile.
        tapRow(list, 0);
        // Tapping a friend's row sends 5509 with the friend's name, and the profile dialog that
        // opens is titled with it.
        assertEquals("Carol", waitForSent(5509, 1).getString());
        assertEquals("Carol", title(latestDialog()));
    }

    @Test
    public void friendsComingAndGoingAreAnnounced() throws Exception {
        Player alice = addPlayer("Alice");
        Player bob = addPlayer("Bob");
        Player carol = addPlayer("Carol");
        Friendships.of(serverState).befriend(alice, bob);
        enterLobby(alice);

        OtherClient bobsPhone = logIn(bob);
        waitForToast("Your friend Bob is online.");
        // Bob's client sends 259, which Alice sees as Bob leaving.
        bobsPhone.send(new GenericMessage((short) 259));
        waitForToast("Your friend Bob left the game.");
        bobsPhone.close();

        // Carol is no friend: her coming goes by without a word.
        OtherClient carolsPhone = logIn(carol);
        try {
            // Waits until Carol is among the session's players, so her login has been handled
            // before checking that no toast came for it.
            waitUntil("Carol is online", () -> SessionManager.getPlayers().containsKey(carol.getId()));
            assertEquals("Your friend Bob left the game.", ShadowToast.getTextOfLatestToast());
        } finally {
            // Carol's connection is closed even when an assertion fails.
            carolsPhone.close();
        }
    }

    private void assertRow(AbsListView list, int position, String name, String status) {
        String text = texts(row(list, position));
        assertTrue(text, text.contains(name) && text.contains(status));
    }

    private void assertAction(int count, String action, Player player) {
        // Reads the action string first, then the player's id, in the order the 5632 message holds
        // them.
        GenericMessage sent = waitForSent(5632, count);
        assertEquals(action, sent.getString());
        assertEquals(player.getId(), sent.getInt());
        // Each answer is followed by a reload of the list, one 5637 request beyond the opening
        // one.
        waitForSent(5637, count + 1);
    }
}
