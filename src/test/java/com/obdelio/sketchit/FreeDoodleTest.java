package com.obdelio.sketchit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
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
 * After the game (5417, with no turn end before it): the players doodle on the last picture, save
 * it and share it.
 */
public class FreeDoodleTest extends DrawingTestBase {

    @Test
    public void afterTheGameTheDoodleIsSavedAndShared() throws Exception {
        GameRounds settings = gameSettings();
        synchronized (serverState) {
            // One round, so Bob's turn is the last and Alice's guess ends the game.
            settings.rounds = 1;
            // No turn end, so the game end (5417) comes with no turn end before it.
            settings.turnEndSeconds = 0;
        }
        GameRooms.Room room = addGameRoom("Doodlers");
        GameScreen game = enterGameRoom(addPlayer("Alice"), room);
        waitUntil("Alice waits", () -> text(game, R.id.titleBarRight).equals("Waiting..."));
        OtherClient bob = otherPlayerJoins(addPlayer("Bob"), room);
        waitForTurn(game);
        // Bob guesses Alice's word, which ends her turn.
        guessTheWord(bob, room);

        // the last turn: Bob draws a line high up, Alice guesses the word, the game is over (5417)
        waitUntil("Bob's turn", () -> text(game, R.id.titleBarRight).startsWith("Bob"));
        drawLine(bob, 0.3f);
        waitUntil("Alice sees Bob's line", () -> isInk(surface(game).screen(), 0.5f, 0.3f));
        say(game, round(room).word);
        // The save button shows only after the screen's timers run, so the looper clock has to
        // move.
        waitWhileTimePasses("free doodle", () -> game.findViewById(R.id.savebutton).isShown());
        assertTrue(game.findViewById(R.id.sharebutton).isShown());
        assertTrue("the last picture stays", isInk(screen(game), 0.5f, 0.3f));

        // Alice doodles a line lower down on it, saves it and shares it
        stroke(game, 0.25f, 0.6f, 0.75f, 0.6f);
        tap(game.findViewById(R.id.savebutton));
        String toast = String.valueOf(ShadowToast.getTextOfLatestToast());
        // A four-digit field, then four two-digit fields joined by dashes.
        assertTrue(toast, toast.matches("Image saved: freedoodle_\\d{4}-\\d\\d-\\d\\d-\\d\\d-\\d\\d\\.jpg"));
        File saved = new File(Environment.getExternalStorageDirectory(), "SketchIt/" + toast.substring("Image saved: ".length()));
        Bitmap picture = BitmapFactory.decodeFile(saved.getPath());
        assertShowsBothLines(picture);
        assertTrue("the saved picture is signed in its corner", inkInCorner(picture,
                new RectF(0, 0, picture.getWidth(), picture.getHeight()), 100));
        Bitmap screen = screen(game);
        assertFalse("the signature is not left on the canvas", inkInCorner(screen, paper(screen.getWidth(), screen.getHeight()), 60));

        tap(game.findViewById(R.id.sharebutton));
        Intent share = shadowOf(game).getNextStartedActivity();
        assertNotNull("a share screen was asked for", share);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/*", share.getType());
        Uri uri = share.getData();
        // The share always goes out under this one fixed name.
        assertEquals("content://com.obdelio.sketchit/sketchit/sharedsketch.jpg", String.valueOf(uri));
        assertEquals(uri, share.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue("the receiver may read it", (share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        try (InputStream in = application.getContentResolver().openInputStream(uri)) {
            assertShowsBothLines(BitmapFactory.decodeStream(in));
        }
    }

    /** Like waitUntil, with the main looper's clock running along (for the screen's timers). */
    private void waitWhileTimePasses(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for: " + what, System.currentTimeMillis() < end);
            // Each pass moves the looper clock 50 ms. The timeout counts wall time, 20 ms of sleep
            // a pass.
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The picture (the drawing, 825 x 700 or half that) shows Bob's line and Alice's, and paper between. */
    private void assertShowsBothLines(Bitmap picture) {
        assertNotNull("a picture", picture);
        for (float y : new float[] {0.3f, 0.6f}) {
            // Fractions of the size, so the same points work for 825 x 700 and for half that.
            for (float x : new float[] {0.3f, 0.4f, 0.5f, 0.6f, 0.7f}) {
                assertTrue("a line at " + x + ", " + y, isDark(picture, x, y));
            }
            assertFalse("paper beside it", isDark(picture, 0.1f, y) || isDark(picture, 0.9f, y));
        }
        assertFalse("paper between", isDark(picture, 0.5f, 0.45f));
    }

    /** Whether the picture differs from the paper in the bottom right corner of the drawing, where the signature goes. */
    private static boolean inkInCorner(Bitmap picture, RectF paper, int threshold) {
        // For 825 x 700, rows 651 to 682 and columns 495 to 800.
        for (int y = Math.round(paper.top + paper.height() * 0.93f); y < paper.top + paper.height() * 0.975f; y++) {
            for (int x = Math.round(paper.left + paper.width() * 0.6f); x < paper.left + paper.width() * 0.97f; x++) {
                if (distance(picture.getPixel(x, y), PAPER) > threshold) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Whether the picture is dark at the point (fractions of its size) or a pixel above or below. */
    private static boolean isDark(Bitmap picture, float x, float y) {
        for (int dy = -1; dy <= 1; dy++) {
            // The (int) cast rounds down; the pixel above and below allow for the line landing one
            // row off.
            if (distance(picture.getPixel((int) (x * picture.getWidth()), (int) (y * picture.getHeight()) + dy), PAPER) > 100) {
                return true;
            }
        }
        return false;
    }
}
