/*
 * Drives another player's profile in the lobby against server state that each test seeds directly:
 * players and their attributes, friendships, sketches, private messages, stream events and chat
 * rooms. Every test reaches the profile by tapping a name in a list. It then checks the messages
 * the app sends, by code with their fields read in order, and what the dialogs and the server
 * state show afterwards. Where live traffic toward Alice is needed, a second client logged in as
 * Bob sends it and is closed in a finally block so it never outlives its test.
 */
package com.obdelio.sketchit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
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

import stubs.server.ChatRooms;
import stubs.server.Friendships;
import stubs.server.Notifications;
import stubs.server.Player;
import stubs.server.PrivateMessages;
import stubs.server.Sketches;
import stubs.server.StreamEvents;

/** Another player's profile (dialog 6) and what a player does there. */
public class PlayerProfileTest extends LobbyTestBase {

    @Test
    public void profileShowsStatsFriendsGalleryChatAndAchievements() throws Exception {
        // Alice is the one who logs in and Bob is the profile viewed. Carol exists only as Bob's
        // friend, which makes his friends count 1 and gives the Friends tab one row.
        Player alice = addPlayer("Alice");
        Player bob = addPlayer("Bob");
        Player carol = addPlayer("Carol");
        bob.setAttribute("reputation", "1300");
        bob.setAttribute("playerRank", "42");
        bob.setAttribute("numDrawings", "120");
        bob.setAttribute("numLikes", "57");
        bob.setAttribute("numKicks", "3");
        bob.setAttribute("numTopSketches", "2");
        bob.setAttribute("onlineTime", "1500");
        bob.setAttribute("premiumArtExhibition", "1");
        Friendships.of(serverState).befriend(bob, carol);
        Sketches.Sketch house = Sketches.of(serverState).add(bob, "house", 7.5f, png(120, 120, 0x3366cc));
        PrivateMessages.of(serverState).send(bob, alice, "Hi Alice");
        PrivateMessages.of(serverState).send(alice, bob, "Hi Bob");
        // The avatar stream event gives the global stream a row naming Bob, the only way this test
        // reaches his profile.
        StreamEvents.of(serverState).add(StreamEvents.AVATAR, bob, "", "", "", "");

        // Bob's name in the global stream opens his profile.
        LobbyScreen lobby = enterLobby(alice);
        tapTab(lobby, lobby.getString(R.string.tabGlobalStream));
        AbsListView stream = lobby.findViewById(R.id.streamListView);
        waitForRows(stream, 1);
        tapRow(stream, 0);
        // Tapping the stream row sends a 5509 carrying the tapped player's name, and the dialog
        // read next is the one that follows it.
        assertEquals("Bob", waitForSent(5509, 1).getString());
        Dialog profile = latestDialog();
        View root = profile.getWindow().getDecorView();
        // The stats arrive after the dialog appears, so the test polls on reputation before
        // reading the other fields in one go.
        waitUntil("Bob's stats", () -> text(root, R.id.reputation_value).equals("1300"));
        assertEquals("Bob", title(profile));
        // The rank is shown with a trailing dot, so "42" becomes "42.".
        assertEquals("42.", text(root, R.id.ranking_value));
        assertEquals("1", text(root, R.id.friends_value));
        assertEquals("120", text(root, R.id.drawings_value));
        assertEquals("2", text(root, R.id.topsketches_value));
        assertEquals("57", text(root, R.id.likes_value));
        assertEquals("3", text(root, R.id.kicks_value));
        // 1500 is shown as one day and one hour, which matches 1500 minutes: 1500 / 60 = 25 hours
        // = 1d 1h.
        assertEquals("1d 1h", text(root, R.id.onlinetime_value));
        assertEquals("54%", text(root, R.id.buttonShowAchievements));

        // Friends tab: Bob's friends.
        assertEquals(bob.getId(), waitForSent(5637, 1).getInt());
        pickDialogTab(profile, "Friends");
        AbsListView friends = root.findViewById(R.id.friendListView);
        waitForRows(friends, 1);
        assertTrue(texts(row(friends, 0)), texts(row(friends, 0)).contains("Carol"));

        // Gallery tab: Bob's sketches, with their pictures.
        assertEquals(bob.getId(), waitForSent(5938, 1).getInt());
        pickDialogTab(profile, "Gallery");
        AbsListView gallery = root.findViewById(R.id.sketchesListView);
        waitForRows(gallery, 1);
        assertEquals(1, gallery.getAdapter().getCount());
        Bitmap thumbnail = waitForPicture(firstImage(row(gallery, 0)));
        // The sketch was stored as a solid 120 by 120 picture of colour 0x3366cc, so its centre
        // pixel reads back fully opaque, with 0xff in the alpha byte.
        assertEquals(0xff3366cc, thumbnail.getPixel(thumbnail.getWidth() / 2, thumbnail.getHeight() / 2));
        // The picture must be fetched over HTTP in the thumbnail form of this sketch's id, not as
        // the full sketch.
        assertTrue(webServer.requests().contains("GET http://gs1.gameserver.example/sketch.php?id=" + house.id + "&thumb"));

        // Chat tab: the conversation so far, a new message, and Bob's answer.
        assertEquals(bob.getId(), waitForSent(5717, 1).getInt());
        pickDialogTab(profile, "Chat");
        AbsListView chat = root.findViewById(R.id.conversationListView);
        waitForRows(chat, 2);
        // Rows keep the order in which the seeded messages were sent, each shown as "sender |
        // text".
        assertTrue(texts(row(chat, 0)), texts(row(chat, 0)).contains("Bob | Hi Alice"));
        assertTrue(texts(row(chat, 1)), texts(row(chat, 1)).contains("Alice | Hi Bob"));
        ((EditText) root.findViewById(R.id.chatEditText)).setText("Drawing tonight?");
        root.findViewById(R.id.buttonSendChat).performClick();
        // The chat line's fields are read in order: the target as Bob's negated id, then the text.
        GenericMessage line = waitForSent(5376, 1);
        assertEquals(-bob.getId(), line.getInt());
        assertEquals("Drawing tonight?", line.getString());
        waitForRows(chat, 3);
        assertTrue(texts(row(chat, 2)), texts(row(chat, 2)).contains("Alice | Drawing tonight?"));
        // Bob's answer comes from a second client so it reaches Alice while the tab is open; it
        // addresses her by her negated id, the same form Alice used.
        OtherClient bobsPhone = logIn(bob);
        try {
            chat(bobsPhone, -alice.getId(), "Sure, at eight");
            waitForRows(chat, 4);
            assertTrue(texts(row(chat, 3)), texts(row(chat, 3)).contains("Bob | Sure, at eight"));
        } finally {
            bobsPhone.close();
        }

        // Add friend: the request goes to Bob and the button goes away.
        pickDialogTab(profile, "Profile");
        Button addFriend = root.findViewById(R.id.addfriendbutton);
        addFriend.performClick();
        // The friend message carries the action string "add" before Bob's id.
        GenericMessage add = waitForSent(5632, 1);
        assertEquals("add", add.getString());
        assertEquals(bob.getId(), add.getInt());
        waitForToast("Friend request sent to Bob.");
        // The button hides once the request is sent, and the server now holds the pair as
        // PENDING_OTHER when asked from Alice toward Bob.
        assertEquals(View.GONE, addFriend.getVisibility());
        assertEquals(Friendships.PENDING_OTHER, Friendships.of(serverState).status(alice, bob));

        // Achievements: the percent button opens Bob's list.
        root.findViewById(R.id.buttonShowAchievements).performClick();
        // The percent button opens a second dialog whose 5511 request carries Bob's id; its
        // subheader repeats his name and the same 54% the profile showed.
        assertEquals(bob.getId(), waitForSent(5511, 1).getInt());
        Dialog achievements = latestDialog();
        View achievementsRoot = achievements.getWindow().getDecorView();
        AbsListView achievementList = achievementsRoot.findViewById(R.id.achievementsListView);
        waitForRows(achievementList, 5);
        assertTrue(text(achievementsRoot, R.id.subheader), text(achievementsRoot, R.id.subheader).startsWith("Bob "));
        assertTrue(text(achievementsRoot, R.id.subheader).contains("54%"));
        assertTrue(texts(row(achievementList, 0)), texts(row(achievementList, 0)).contains("Painter - L2"));
        saveView(achievementsRoot, "PlayerAchievements");
    }

