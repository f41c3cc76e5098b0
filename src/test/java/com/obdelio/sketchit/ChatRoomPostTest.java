/*
 * Exercises posting pictures to a chat room from end to end. Alice has the premiumArtExhibition
 * attribute and joins an image-upload room that Bob already sits in on a second connection. She
 * posts either a cropped photo or one of her saved sketches. Each test checks the outgoing 5952
 * message (room id, then picture name), that Bob receives a 5952, that Alice's newest row carries
 * a thumbnail tagged with that name, and what tapping the thumbnail opens. Bob's connection is
 * closed in finally, so a failing assertion does not leave it open.
 */
package com.obdelio.sketchit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;

import com.obdelio.engine.polarismultiplayer.GenericMessage;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stubs.server.ChatRooms;
import stubs.server.Pictures;
import stubs.server.Player;
import stubs.server.Sketches;

/** Posting a photo or a sketch to a chat room, and the posted picture (26) with save and share. */
public class ChatRoomPostTest extends LobbyTestBase {

    @Test
    public void postsAPhotoThatOpensSavesAndShares() throws Exception {
        Player alice = addPlayer("Alice");
        Player bob = addPlayer("Bob");
        // The premium attribute and the room's imageUpload flag are both set before Alice enters
        // the lobby, and the test then expects the post button to be visible.
        alice.setAttribute("premiumArtExhibition", "1");
        ChatRooms.Room hall = chatRooms().add("Gallery Hall");
        hall.imageUpload = true;
        LobbyScreen lobby = enterLobby(alice);
        // Bob is in the room on his own connection before Alice joins, so the 5952 broadcast has a
        // second recipient to check.
        OtherClient bobsPhone = otherInRoom(bob, hall);
        try {
            joinRoom(lobby, "Gallery Hall");
            View post = lobby.findViewById(R.id.buttonPost);
            assertEquals(View.VISIBLE, post.getVisibility());

            // The photo: picked, cropped to 800 × 800, uploaded, posted.
            tap(post);
            pickPopupItem(lobby.getString(R.string.buttonPostPhoto));
            pickAndCrop(4, 3, pictureFile());
            // The posted message is read field by field in order: first the room id as an int,
            // then the name the uploaded picture is stored under as a string.
            GenericMessage posted = waitForSent(5952, 1);
            assertEquals(hall.id, posted.getInt());
            String name = posted.getString();
            // The name is looked up in the server state's pictures and decoded with ImageIO, so
            // the size and colour checks apply to the bytes actually uploaded.
            BufferedImage uploaded = ImageIO.read(new ByteArrayInputStream(Pictures.of(serverState).image(name)));
            assertEquals(800, uploaded.getWidth());
            assertEquals(800, uploaded.getHeight());
            // Pixels near opposite corners, (3,3) and (796,796), must both be green, so the photo
            // fills the 800 × 800 upload up to its edges.
            assertGreen(uploaded.getRGB(3, 3));
            assertGreen(uploaded.getRGB(796, 796));
            waitUntil("Bob got the picture", () -> !bobsPhone.received(5952).isEmpty());

            // In the room: Alice's row with the picture; tapping it opens it.
            ListView messages = messages(lobby);
            waitForRows(messages, 1);
            // The newest row is the last adapter position, and it must name Alice.
            int position = messages.getAdapter().getCount() - 1;
            View row = row(messages, position);
            assertTrue(texts(row), texts(row).contains("Alice"));
            ImageView thumbnail = row.findViewById(R.id.image);
            assertEquals(name, thumbnail.getTag());
            assertGreenPixel(waitForPicture(thumbnail));
            tap(thumbnail);
            // Tapping the thumbnail opens dialog 26, the full-size view. Its bitmap is loaded by a
            // GET to image.php with the picture name, which the request log confirms once the
            // picture has arrived.
            Dialog picture = dialog(lobby, 26);
            assertEquals(lobby.getString(R.string.imageFullscreenTitle), title(picture));
            Bitmap full = waitForPicture((ImageView) picture.findViewById(R.id.image));
            assertEquals(800, full.getWidth());
            assertGreenPixel(full);
            assertTrue(webServer.requests().contains("GET http://gs1.gameserver.example/image.php?name=" + name));

            picture.findViewById(R.id.save_icon).performClick();
            String toast = ShadowToast.getTextOfLatestToast();
            // The toast ends with the saved file's name, which starts with "image_" and follows
            // its last space. The next step cuts that name out, resolves it under SketchIt on
            // external storage and decodes the file to check that it is green.
            assertTrue(toast, toast.startsWith(lobby.getString(R.string.saveImageSuccess) + " image_"));
            File saved = new File(Environment.getExternalStorageDirectory(), "SketchIt/" + toast.substring(toast.lastIndexOf(' ') + 1));
            assertGreenPixel(BitmapFactory.decodeFile(saved.getPath()));

            picture.findViewById(R.id.share_icon).performClick();
            Intent share = shadowOf(lobby).getNextStartedActivity();
            assertNotNull("a share intent", share);
            assertEquals(Intent.ACTION_SEND, share.getAction());
            // Sharing uses a fixed content URI and grants the receiver read permission. Reading it
            // back through the content resolver confirms that the shared JPEG is the same green
            // picture.
            assertEquals("content://com.obdelio.sketchit/sketchit/sharedsketch.jpg", share.getData().toString());
            assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
            try (InputStream in = lobby.getContentResolver().openInputStream(share.getData())) {
                assertGreenPixel(BitmapFactory.decodeStream(in));
            }
        } finally {
            bobsPhone.close();
        }
    }

