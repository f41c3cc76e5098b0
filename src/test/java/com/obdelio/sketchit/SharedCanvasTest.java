package com.obdelio.sketchit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;

import com.obdelio.engine.polarismultiplayer.GenericMessage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import stubs.server.GameRooms;
import stubs.server.GameRounds;

/**
 * Players in a game room, each on a client of their own: what the artist draws, the other
 * players' canvases show, also of a player who joins during the turn.
 */
public class SharedCanvasTest extends DrawingTestBase {

    @Test
    public void theOtherPlayerSeesTheSamePicture() throws Exception {
        GameRounds settings = gameSettings();
        synchronized (serverState) {
            settings.turnEndSeconds = 1;
        }
        GameRooms.Room room = addGameRoom("Doodlers");
        GameScreen game = enterGameRoom(premium(addPlayer("Alice")), room);
        waitUntil("Alice waits", () -> text(game, R.id.titleBarRight).equals("Waiting..."));
        OtherClient bob = otherPlayerJoins(addPlayer("Bob"), room);
        int turnStart = waitForTurn(game);

        // Alice draws, clears, draws again with other brushes, a stroke more, and takes it back
        drawBand(game, 1);
        tap(game.findViewById(R.id.clearbutton));
        tap(dialog(game, 7).findViewById(R.id.confirmbutton));
        drawBand(game, 2);
        choose(game, R.id.brushbutton, "Sketch");
        choose(game, R.id.sizebutton, "Large");
        drawBand(game, 3);
        stroke(game, 0.15f, 0.25f, 0.35f, 0.7f);
        drawBand(game, 4);
        tap(game.findViewById(R.id.undobutton));
        choose(game, R.id.brushbutton, "Fur");
        drawBand(game, 5);
        Bitmap alicesPicture = screen(game);

        List<List<Short>> drawn = new ArrayList<>();
        // Only messages from turnStart on are kept. The 5456s sent before that are not part of
        // this turn's drawing.
        for (GenericMessage message : sent(5456).subList(turnStart, sent(5456).size())) {
            drawn.add(commands(message));
        }
        // The turn's second message sets the brush, and the third is the lone CLEAR from the clear
        // button.
        assertEquals(Arrays.asList(BRUSH, (short) 0, (short) 1, (short) 0, (short) 0, (short) 0), drawn.get(1));
        assertEquals(Arrays.asList(CLEAR), drawn.get(2));
        // Besides the button's clear, another CLEAR goes out later in the turn.
        assertTrue("the clear, the undo and the brush changes went out",
                drawn.contains(Arrays.asList(UNDO)) && drawn.subList(3, drawn.size()).contains(Arrays.asList(CLEAR))
                        && drawn.contains(Arrays.asList(BRUSH, (short) 4, (short) 3, (short) 0, (short) 0, (short) 0)));
        // Waits for at least as many messages; the exact list is compared below.
        waitUntil("Bob got all of it", () -> bob.received(5457).size() >= drawn.size());
        List<List<Short>> bobGot = new ArrayList<>();
        for (GenericMessage message : bob.received(5457)) {
            bobGot.add(commands(message));
        }
        assertEquals("Bob got the same commands, in order, as 5457", drawn, bobGot);

        // Bob guesses the word; in his turn he draws what he got, and Alice sees it
        guessTheWord(bob, room);
        waitUntil("Bob's turn", () -> text(game, R.id.titleBarRight).startsWith("Bob"));
        // Alice's canvas was cleared, so the match below can only come from Bob's commands.
        assertFalse("the turn's end cleared Alice's canvas", sameDrawing(alicesPicture, screen(game)));
        for (List<Short> command : bobGot) {
            bob.send(drawing(command));
        }
        // The surface's screen is read anew on each try, until Bob's frames are posted.
        waitUntil("Alice's canvas shows Bob's drawing, the same picture",
                () -> sameDrawing(alicesPicture, surface(game).screen()));
    }

    @Test
    public void aPlayerWhoJoinsDuringATurnSeesTheDrawingSoFar() throws Exception {
        gameSettings();
        GameRooms.Room room = addGameRoom("Doodlers");
        OtherClient bob = otherPlayerJoins(addPlayer("Bob"), room);
        otherPlayerJoins(addPlayer("Carol"), room);
        waitUntil("Bob's turn", () -> !bob.received(5415).isEmpty());
        int commands = drawLine(bob, 0.5f);
        // drawLine returns how many commands it sent. Alice joins only once the server stub has
        // received them all.
        waitUntil("the stand-in has Bob's line", () -> gameServer.received(5456).size() == commands);

        GameScreen game = enterGameRoom(addPlayer("Alice"), room);
        waitUntil("Alice guesses", () -> text(game, R.id.titleBarRight).startsWith("Bob"));
        // the stand-in sends her the turn's drawing so far in one 5457: a clear, a brush and Bob's commands
        waitUntil("Alice's canvas shows Bob's line", () -> isInk(surface(game).screen(), 0.5f, 0.5f));
        Bitmap screen = screen(game);
        for (float x : new float[] {0.3f, 0.4f, 0.5f, 0.6f, 0.7f}) {
            assertTrue("the line at " + x, isInk(screen, x, 0.5f));
        }
        // 0.1 lies left of where the line starts at 0.3, and 0.3 lies above the line.
        assertFalse("nothing beside it", isInk(screen, 0.1f, 0.5f) || isInk(screen, 0.5f, 0.3f));
    }

    /**
     * Whether two screens show the same drawing: the drawing shows on both at the same scale (the
     * screens differ in height), and the pixels of the first screen's drawing match those of the
     * second's, up to a pixel's shift.
     */
    private static boolean sameDrawing(Bitmap a, Bitmap b) {
        RectF paperA = paper(a.getWidth(), a.getHeight());
        RectF paperB = paper(b.getWidth(), b.getHeight());
        // Both papers must have the same width within half a pixel; only their position may
        // differ.
        assertEquals("the same scale", paperA.width(), paperB.width(), 0.5f);
        Rect area = new Rect();
        paperA.roundOut(area);
        // One pixel is trimmed off each edge of the first screen.
        area.intersect(1, 1, a.getWidth() - 1, a.getHeight() - 1);
        // This is the offset from the first screen's paper to the second's, added to each pixel's
        // position.
        int dx = Math.round(paperB.left - paperA.left), dy = Math.round(paperB.top - paperA.top);
        int ink = 0;
        int best = Integer.MAX_VALUE;
        // Only a vertical shift of up to one pixel is tried; the horizontal position is taken as
        // is.
        for (int shift = -1; shift <= 1; shift++) {
            int differ = 0;
            for (int y = area.top; y < area.bottom; y++) {
                for (int x = area.left; x < area.right; x++) {
                    int pixel = a.getPixel(x, y);
                    // Ink is counted in one pass only. A pixel counts as ink if it is farther than
                    // 60 from the paper colour.
                    ink += shift == 0 && distance(pixel, PAPER) > 60 ? 1 : 0;
                    // The row is clamped, so a shifted row that falls off the second screen reads
                    // its edge row instead.
                    int yb = Math.min(b.getHeight() - 1, Math.max(0, y + dy + shift));
                    if (distance(pixel, b.getPixel(Math.min(b.getWidth() - 1, x + dx), yb)) > 12) {
                        differ++;
                    }
                }
            }
            best = Math.min(best, differ);
        }
        // It needs over 1000 ink pixels, so blank screens never match. Mismatches may be at most
        // ink/200: for example, 4000 ink pixels allow 20.
        return ink > 1000 && best <= ink / 200;
    }
}