    @Test
    public void friendOfAFriendLeadsBackAndIgnoredPlayersAreDeclined() throws Exception {
        // Carol is again only Bob's friend, so Bob's Friends tab has exactly one row and tapping
        // row 0 opens Carol.
        Player alice = addPlayer("Alice");
        Player bob = addPlayer("Bob");
        Player carol = addPlayer("Carol");
        Friendships.of(serverState).befriend(bob, carol);
        StreamEvents.of(serverState).add(StreamEvents.AVATAR, bob, "", "", "", "");

        LobbyScreen lobby = enterLobby(alice);
        tapTab(lobby, lobby.getString(R.string.tabGlobalStream));
        AbsListView stream = lobby.findViewById(R.id.streamListView);
        waitForRows(stream, 1);
        tapRow(stream, 0);
        Dialog bobsProfile = latestDialog();
        View bobsRoot = bobsProfile.getWindow().getDecorView();
        // A profile opened from the stream has no back link.
        assertEquals(View.GONE, bobsRoot.findViewById(R.id.backLink).getVisibility());

        // Carol, in Bob's friends, has a link back to Bob.
        pickDialogTab(bobsProfile, "Friends");
        AbsListView friends = bobsRoot.findViewById(R.id.friendListView);
        waitForRows(friends, 1);
        tapRow(friends, 0);
        // This is the second 5509 of the test, now naming Carol.
        assertEquals("Carol", waitForSent(5509, 2).getString());
        Dialog carolsProfile = latestDialog();
        View carolsRoot = carolsProfile.getWindow().getDecorView();
        assertEquals("Carol", title(carolsProfile));
        // A profile opened from another profile's friend list shows a link whose text ends with
        // the name of the profile it came from.
        assertEquals(View.VISIBLE, carolsRoot.findViewById(R.id.backLink).getVisibility());
        assertTrue(text(carolsRoot, R.id.backLink), text(carolsRoot, R.id.backLink).endsWith("Bob"));
        carolsRoot.findViewById(R.id.backLink).performClick();
        idle();
        // Following the link sends a third 5509 for Bob, and the reopened profile again has no
        // back link, as at the start.
        assertEquals("Bob", waitForSent(5509, 3).getString());
        Dialog again = latestDialog();
        assertEquals("Bob", title(again));
        View againRoot = again.getWindow().getDecorView();
        assertEquals(View.GONE, againRoot.findViewById(R.id.backLink).getVisibility());

        // Ignoring Bob: the button says so, and what Bob sends no longer reaches the notifications.
        Button ignore = againRoot.findViewById(R.id.ignorebutton);
        // The ignore button appears only once the profile data has arrived, so the test polls for
        // it.
        waitUntil("Bob's profile", () -> ignore.getVisibility() == View.VISIBLE);
        assertEquals(lobby.getString(R.string.ignoreButton), ignore.getText().toString());
        // The label switches to the unignore text straight after the tap, with no wait for any
        // server message.
        ignore.performClick();
        assertEquals(lobby.getString(R.string.unignoreButton), ignore.getText().toString());
        OtherClient bobsPhone = logIn(bob);
        try {
            chat(bobsPhone, -alice.getId(), "Hello?");
            // The server left Alice a notification; the app declines it (and the server drops it).
            waitForSent(5747, 1);
            waitUntil("the notification is gone", () -> Notifications.of(serverState).to(alice).isEmpty());
        } finally {
            bobsPhone.close();
        }
        tapTab(lobby, lobby.getString(R.string.tabNotifications));
        // With the notification declined, the notifications tab lists nothing.
        assertEquals(0, ((AbsListView) lobby.findViewById(R.id.notificationsListView)).getAdapter().getCount());
    }

