package com.obdelio.sketchit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import java.io.File;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stubs.server.GameRooms;
import stubs.server.GameRounds;

/**
 * After the game: the players doodle on the last picture, save it and share it.
 */
public class FreeDoodleTest extends DrawingTestBase {

    @Test
    public void afterTheGameTheDoodleIsSavedAndShared() throws Exception {
        GameRounds settings = gameSettings();
        synchronized (serverState) {
            settings.minPlayers = 1;
            settings.rounds = 1;
            settings.turnSeconds = 1;
        }
        GameRooms.Room room = addGameRoom("Doodlers");
        GameScreen game = enterGameRoom(addPlayer("Alice"), room);
        surface(game);
        waitWhileTimePasses("the game is over: free doodle", () -> game.findViewById(R.id.savebutton).isShown());
        assertTrue(game.findViewById(R.id.sharebutton).isShown());
        stroke(game, 0.2f, 0.5f, 0.8f, 0.5f);

        tap(game.findViewById(R.id.savebutton));
        String toast = String.valueOf(ShadowToast.getTextOfLatestToast());
        assertTrue(toast, toast.matches("Image saved: freedoodle_\\d{4}-\\d\\d-\\d\\d-\\d\\d-\\d\\d\\.jpg"));
        File saved = new File(Environment.getExternalStorageDirectory(), "SketchIt/" + toast.substring("Image saved: ".length()));
        assertShowsTheLine(BitmapFactory.decodeFile(saved.getPath()));

        tap(game.findViewById(R.id.sharebutton));
        Intent share = shadowOf(game).getNextStartedActivity();
        assertNotNull("a share screen was asked for", share);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/*", share.getType());
        Uri uri = share.getData();
        assertEquals("content://com.obdelio.sketchit/sketchit/sharedsketch.jpg", String.valueOf(uri));
        assertEquals(uri, share.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue("the receiver may read it", (share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        try (InputStream in = application.getContentResolver().openInputStream(uri)) {
            assertShowsTheLine(BitmapFactory.decodeStream(in));
        }
    }

    /** Like waitUntil, with the main looper's clock running along (for the screen's timers). */
    private void waitWhileTimePasses(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for: " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private void assertShowsTheLine(Bitmap picture) {
        assertNotNull("a picture", picture);
        int y = picture.getHeight() / 2;
        for (float x : new float[] {0.25f, 0.4f, 0.5f, 0.6f, 0.75f}) {
            assertTrue("the line at " + x, distance(picture.getPixel((int) (x * picture.getWidth()), y), PAPER) > 100);
        }
        for (float x : new float[] {0.1f, 0.9f}) {
            assertTrue("paper at " + x, distance(picture.getPixel((int) (x * picture.getWidth()), y), PAPER) < 30);
        }
    }
}
