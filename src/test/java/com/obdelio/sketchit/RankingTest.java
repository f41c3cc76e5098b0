/*
 * Checks the ranking, friends ranking and player search dialogs opened from the drawer, using
 * player ranks and drawing counts seeded on the server. Rankings load in pages of a hundred
 * places. Each page request carries a page index, the subheader shows the range on the page, and
 * the previous button sends nothing on page 0. Search sends the typed text as it stands and shows
 * the outcome in the subheader. A tapped row in either dialog opens the player's profile through a
 * 5509 request naming that player.
 */
package com.obdelio.sketchit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;

import org.junit.Test;

import stubs.server.Friendships;
import stubs.server.Player;

/** The rankings (dialogs 4 and 11) and the player search (10). */
public class RankingTest extends LobbyTestBase {

    @Test
    public void rankingPagesThroughRanksAndAchievements() throws Exception {
        Player alice = addPlayer("Alice");
        Player bob = addPlayer("Bob");
        Player carol = addPlayer("Carol");
        Player dave = addPlayer("Dave");
        // The ranks are chosen so that the page holding Alice, places 101 to 200, has three
        // players and the page before holds only Bob.
        alice.setAttribute("playerRank", "150");
        bob.setAttribute("playerRank", "5");
        carol.setAttribute("playerRank", "101");
        dave.setAttribute("playerRank", "160");
        bob.setAttribute("numDrawings", "1000");
        carol.setAttribute("numDrawings", "10");
        LobbyScreen lobby = enterLobby(alice);

        // Alice's own hundred first: ranks 101 to 200.
        pickDrawerItem(lobby, R.id.navigation_item_rank);
        // Page index 1 is Alice's own page, since 150 falls in 101 to 200, while the achievements
        // list starts at page 0.
        assertEquals(1, waitForSent(5505, 1).getInt());
        assertEquals(0, waitForSent(5494, 1).getInt());
        Dialog dialog = latestDialog();
        View root = dialog.getWindow().getDecorView();
        AbsListView ranks = root.findViewById(R.id.playerListView);
        waitForRows(ranks, 3);
        // The subheader shows the first and last rank actually listed, 101 and 160, not the page
        // bounds.
        assertEquals("101 - 160", text(root, R.id.subheader));
        assertTrue(texts(row(ranks, 0)).startsWith("101. Carol"));
        assertTrue(texts(row(ranks, 1)).startsWith("150. Alice"));
        assertTrue(texts(row(ranks, 2)).startsWith("160. Dave"));

        // The hundred before; there is none before that.
        root.findViewById(R.id.prevButton).performClick();
        assertEquals(0, waitForSent(5505, 2).getInt());
        // Page 0 holds only Bob at rank 5, so the range reads "5 - 5".
        waitUntil("ranks 1 to 100", () -> text(root, R.id.subheader).equals("5 - 5"));
        assertEquals(1, ranks.getAdapter().getCount());
        assertTrue(texts(row(ranks, 0)).startsWith("5. Bob"));
        root.findViewById(R.id.prevButton).performClick();
        idle();
        // On page 0 the previous button sends nothing, so the count of 5505 messages stays at 2.
        assertEquals(2, sent(5505).size());

        // By achievements: Bob's thousand drawings lead; the next hundred is empty.
        pickDialogTab(dialog, lobby.getString(R.string.rankTabAchievements));
        AbsListView achievements = root.findViewById(R.id.playerListViewAchievements);
        waitForRows(achievements, 4);
        // On this tab the subheader shows the page bounds, 1 to 100, unlike the rank tab.
        assertEquals("1 - 100", text(root, R.id.subheaderAchievements));
        assertTrue(texts(row(achievements, 0)).startsWith("23.0% Bob"));
        assertTrue(texts(row(achievements, 1)).startsWith("8.0% Carol"));
        root.findViewById(R.id.nextButtonAchievements).performClick();
        // Next moves the achievements to page 1, which is empty, so the subheader gives its bounds
        // and the list has no rows.
        assertEquals(1, waitForSent(5494, 2).getInt());
        waitUntil("places 101 to 200", () -> text(root, R.id.subheaderAchievements).equals("101 - 200"));
        assertEquals(0, achievements.getAdapter().getCount());

        // A row opens the player's profile.
        pickDialogTab(dialog, lobby.getString(R.string.rankTabTopRank));
        // Row 0 is Bob because the earlier taps left the rank tab on page 0.
        tapRow(ranks, 0);
        assertEquals("Bob", waitForSent(5509, 1).getString());
        assertEquals("Bob", title(latestDialog()));
    }

