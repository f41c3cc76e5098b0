/*
 * Drives the lobby's sketch dialogs against the server state the test base keeps. Each test seeds
 * players and sketches through Sketches.of(serverState), enters the lobby as Alice and picks a
 * drawer item. It then waits for the request the client sends (5520, 5522 or 5936) before checking
 * the grid rows and the sketch dialog. Setting SessionManager.theme to 1 before reopening a dialog
 * checks the same layout again under a dark-named snapshot. Lock, unlock and delete are checked
 * both on screen and in the server-side Sketch objects.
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
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;

import java.io.File;
import java.io.InputStream;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stubs.server.Friendships;
import stubs.server.Player;
import stubs.server.Sketches;

/** Top sketches (5, 12), the sketch dialog (7) with save and share, and one's own sketches (18). */
public class SketchesTest extends LobbyTestBase {

    /**
     * Carol's cat is added before Bob's boat, yet the grid must list the boat (9.25) first and the
     * cat (6.0) second, so the order comes from the rating and not from insertion.
     */
    @Test
    public void topSketchOpensSavesAndShares() throws Exception {
        Player alice = addPlayer("Alice");
        Player bob = addPlayer("Bob");
        Player carol = addPlayer("Carol");
        bob.setAttribute("reputation", "1000");
        Sketches sketches = Sketches.of(serverState);
        sketches.add(carol, "cat", 6.0f, png(160, 160, 0x884422));
        Sketches.Sketch boat = sketches.add(bob, "boat", 9.25f, png(160, 160, 0x2255aa));
        LobbyScreen lobby = enterLobby(alice);

        pickDrawerItem(lobby, R.id.navigation_item_top_sketches);
        waitForSent(5520, 1);
        AbsListView grid = latestDialog().findViewById(R.id.sketchesListView);
        waitForRows(grid, 2);
        assertEquals("boat", texts(row(grid, 0)));
        assertEquals("cat", texts(row(grid, 1)));

        tapRow(grid, 0);
        Dialog sketch = latestDialog();
        View root = sketch.getWindow().getDecorView();
        assertEquals("boat", title(sketch));
        // The stored rating 9.25 is expected on screen with one decimal, as "9.2".
        assertEquals("9.2", text(root, R.id.sketchlikes_value));
        assertEquals("Bob", text(root, R.id.playername_value));
        Bitmap picture = waitForPicture((ImageView) root.findViewById(R.id.sketch));
        // The seeded PNG is one flat colour, 0x2255aa, so its centre pixel (80, 80) of the 160 ×
        // 160 image must read back with full alpha as 0xff2255aa.
        assertEquals(0xff2255aa, picture.getPixel(80, 80));
        // The picture must have been fetched over HTTP from sketch.php with the boat's server-side
        // id.
        assertTrue(webServer.requests().contains("GET http://gs1.gameserver.example/sketch.php?id=" + boat.id));
        assertShownWhole(sketch, "SketchDialog", R.id.save_view, R.id.share_view, R.id.sketch, R.id.playername_value);

        // Save: a JPEG under SketchIt on the external storage, signed with the artist's name.
        root.findViewById(R.id.save_icon).performClick();
        // The toast ends with the saved file's name after its last space; the next lines rebuild
        // the path under SketchIt on the external storage from that name.
        String toast = ShadowToast.getTextOfLatestToast();
        assertTrue(toast, toast.startsWith(lobby.getString(R.string.saveImageSuccess) + " sketch_"));
        File saved = new File(Environment.getExternalStorageDirectory(), "SketchIt/" + toast.substring(toast.lastIndexOf(' ') + 1));
        Bitmap file = BitmapFactory.decodeFile(saved.getPath());
        assertEquals(160, file.getWidth());
        // JPEG is lossy, so the saved pixel is checked within a tolerance by assertBlueish rather
        // than for exact equality.
        assertBlueish(file.getPixel(80, 80));

        // Share: the picture goes to another app through the FileProvider.
        root.findViewById(R.id.share_icon).performClick();
        // The share click starts an activity; Robolectric records the intent, and the following
        // lines check its action, type, read-permission flag and content URI.
        Intent share = shadowOf(lobby).getNextStartedActivity();
        assertNotNull("a share intent", share);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/*", share.getType());
        assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri shared = share.getData();
        assertEquals("content://com.obdelio.sketchit/sketchit/sharedsketch.jpg", shared.toString());
        // Opening the URI through the content resolver checks that the provider really serves the
        // shared file, not only that the intent names it.
        try (InputStream in = lobby.getContentResolver().openInputStream(shared)) {
            assertBlueish(BitmapFactory.decodeStream(in).getPixel(80, 80));
        }

        // The first dialog is cancelled and the looper idled before the theme switch, so reopening
        // row 0 builds a fresh dialog in the dark theme.
        sketch.cancel();
        idle();
        SessionManager.theme = 1;
        tapRow(grid, 0);
        waitForPicture((ImageView) latestDialog().findViewById(R.id.sketch));
        assertShownWhole(latestDialog(), "SketchDialogDark", R.id.save_view, R.id.share_view, R.id.sketch, R.id.playername_value);

        // The artist's name opens the artist's profile.
        latestDialog().findViewById(R.id.playername_value).performClick();
        // Tapping the artist's name must send 5509 carrying the name "Bob", and the dialog that
        // opens is titled with it.
        assertEquals("Bob", waitForSent(5509, 1).getString());
        assertEquals("Bob", title(latestDialog()));
    }

    /**
     * Without friends the dialog shows the subheader hint instead of sketches; after Alice
     * befriends Bob, only sketches by friends may appear.
     */
    @Test
    public void friendsTopSketchesNeedFriends() throws Exception {
        Player alice = addPlayer("Alice");
        Player bob = addPlayer("Bob");
        Player carol = addPlayer("Carol");
        Sketches.of(serverState).add(bob, "boat", 9.25f, png(160, 160, 0x2255aa));
        Sketches.of(serverState).add(carol, "cat", 6.0f, png(160, 160, 0x884422));
        LobbyScreen lobby = enterLobby(alice);

        pickDrawerItem(lobby, R.id.navigation_item_friends_top_sketches);
        waitForSent(5522, 1);
        Dialog lonely = latestDialog();
        waitUntil("the hint", () -> lonely.findViewById(R.id.subheader).getVisibility() == View.VISIBLE);
        assertEquals(lobby.getString(R.string.notEnoughFriendsTopSketches), text(lonely.getWindow().getDecorView(), R.id.subheader));
        lonely.cancel();
        idle();

        Friendships.of(serverState).befriend(alice, bob);
        pickDrawerItem(lobby, R.id.navigation_item_friends_top_sketches);
        // The count 2 waits for the second 5522 request, the one sent after the friendship exists.
        waitForSent(5522, 2);
        AbsListView grid = latestDialog().findViewById(R.id.sketchesListView);
        waitForRows(grid, 1);
        // Carol is no friend of Alice, so her cat must be left out and exactly one row shown.
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals("boat", texts(row(grid, 0)));
        tapRow(grid, 0);
        assertEquals("boat", title(latestDialog()));
    }

    @Test
    public void ownSketchesAreLockedUnlockedAndDeleted() throws Exception {
        Player alice = addPlayer("Alice");
        // This attribute is what separates this test from the one without management: here the
        // lock and delete buttons must show.
        alice.setAttribute("premiumArtExhibition", "1");
        Sketches sketches = Sketches.of(serverState);
        Sketches.Sketch sun = sketches.add(alice, "sun", 7.0f, png(160, 160, 0xeecc22));
        Sketches.Sketch moon = sketches.add(alice, "moon", 5.5f, png(160, 160, 0x333366));
        LobbyScreen lobby = enterLobby(alice);

        pickDrawerItem(lobby, R.id.navigation_item_personal_top_sketches);
        waitForSent(5936, 1);
        Dialog gallery = latestDialog();
        AbsListView grid = gallery.findViewById(R.id.sketchesListView);
        waitForRows(grid, 2);
        // Row 0 is the sun (rated 7.0, above the moon's 5.5); an unlocked sketch's row hides its
        // lock icon.
        assertEquals(View.GONE, row(grid, 0).findViewById(R.id.lock).getVisibility());

        tapRow(grid, 0);
        View root = latestDialog().getWindow().getDecorView();
        assertEquals("sun", title(latestDialog()));
        assertEquals(View.VISIBLE, root.findViewById(R.id.locksketchbutton).getVisibility());
        assertEquals(View.VISIBLE, root.findViewById(R.id.deletesketchbutton).getVisibility());
        assertShownWhole(latestDialog(), "SketchDialogManage", R.id.share_view, R.id.managelockhint, R.id.locksketchbutton, R.id.deletesketchbutton);

        root.findViewById(R.id.locksketchbutton).performClick();
        // Each management request carries the sketch's id as one int: 5968 lock, 5969 unlock, 5970
        // delete.
        assertEquals(sun.id, waitForSent(5968, 1).getInt());
        // The state change is awaited on the server's Sketch object, and only then are the dialog
        // buttons and the grid's lock icon checked.
        waitUntil("locked on the server", () -> sun.locked);
        assertEquals(View.VISIBLE, root.findViewById(R.id.unlocksketchbutton).getVisibility());
        assertEquals(View.VISIBLE, row(grid, 0).findViewById(R.id.lock).getVisibility());
        assertShownWhole(latestDialog(), "SketchDialogManageLocked", R.id.share_view, R.id.unlocksketchbutton, R.id.deletesketchbutton);

        root.findViewById(R.id.unlocksketchbutton).performClick();
        assertEquals(sun.id, waitForSent(5969, 1).getInt());
        waitUntil("unlocked on the server", () -> !sun.locked);
        assertEquals(View.VISIBLE, root.findViewById(R.id.locksketchbutton).getVisibility());
        assertEquals(View.GONE, row(grid, 0).findViewById(R.id.lock).getVisibility());

        root.findViewById(R.id.deletesketchbutton).performClick();
        assertEquals(sun.id, waitForSent(5970, 1).getInt());
        // Deletion is proven on the server: Alice's sketches must equal a list holding only the
        // moon.
        waitUntil("deleted on the server", () -> sketches.by(alice).equals(List.of(moon)));
        // The sketch dialog closes after a delete, and the open grid drops the row without being
        // reopened.
        assertFalse(latestDialog().isShowing());
        waitUntil("one sketch left", () -> grid.getAdapter().getCount() == 1);
        assertEquals("moon", texts(row(grid, 0)));

        // Reopened, the gallery is what the server keeps.
        gallery.cancel();
        idle();
        pickDrawerItem(lobby, R.id.navigation_item_personal_top_sketches);
        waitForSent(5936, 2);
        AbsListView again = latestDialog().findViewById(R.id.sketchesListView);
        waitForRows(again, 1);
        assertEquals(1, again.getAdapter().getCount());
        assertEquals("moon", texts(row(again, 0)));
        SessionManager.theme = 1;
        tapRow(again, 0);
        assertShownWhole(latestDialog(), "SketchDialogManageDark", R.id.share_view, R.id.managelockhint, R.id.locksketchbutton, R.id.deletesketchbutton);
    }

    /**
     * Without the premiumArtExhibition attribute, all three management buttons must be gone, even
     * for the owner's own sketch.
     */
    @Test
    public void withoutArtExhibitionOwnSketchesCannotBeManaged() throws Exception {
        Player alice = addPlayer("Alice");
        Sketches.of(serverState).add(alice, "sun", 7.0f, png(160, 160, 0xeecc22));
        LobbyScreen lobby = enterLobby(alice);

        pickDrawerItem(lobby, R.id.navigation_item_personal_top_sketches);
        AbsListView grid = latestDialog().findViewById(R.id.sketchesListView);
        waitForRows(grid, 1);
        tapRow(grid, 0);
        View root = latestDialog().getWindow().getDecorView();
        assertEquals("sun", title(latestDialog()));
        assertEquals(View.GONE, root.findViewById(R.id.locksketchbutton).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.unlocksketchbutton).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.deletesketchbutton).getVisibility());
    }

    /**
     * Splits the ARGB int into its channels by shifting and masking, and accepts a pixel whose
     * red, green and blue each lie within 11 of 0x22, 0x55 and 0xaa. For example 0xff2a50b0
     * passes, being off by 8, 5 and 6. On failure the message shows the pixel in hex.
     */
    private static void assertBlueish(int argb) {
        int red = (argb >> 16) & 0xff;
        int green = (argb >> 8) & 0xff;
        int blue = argb & 0xff;
        assertTrue(Integer.toHexString(argb), Math.abs(red - 0x22) < 12 && Math.abs(green - 0x55) < 12 && Math.abs(blue - 0xaa) < 12);
    }
}