    @Test
    public void localModeratorKicksAPlayerFromTheRoom() throws Exception {
        Player alice = addPlayer("Alice");
        Player bob = addPlayer("Bob");
        // Alice moderates Lounge, which the kick button needs; Bob joins it through his own client
        // before Alice enters.
        ChatRooms.Room lounge = chatRooms().add("Lounge");
        lounge.moderators.add(alice.getId());
        LobbyScreen lobby = enterLobby(alice);
        OtherClient bobsPhone = otherInRoom(bob, lounge);
        try {
            joinRoom(lobby, "Lounge");
            // The switch button reveals the room's player list, which fills once Bob's membership
            // reaches Alice.
            tap(lobby.findViewById(R.id.buttonSwitchChat));
            ListView players = lobby.findViewById(R.id.playerListView);
            waitUntil("Bob in the room's players", () -> rowWith(players, "Bob") >= 0);
            tapRow(players, rowWith(players, "Bob"));
            assertEquals("Bob", waitForSent(5509, 1).getString());
            // The profile is dialog 6, here looked up by number rather than as the latest dialog.
            Dialog profile = dialog(lobby, 6);
            Button kick = profile.findViewById(R.id.chatkickbutton);
            waitUntil("Bob's profile", () -> kick.getVisibility() == View.VISIBLE);
            // The kick label is the kick text followed by the room's name in quotes.
            assertEquals(lobby.getString(R.string.kickButtonChat) + " \"Lounge\"", kick.getText().toString());

            tap(kick);
            Dialog ban = dialog(lobby, 16);
            // Kicking first asks for a ban duration, in dialog 16.
            assertEquals("Duration for ban of Bob from \"Lounge\"?", text(content(ban), R.id.confirmkickmessage));
            tap(ban.findViewById(R.id.kick1hourbutton));
            // The ban message's ints are read in order: room id, Bob's id, then 1 for the one-hour
            // button.
            GenericMessage sent = waitForSent(5909, 1);
            assertEquals(lounge.id, sent.getInt());
            assertEquals(bob.getId(), sent.getInt());
            assertEquals(1, sent.getInt());
            // The profile closes as soon as the ban is sent; the server then drops Bob from the
            // room and marks him banned, and the list loses his row.
            assertFalse(profile.isShowing());
            waitUntil("Bob is out", () -> !lounge.members.contains(bob) && lounge.isBanned(bob));
            waitUntil("Bob is gone from the list", () -> rowWith(players, "Bob") < 0);
        } finally {
            bobsPhone.close();
        }
    }