    @Test
    public void friendsRankingNeedsFriends() throws Exception {
        Player alice = addPlayer("Alice");
        Player bob = addPlayer("Bob");
        alice.setAttribute("playerRank", "150");
        bob.setAttribute("playerRank", "5");
        LobbyScreen lobby = enterLobby(alice);

        pickDrawerItem(lobby, R.id.navigation_item_friends_ranking);
        waitForSent(5507, 1);
        // Without friends the list stays empty and the subheader shows the hint.
        waitForSent(5496, 1);
        Dialog lonely = latestDialog();
        View lonelyRoot = lonely.getWindow().getDecorView();
        waitUntil("the hint", () -> lonelyRoot.findViewById(R.id.subheader).getVisibility() == View.VISIBLE);
        assertEquals(lobby.getString(R.string.notEnoughFriendsRanking), text(lonelyRoot, R.id.subheader));
        lonely.cancel();
        idle();

        // After befriending Bob, a new open ranks the two friends by their ranks: Bob at 5 becomes
        // 1 and Alice at 150 becomes 2.
        Friendships.of(serverState).befriend(alice, bob);
        pickDrawerItem(lobby, R.id.navigation_item_friends_ranking);
        waitForSent(5507, 2);
        Dialog dialog = latestDialog();
        View root = dialog.getWindow().getDecorView();
        AbsListView ranks = root.findViewById(R.id.playerListView);
        waitForRows(ranks, 2);
        // The hint is hidden once there are players to list.
        assertEquals(View.GONE, root.findViewById(R.id.subheader).getVisibility());
        assertTrue(texts(row(ranks, 0)).startsWith("1. Bob"));
        assertTrue(texts(row(ranks, 1)).startsWith("2. Alice"));
        pickDialogTab(dialog, lobby.getString(R.string.rankTabAchievements));
        AbsListView achievements = root.findViewById(R.id.playerListViewAchievements);
        waitForRows(achievements, 2);
        // Either player may lead the achievements list, so the test accepts either name.
        assertTrue(texts(row(achievements, 0)).contains("Alice") || texts(row(achievements, 0)).contains("Bob"));
    }

    @Test
    public void searchFindsPlayersByPartOfTheName() throws Exception {
        Player alice = addPlayer("Alice");
        addPlayer("Marta");
        addPlayer("Martin");
        addPlayer("Bob");
        LobbyScreen lobby = enterLobby(alice);

        pickDrawerItem(lobby, R.id.navigation_item_search);
        Dialog dialog = latestDialog();
        View root = dialog.getWindow().getDecorView();
        EditText name = root.findViewById(R.id.playerNameEditText);
        AbsListView results = root.findViewById(R.id.searchResultsListView);

        // A lower-case part matches names that start with a capital, here Marta and Martin but not
        // Bob or Alice.
        name.setText("mart");
        root.findViewById(R.id.buttonPlayerSearch).performClick();
        assertEquals("mart", waitForSent(5648, 1).getString());
        waitForRows(results, 2);
        assertEquals("Search returned 2 results:", text(root, R.id.subheader));
        assertTrue(texts(row(results, 0)).contains("Marta"));
        assertTrue(texts(row(results, 1)).contains("Martin"));

        // With no match, the subheader switches to the no-result text and the list empties.
        name.setText("nobody");
        root.findViewById(R.id.buttonPlayerSearch).performClick();
        waitForSent(5648, 2);
        waitUntil("no result", () -> text(root, R.id.subheader).equals(lobby.getString(R.string.searchPlayerNoResult)));
        assertEquals(0, results.getAdapter().getCount());

        // A blank name is still sent, and the reply shows the error text.
        name.setText(" ");
        root.findViewById(R.id.buttonPlayerSearch).performClick();
        waitForSent(5648, 3);
        waitUntil("the error", () -> text(root, R.id.subheader).equals(lobby.getString(R.string.searchPlayerError)));

        // The full name excludes Marta, which leaves one row.
        name.setText("martin");
        root.findViewById(R.id.buttonPlayerSearch).performClick();
        waitForSent(5648, 4);
        waitUntil("Martin", () -> results.getAdapter().getCount() == 1);
        tapRow(results, 0);
        assertEquals("Martin", waitForSent(5509, 1).getString());
        assertEquals("Martin", title(latestDialog()));
    }
}
