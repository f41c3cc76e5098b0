package com.obdelio.sketchit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import com.obdelio.engine.polarismultiplayer.GenericMessage;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;

import stubs.server.GameRooms;
import stubs.server.Player;

/**
 * Drawing jobs: a player logs in from LoginScreen's start, joins a game room and draws with a
 * finger on the canvas. What the artist draws goes out as 5456, one command each; the canvas is
 * the drawing area's surface, whose frames are what the screen shows (ShadowCanvasSurfaceView).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowCanvasSurfaceView.class)
public abstract class DrawingTestBase extends GameTestBase {
    /** The colour of the paper, around and under the drawing. */
    protected static final int PAPER = Color.rgb(0xff, 0xf3, 0xde);

    /**
     * Each 5456 carries one command, and its first short is one of these kinds.
     */
    protected static final short BRUSH = 0, START = 1, POINT = 2, END = 3, CLEAR = 4, UNDO = 5;

    /** The screen goes: the drawing area's surface is destroyed, which ends its render thread. */
    @After
    public void destroySurfaces() {
        // This runs after every test, so no render thread outlives its screen.
        ShadowCanvasSurfaceView.releaseAll();
    }

    // --- the turn ---

    protected static Player premium(Player player) {
        player.setAttribute("premiumArtistKit", "1");
        return player;
    }

    /** Alice enters a room and waits; Bob joins and Alice's turn to draw begins. */
    protected GameScreen artistTurn(Player alice) throws Exception {
        gameSettings();
        GameRooms.Room room = addGameRoom("Doodlers");
        GameScreen game = enterGameRoom(alice, room);
        // The title reads "Waiting..." until a second player is in the room.
        waitUntil("Alice waits", () -> text(game, R.id.titleBarRight).equals("Waiting..."));
        otherPlayerJoins(addPlayer("Bob"), room);
        waitForTurn(game);
        return game;
    }

    /**
     * Waits for Alice's turn: her screen shows it, and the turn's start went out (the brush she
     * had, the turn's brush, a clear). Returns the index of its first command.
     */
    protected int waitForTurn(GameScreen game) {
        // The turn's brush is [BRUSH, 0, 1, 0, 0, 0]. It must be the second-to-last 5456, followed
        // by a clear.
        List<Short> turnBrush = Arrays.asList(BRUSH, (short) 0, (short) 1, (short) 0, (short) 0, (short) 0);
        waitUntil("Alice's turn", () -> text(game, R.id.titleBarRight).startsWith("Alice")
                && game.findViewById(R.id.layoutDraw).isShown() && sent(5456).size() >= 3
                && commands(sent(5456).get(sent(5456).size() - 2)).equals(turnBrush)
                && lastCommand().equals(Arrays.asList(CLEAR)));
        // This waits for the drawing area to be laid out before the turn is used.
        surface(game);
        // The turn's start is three messages: the old brush, the turn's brush and the clear. With
        // 7 sent, the first is at index 4.
        return sent(5456).size() - 3;
    }

    /** The player, on his own connection, guesses the word of the room's turn: 5376 [0, word]. */
    protected void guessTheWord(OtherClient player, GameRooms.Room room) throws IOException {
        // In a game room the guess goes out as 5376 with 0 in place of a room id.
        GenericMessage guess = new GenericMessage((short) 5376, 256);
        guess.putInt(0);
        guess.putString(round(room).word);
        player.send(guess);
    }

    // --- the canvas ---

    /** The drawing area's surface, once the screen shows it. */
    protected ShadowCanvasSurfaceView.BitmapSurfaceHolder surface(GameScreen game) {
        ShadowCanvasSurfaceView shadow = Shadow.extract(game.findViewById(R.id.drawingAreaView));
        ShadowCanvasSurfaceView.BitmapSurfaceHolder surface = shadow.surface();
        View area = game.findViewById(R.id.drawingAreaView);
        View window = game.getWindow().getDecorView();
        // The surface must have shown a frame and match the laid-out view's size. Otherwise touch
        // positions would be worked out from stale sizes.
        waitUntil("the drawing area shows, laid out", () -> surface.frames() > 0 && !window.isLayoutRequested()
                && surface.getSurfaceFrame().equals(new Rect(0, 0, area.getWidth(), area.getHeight())));
        return surface;
    }

    /** What the screen shows of the drawing area, once it showed two more frames. */
    protected Bitmap screen(GameScreen game) {
        ShadowCanvasSurfaceView.BitmapSurfaceHolder surface = surface(game);
        int frames = surface.frames();
        // A frame already under way when the count was read may predate the last change. Waiting
        // for two makes the second start after it.
        waitUntil("two frames more", () -> surface.frames() >= frames + 2);
        return surface.screen();
    }

    /**
     * Where the drawing (825 x 700 units, in proportion, in the middle) shows on the drawing area
     * of this size, unzoomed.
     */
    protected static RectF paper(int width, int height) {
        // For example, a 1650 × 700 area gives scale min(2, 1) = 1, with the paper from x 412.5 to
        // 1237.5 and the full height.
        float scale = Math.min(width / 825f, height / 700f);
        float left = (width - 825 * scale) / 2, top = (height - 700 * scale) / 2;
        return new RectF(left, top, left + 825 * scale, top + 700 * scale);
    }

    /** The pixel of the screen at fractions of the drawing's width and height. */
    protected static Point at(Bitmap screen, float x, float y) {
        RectF paper = paper(screen.getWidth(), screen.getHeight());
        // The position is rounded to the nearest pixel.
        return new Point(Math.round(paper.left + x * paper.width()), Math.round(paper.top + y * paper.height()));
    }

    /** Height of the i-th horizontal band of strokes, as a fraction of the drawing's height. */
    protected static float band(int i) {
        // The bands are 0.09 apart: band 0 is at 0.2 and band 8 at 0.92. Band 9, at 1.01, would
        // fall outside the drawing.
        return 0.2f + i * 0.09f;
    }

    /** A stroke along band i: it goes out as 5456 and shows along the band, where it was not before. */
    protected void drawBand(GameScreen game, int i) {
        // The band must be empty first, so any ink found afterwards came from this stroke.
        assertFalse("band " + i + " is empty before", isInk(screen(game), 0.5f, band(i)));
        int before = sent(5456).size();
        stroke(game, 0.15f, band(i), 0.85f, band(i));
        assertStroke(before);
        Bitmap screen = screen(game);
        int inked = 0;
        // There are 11 samples from 0.2 to 0.8, all inside the stroke's 0.15 to 0.85. One sample
        // may miss.
        for (int k = 0; k <= 10; k++) {
            inked += isInk(screen, 0.2f + k * 0.06f, band(i)) ? 1 : 0;
        }
        assertTrue("the line shows along band " + i + " (" + inked + " of 11)", inked >= 10);
    }

    /** What went out since the index ends with a stroke: its start, its points, its end. */
    protected void assertStroke(int from) {
        // The stroke is complete once END is the last command that went out.
        waitUntil("the stroke went out", () -> sent(5456).size() > from && lastCommand().equals(Arrays.asList(END)));
        List<GenericMessage> messages = sent(5456);
        int start = messages.size() - 1;
        // This walks back to the stroke's START, but never past the index.
        while (start > from && commands(messages.get(start)).get(0) != START) {
            start--;
        }
        assertEquals(START, (short) commands(messages.get(start)).get(0));
        // A stroke needs at least START, two points and END.
        assertTrue("points", messages.size() - start >= 4);
        for (GenericMessage message : messages.subList(start + 1, messages.size() - 1)) {
            List<Short> point = commands(message);
            assertEquals(POINT, (short) point.get(0));
            // Every command between START and END is [POINT, x, y].
            assertEquals(3, point.size());
        }
    }

    /** A finger drawn across the drawing, from and to fractions of its width and height. */
    protected void stroke(GameScreen game, float fromX, float fromY, float toX, float toY) {
        surface(game);
        View area = game.findViewById(R.id.drawingAreaView);
        RectF paper = paper(area.getWidth(), area.getHeight());
        drag(game, paper.left + fromX * paper.width(), paper.top + fromY * paper.height(),
                paper.left + toX * paper.width(), paper.top + toY * paper.height());
    }

    /** A finger from one point of the drawing area to another (its pixels), in 12 moves. */
    protected void drag(GameScreen game, float fromX, float fromY, float toX, float toY) {
        // what the screen shows is drawn: a new frame took in what changed (e.g. a recentring)
        screen(game);
        View window = game.getWindow().getDecorView();
        // The events go to the window, so the drawing area's pixels are offset by where it sits in
        // the window.
        int[] at = new int[2];
        game.findViewById(R.id.drawingAreaView).getLocationInWindow(at);
        long down = SystemClock.uptimeMillis();
        int steps = 12;
        // Steps run 0 to 13: DOWN at 0, MOVE from 1 to 12, and UP at 13. f is capped at 1, so UP
        // lands on the end point.
        for (int i = 0; i <= steps + 1; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i > steps ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            float f = Math.min(i, steps) / (float) steps;
            dispatch(window, action, new float[][] {{at[0] + fromX + (toX - fromX) * f, at[1] + fromY + (toY - fromY) * f}},
                    down);
        }
        idle();
    }

    /** A touch event with a finger at each point (the view's coordinates), sent to the view. */
    protected static void dispatch(View view, int action, float[][] points, long down) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[points.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[points.length];
        for (int i = 0; i < points.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            // Pointer ids are 0 to n-1, in the order of the points.
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = points[i][0];
            coords[i].y = points[i][1];
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        // The arguments after the coordinates are no meta or button state, a precision of 1,
        // device 0, no edge flags, a touchscreen source and no flags.
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, points.length, properties, coords,
                0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
        view.dispatchTouchEvent(event);
        // The event is recycled once it has been dispatched.
        event.recycle();
    }

    // --- pixels ---

    /** Whether the screen is drawn on at the point (fractions of the drawing) or a pixel above or below. */
    protected static boolean isInk(Bitmap screen, float x, float y) {
        Point point = at(screen, x, y);
        // The pixel above and the pixel below are checked too, so a thin line that rounding puts
        // one pixel off still counts.
        for (int dy = -1; dy <= 1; dy++) {
            if (distance(screen.getPixel(point.x, point.y + dy), PAPER) > 60) {
                return true;
            }
        }
        return false;
    }

    /**
     * This sums the differences of red, green and blue (0 to 765) and ignores alpha.
     */
    protected static int distance(int a, int b) {
        return Math.abs(Color.red(a) - Color.red(b)) + Math.abs(Color.green(a) - Color.green(b))
                + Math.abs(Color.blue(a) - Color.blue(b));
    }

    // --- the tools ---

    /** Taps the tool button and reads the items of the menu it opens. */
    protected String menu(GameScreen game, int button) {
        tap(game.findViewById(button));
        PopupWindow popup = shadowOf(application).getLatestPopupWindow();
        assertNotNull("a menu opened", popup);
        assertTrue(popup.isShowing());
        return texts(popup.getContentView());
    }

    /** Taps the tool button and the item of its menu; the menu closes, and the new brush goes out. */
    protected void choose(GameScreen game, int button, String item) {
        int before = sent(5456).size();
        menu(game, button);
        PopupWindow popup = shadowOf(application).getLatestPopupWindow();
        tapText(popup.getContentView(), item);
        assertFalse("the menu closed", popup.isShowing());
        // Choosing an item sends the new brush as a BRUSH command.
        waitUntil("the brush went out", () -> sent(5456).size() > before && lastCommand().get(0) == BRUSH);
    }

    // --- the wire ---

    /** The commands of a drawing message (5456, 5457): its shorts. */
    protected static List<Short> commands(GenericMessage message) {
        List<Short> values = new ArrayList<>();
        // The message is rewound first, so the same message can be read again.
        message.positionStart();
        while (message.hasRemaining()) {
            values.add(message.getShort());
        }
        return values;
    }

    protected List<Short> lastCommand() {
        List<GenericMessage> messages = sent(5456);
        // Returning an empty list when nothing went out makes comparisons fail rather than throw.
        return messages.isEmpty() ? new ArrayList<Short>() : commands(messages.get(messages.size() - 1));
    }

    /** A drawing message (5456) with the command. */
    protected static GenericMessage drawing(List<Short> command) {
        GenericMessage message = new GenericMessage((short) 5456, 64);
        for (short value : command) {
            message.putShort(value);
        }
        return message;
    }

    /**
     * A player on his own connection draws a line across the drawing, at a fraction of its height,
     * from a quarter to three quarters of its width (a pencil, then the stroke, in tenths of the
     * drawing's 825 x 700 units). Returns how many commands went out.
     */
    protected static int drawLine(OtherClient player, float y) throws IOException {
        List<List<Short>> line = new ArrayList<>();
        line.add(Arrays.asList(BRUSH, (short) 0, (short) 2, (short) 0, (short) 0, (short) 0));
        // Coordinates are in tenths of units, so y 0.5 gives 3500. START is at x 2000, then 21
        // points run from 2200 to 6200.
        line.add(Arrays.asList(START, (short) 2000, (short) (y * 7000)));
        for (int x = 2200; x <= 6200; x += 200) {
            line.add(Arrays.asList(POINT, (short) x, (short) (y * 7000)));
        }
        line.add(Arrays.asList(END));
        for (List<Short> command : line) {
            player.send(drawing(command));
        }
        // A line is always 24 commands: the brush, START, 21 points and END.
        return line.size();
    }

    /** Waits until the command is the last that went out. */
    protected void waitForCommand(List<Short> command) {
        waitUntil(command + " went out", () -> lastCommand().equals(command));
    }

    /** How many commands of the kind went out. */
    protected int count(short kind) {
        int count = 0;
        for (GenericMessage message : sent(5456)) {
            // The kind is the first short of each message.
            count += commands(message).get(0) == kind ? 1 : 0;
        }
        return count;
    }
}