    @Test
    public void noKickForAProfileOpenedOutsideTheRoom() throws Exception {
        Player alice = addPlayer("Alice");
        Player bob = addPlayer("Bob");
        ChatRooms.Room lounge = chatRooms().add("Lounge");
        lounge.moderators.add(alice.getId());
        // The stream row lets Alice open Bob's profile from outside the room while both are still
        // members of it.
        StreamEvents.of(serverState).add(StreamEvents.AVATAR, bob, "", "", "", "");
        LobbyScreen lobby = enterLobby(alice);
        OtherClient bobsPhone = otherInRoom(bob, lounge);
        try {
            joinRoom(lobby, "Lounge");
            // Going to the hub leaves the room's player list, so the profile is opened from the
            // global stream.
            tapMenu(lobby, R.id.action_hub);
            tapTab(lobby, lobby.getString(R.string.tabGlobalStream));
            AbsListView stream = lobby.findViewById(R.id.streamListView);
            waitForRows(stream, 1);
            tapRow(stream, 0);
            Dialog profile = dialog(lobby, 6);
            waitUntil("Bob's profile", () -> profile.findViewById(R.id.ignorebutton).getVisibility() == View.VISIBLE);
            // Although Alice moderates Lounge and Bob is in it, a profile not opened from the
            // room's list offers no kick.
            assertEquals(View.GONE, profile.findViewById(R.id.chatkickbutton).getVisibility());
        } finally {
            bobsPhone.close();
        }
    }

    /**
     * Depth-first search of the view tree in child order that returns the first ImageView met, the
     * view itself if it is one, and null when the tree has none.
     */
    private static ImageView firstImage(View view) {
        if (view instanceof ImageView) {
            return (ImageView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                // An image deep inside an earlier child wins over any image in later children.
                ImageView image = firstImage(((android.view.ViewGroup) view).getChildAt(i));
                if (image != null) {
                    return image;
                }
            }
        }
        return null;
    }
}
