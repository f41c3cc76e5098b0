/*
 * Tests the own-profile dialog opened from the drawer. The first test shows that attributes set on
 * the server appear formatted in the dialog. It then follows an avatar upload through picking and
 * cropping a picture, the upload, the 5488 message and a new profile dialog showing the avatar.
 * The second test swaps the player's token on the server, so the upload is refused and none of the
 * later steps happen.
 */
package com.obdelio.sketchit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stubs.server.Pictures;
import stubs.server.Player;

/** The player's own profile (dialog 2) and a new avatar. */
public class OwnProfileTest extends LobbyTestBase {

    @Test
    public void uploadedAvatarIsCroppedAndShown() throws Exception {
        Player alice = addPlayer("Alice");
        // Attributes are set before the lobby is entered so the profile is built from them.
        alice.setAttribute("reputation", "1600");
        alice.setAttribute("playerRank", "7");
        alice.setAttribute("numDrawings", "33");
        alice.setAttribute("numTopSketches", "1");
        alice.setAttribute("numLikes", "12");
        alice.setAttribute("numKicks", "0");
        alice.setAttribute("onlineTime", "59");
        LobbyScreen lobby = enterLobby(alice);

        pickDrawerItem(lobby, R.id.navigation_item_profile);
        Dialog profile = latestDialog();
        View root = profile.getWindow().getDecorView();
        assertEquals("Alice", title(profile));
        assertEquals("1600", text(root, R.id.reputation_value));
        // The rank gets a trailing period and the online time an m suffix; the other values show
        // as stored.
        assertEquals("7.", text(root, R.id.ranking_value));
        assertEquals("33", text(root, R.id.drawings_value));
        assertEquals("1", text(root, R.id.topsketches_value));
        assertEquals("12", text(root, R.id.likes_value));
        assertEquals("0", text(root, R.id.kicks_value));
        assertEquals("59m", text(root, R.id.onlinetime_value));

        // Upload: the gallery, the crop screen, upload.php, then 5488 and the profile again.
        root.findViewById(R.id.uploadbutton).performClick();
        pickAndCrop(2, 1, pictureFile());
        // The first int of 5488 is 1, the same revision the stored avatar and the fetched picture
        // use.
        assertEquals(1, waitForSent(5488, 1).getInt());
        assertEquals(lobby.getString(R.string.avatarUploadSuccess), ShadowToast.getTextOfLatestToast());

        BufferedImage uploaded = ImageIO.read(new ByteArrayInputStream(Pictures.of(serverState).avatar(alice, 1)));
        // The stored avatar is 200 by 200 pixels. Pixels 2 in from opposite corners are both
        // green, so the picture fills the whole square.
        assertEquals(200, uploaded.getWidth());
        assertEquals(200, uploaded.getHeight());
        assertGreen(uploaded.getRGB(2, 2));
        assertGreen(uploaded.getRGB(197, 197));

        Dialog newProfile = latestDialog();
        // The new profile dialog loads the avatar after it opens, so the test waits for the
        // picture to arrive.
        Bitmap avatar = waitForPicture((ImageView) newProfile.findViewById(R.id.avatar));
        // The picture is fetched with rev=1, matching the revision just uploaded.
        assertTrue(webServer.requests().contains("GET http://gs1.gameserver.example/avatar.php?name=Alice&rev=1"));
        assertGreen(avatar.getPixel(avatar.getWidth() / 2, avatar.getHeight() / 2));
        saveView(newProfile.getWindow().getDecorView(), "OwnProfileNewAvatar");
    }

    @Test
    public void refusedUploadShowsTheServersText() throws Exception {
        Player alice = addPlayer("Alice");
        LobbyScreen lobby = enterLobby(alice);
        // Alice signed in again elsewhere: the token this phone holds is no longer hers.
        alice.setToken("token-of-the-other-phone");

        pickDrawerItem(lobby, R.id.navigation_item_profile);
        latestDialog().findViewById(R.id.uploadbutton).performClick();
        pickAndCrop(2, 1, pictureFile());

        // The server's error text follows the app's own message on a new line.
        assertEquals(lobby.getString(R.string.avatarUploadErrorSpecific) + "\nerror: please log in again",
                ShadowToast.getTextOfLatestToast());
        assertTrue(webServer.requests().contains("POST http://gs1.gameserver.example/upload.php"));
        // A refused upload sends no 5488 message and stores no avatar.
        assertEquals(0, sent(5488).size());
        assertEquals(null, Pictures.of(serverState).avatar(alice, 1));
        // The profile dialog stays open; no new profile replaces it.
        assertEquals("Alice", title(latestDialog()));
        assertTrue(latestDialog().isShowing());
    }

    private static void assertGreen(int argb) {
        // The colour in hex becomes the failure message. The limits leave room for small colour
        // shifts while still requiring a clearly green pixel.
        assertTrue(Integer.toHexString(argb), Color.green(argb) > 200 && Color.red(argb) < 60 && Color.blue(argb) < 60);
    }
}