    @Test
    public void postsOneOfTheOwnSketches() throws Exception {
        Player alice = addPlayer("Alice");
        Player bob = addPlayer("Bob");
        alice.setAttribute("premiumArtExhibition", "1");
        // Alice owns a 160 × 160 PNG sketch of the single colour 0xcc2244, so its centre pixel can
        // be compared exactly once the sketch is loaded.
        Sketches.Sketch kite = Sketches.of(serverState).add(alice, "kite", 8.0f, png(160, 160, 0xcc2244));
        ChatRooms.Room hall = chatRooms().add("Gallery Hall");
        hall.imageUpload = true;
        LobbyScreen lobby = enterLobby(alice);
        OtherClient bobsPhone = otherInRoom(bob, hall);
        try {
            joinRoom(lobby, "Gallery Hall");
            tap(lobby.findViewById(R.id.buttonPost));
            pickPopupItem(lobby.getString(R.string.buttonPostSketch));
            // Choosing to post a sketch first sends 5936, and then dialog 18 lists Alice's
            // sketches in a grid. Tapping the first entry posts it.
            waitForSent(5936, 1);
            AbsListView grid = dialog(lobby, 18).findViewById(R.id.sketchesListView);
            waitForRows(grid, 1);
            tapRow(grid, 0);
            GenericMessage posted = waitForSent(5952, 1);
            assertEquals(hall.id, posted.getInt());
            // A sketch is posted as its id with a leading minus sign in place of a picture name,
            // and the thumbnail's tag takes the same form.
            assertEquals("-" + kite.id, posted.getString());
            waitUntil("Bob got the sketch", () -> !bobsPhone.received(5952).isEmpty());

            ListView messages = messages(lobby);
            waitForRows(messages, 1);
            View row = row(messages, messages.getAdapter().getCount() - 1);
            ImageView thumbnail = row.findViewById(R.id.image);
            assertEquals("-" + kite.id, thumbnail.getTag());
            tap(thumbnail);
            // A sketch thumbnail opens dialog 7 instead of the picture dialog 26, and that dialog
            // shows the artist's name next to the sketch.
            Dialog sketch = dialog(lobby, 7);
            assertEquals("Alice", text(content(sketch), R.id.playername_value));
            Bitmap picture = waitForPicture((ImageView) sketch.findViewById(R.id.sketch));
            // The centre (80,80) of the 160-wide sketch must equal the PNG's colour with full
            // alpha, 0xffcc2244.
            assertEquals(0xffcc2244, picture.getPixel(80, 80));
        } finally {
            bobsPhone.close();
        }
    }

    /**
     * The bounds are loose rather than an exact colour: green above 200, red and blue below 60.
     * The hex value of the pixel becomes the failure message.
     */
    private static void assertGreen(int argb) {
        assertTrue(Integer.toHexString(argb), Color.green(argb) > 200 && Color.red(argb) < 60 && Color.blue(argb) < 60);
    }

    /**
     * Only the centre pixel is sampled, whatever the bitmap's size.
     */
    private static void assertGreenPixel(Bitmap bitmap) {
        assertGreen(bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2));
    }
}
