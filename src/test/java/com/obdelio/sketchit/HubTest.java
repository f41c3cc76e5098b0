/*
 * Drives the lobby's Hub page as Alice and checks what its lists show, what the app sends and
 * which dialogs open. The first test seeds a private message and a friend request in the server
 * state before login and has Dave send one live from a second client. It then opens, reopens and
 * deletes notifications through their rows. The second test seeds a top sketch, an avatar upload
 * and a new friendship as stream events. It then checks the global and friend streams, which row a
 * live event takes, and what tapping a row opens.
 */
package com.obdelio.sketchit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.widget.AbsListView;
import android.widget.ImageView;

import org.junit.Test;

import stubs.server.Friendships;
import stubs.server.Notifications;
import stubs.server.Player;
import stubs.server.PrivateMessages;
import stubs.server.Sketches;
import stubs.server.StreamEvents;

/** The hub: notifications, the global stream and the friend stream. */
public class HubTest extends LobbyTestBase {

    @Test
    public void notificationsArriveOpenAndGo() throws Exception {
        Player alice = addPlayer("Alice");
        Player bob = addPlayer("Bob");
        Player carol = addPlayer("Carol");
        Player dave = addPlayer("Dave");
        PrivateMessages.of(serverState).send(bob, alice, "Are you there?");
        Friendships.of(serverState).request(carol, alice);
        Notifications notifications = Notifications.of(serverState);
        // Indices 0 and 1 follow the order the message and the request were made above, while the
        // lobby's list shows them the other way round, newest first.
        int bobsNotification = notifications.to(alice).get(0).id;
        int carolsNotification = notifications.to(alice).get(1).id;

        LobbyScreen lobby = enterLobby(alice);
        AbsListView list = lobby.findViewById(R.id.notificationsListView);
        waitForRows(list, 2);
        assertEquals("Carol " + lobby.getString(R.string.notification_type_friend_request), line(list, 0));
        assertEquals("Bob " + lobby.getString(R.string.notification_type_chat), line(list, 1));

        // One arrives while Alice is in the lobby.
        OtherClient davesPhone = logIn(dave);
        // The finally block closes Dave's client even when the wait for the third row fails.
        try {
            chat(davesPhone, -alice.getId(), "Hi!");
            waitForRows(list, 3);
        } finally {
            davesPhone.close();
        }
        // Dave's live notification takes row 0, which pushes Bob's down to row 2.
        assertEquals("Dave " + lobby.getString(R.string.notification_type_chat), line(list, 0));

        // Opening Bob's message marks it read and shows Bob's profile; a second time sends nothing.
        row(list, 2).performClick();
        idle();
        // The first open sends 5746 once with the notification's id, and sends 5509 with Bob's
        // name to fetch his profile.
        assertEquals(bobsNotification, waitForSent(5746, 1).getInt());
        assertEquals("Bob", waitForSent(5509, 1).getString());
        assertEquals("Bob", title(latestDialog()));
        waitUntil("read on the server", () -> notifications.get(bobsNotification).state == 1);
        latestDialog().cancel();
        idle();
        // A second open fetches the profile again, so 5509 reaches 2, but 5746 stays at one
        // because the notification is already read.
        row(list, 2).performClick();
        idle();
        assertEquals("Bob", waitForSent(5509, 2).getString());
        assertEquals(1, sent(5746).size());
        latestDialog().cancel();
        idle();

        // Carol's friend request opens the friend list.
        row(list, 1).performClick();
        idle();
        // (the two profiles of Bob asked for his friends before)
        assertEquals(-1, waitForSent(5637, 3).getInt());
        assertEquals(lobby.getString(R.string.titleProfileFriends), title(latestDialog()));
        // Carol's notification is marked read as the second 5746.
        assertEquals(carolsNotification, waitForSent(5746, 2).getInt());
        latestDialog().cancel();
        idle();

        // Deleting Dave's.
        int davesNotification = notifications.to(alice).get(2).id;
        row(list, 0).findViewById(R.id.buttonDeleteNotification).performClick();
        // Deleting sends 5747 with the id, and then both the list and the server hold two.
        assertEquals(davesNotification, waitForSent(5747, 1).getInt());
        waitUntil("Dave's is gone", () -> list.getAdapter().getCount() == 2);
        assertEquals("Carol " + lobby.getString(R.string.notification_type_friend_request), line(list, 0));
        assertEquals(2, notifications.to(alice).size());
    }

    @Test
    public void streamsShowWhatPlayersDid() throws Exception {
        Player alice = addPlayer("Alice");
        Player bob = addPlayer("Bob");
        Player carol = addPlayer("Carol");
        Player dave = addPlayer("Dave");
        Friendships.of(serverState).befriend(alice, bob);
        // The sketch is one flat colour, so the centre pixel checked later is 0x228833 with full
        // alpha added.
        Sketches.Sketch tree = Sketches.of(serverState).add(bob, "tree", 8.6f, png(200, 200, 0x228833));
        StreamEvents events = StreamEvents.of(serverState);
        events.addTopSketch(tree);
        events.add(StreamEvents.AVATAR, carol, "", "", "", "");
        Friendships.of(serverState).befriend(bob, dave);
        // The friend-added event appears only in the friend stream. The global count below is
        // asserted as exactly 2, because waitForRows waits only for at least that many.
        events.add(StreamEvents.FRIEND_ADDED, bob, "Dave", "", "", "");

        LobbyScreen lobby = enterLobby(alice);
        tapTab(lobby, lobby.getString(R.string.tabGlobalStream));
        AbsListView global = lobby.findViewById(R.id.streamListView);
        waitForRows(global, 2);
        assertEquals(2, global.getAdapter().getCount());
        assertEquals("Carol uploaded a new avatar.", line(global, 0));
        assertEquals("New top sketch for \"tree\" by Bob.", line(global, 1));

        // What happens while Alice looks comes at the top.
        events.add(StreamEvents.WON_ROUND, carol, "Doodle Hall", "", "", "");
        waitForRows(global, 3);
        assertEquals("Carol won current round in Doodle Hall.", line(global, 0));

        // A top sketch opens the sketch; a player opens the profile.
        tapRow(global, 2);
        assertEquals("tree", title(latestDialog()));
        Bitmap sketch = waitForPicture((ImageView) latestDialog().findViewById(R.id.sketch));
        assertEquals(0xff228833, sketch.getPixel(sketch.getWidth() / 2, sketch.getHeight() / 2));
        latestDialog().cancel();
        idle();
        tapRow(global, 1);
        // The row for Carol's avatar asks for Carol's profile, the first 5509 in this test.
        assertEquals("Carol", waitForSent(5509, 1).getString());
        latestDialog().cancel();
        idle();

        // The friend stream: what Alice's friends did.
        tapTab(lobby, lobby.getString(R.string.tabFriendStream));
        AbsListView friends = lobby.findViewById(R.id.friendStreamListView);
        waitForRows(friends, 2);
        assertEquals(2, friends.getAdapter().getCount());
        assertEquals("Bob is now friends with Dave.", line(friends, 0));
        assertEquals("New top sketch for \"tree\" by Bob.", line(friends, 1));
        tapRow(friends, 0);
        // This is the second 5509, after the one for Carol.
        assertEquals("Bob", waitForSent(5509, 2).getString());
        assertEquals("Bob", title(latestDialog()));
    }

    /** The first line of a row (its title). */
    private String line(AbsListView list, int position) {
        // texts joins a row's visible texts with " | ". split takes a regex, so the bar is
        // escaped, and index 0 is the title.
        return texts(row(list, position)).split(" \\| ")[0];
    }
}
