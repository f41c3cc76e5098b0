/*
 * Drives the artist's controls on GameScreen during Alice's own turn and checks each control
 * twice: by the brush, undo or clear command that goes out, and by pixels read from the rendered
 * screen bitmap. Drawing tests put each line in its own horizontal band, so later checks can
 * sample one band without touching another. The private helpers below read those bitmaps by
 * comparing colour distances against PAPER or black, walk dialog view trees for colour swatches,
 * and build two-finger touch sequences. Tests that read a popup menu's entries dismiss it before
 * choosing, so the next popup is the latest one.
 */
package com.obdelio.sketchit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * The artist's tools, from LoginScreen's start: Alice joins a room, Bob (on his own connection)
 * joins after her and her turn begins; she draws and uses the brush, size and colour menus, undo,
 * clear, zoom, pan and center.
 */
public class DrawingToolsTest extends DrawingTestBase {

    @Test
    public void eachBrushOfTheMenuDrawsOnTheCanvas() throws Exception {
        GameScreen game = artistTurn(premium(addPlayer("Alice")));
        // With the artist kit the brush popup lists seven entries, joined by " | "; without it
        // only the first four appear.
        assertEquals("Pencil | Eraser | Simple | Sketch | Fur | Web | Futuristic", menu(game, R.id.brushbutton));
        dismissMenu();

        // the turn starts with the pencil; the eraser takes away what it crosses
        drawBand(game, 0);
        choose(game, R.id.brushbutton, "Eraser");
        // The brush command carries tool, size and red, green, blue, so the eraser is tool 1 at
        // the default size 1 with colour 0, 0, 0.
        waitForCommand(Arrays.asList(BRUSH, (short) 1, (short) 1, (short) 0, (short) 0, (short) 0));
        assertTopIcon(game, R.id.brushbutton, R.drawable.button_brush_eraser);
        // Count of 5456 messages before the stroke, the starting point assertStroke checks the
        // stroke against.
        int before = sent(5456).size();
        stroke(game, 0.5f, 0.15f, 0.5f, 0.25f);
        assertStroke(before);
        Bitmap erased = screen(game);
        // The eraser stroke runs down x 0.5 through band 0, so that pixel is back to PAPER, while
        // x 0.3 on the same band lies outside the stroke and keeps the pencil ink.
        assertEquals("the eraser took the pencil's line away", PAPER, pixel(erased, 0.5f, band(0)));
        assertTrue("beside it the line stays", isInk(erased, 0.3f, band(0)));

        // (the futuristic ribbon is the widest: it comes last)
        String[] brushes = {"Simple", "Sketch", "Fur", "Web", "Pencil", "Futuristic"};
        // Each tool number equals the brush's position in the menu string (Pencil 0, Eraser 1,
        // Simple 2 ... Futuristic 6).
        int[] tools = {2, 3, 4, 5, 0, 6};
        // A 0 here means no icon is checked for that brush; the loop skips the icon assertion for
        // Fur, Web and Futuristic.
        int[] icons = {R.drawable.button_brush_simple, R.drawable.button_brush_sketch, 0, 0,
                R.drawable.button_brush_pencil, 0};
        for (int i = 0; i < brushes.length; i++) {
            choose(game, R.id.brushbutton, brushes[i]);
            waitForCommand(Arrays.asList(BRUSH, (short) tools[i], (short) 1, (short) 0, (short) 0, (short) 0));
            if (icons[i] != 0) {
                assertTopIcon(game, R.id.brushbutton, icons[i]);
            }
            // Band i + 1 gives every brush a band of its own, from 1 to 6, apart from band 0,
            // which holds the erased pencil line.
            drawBand(game, i + 1);
        }
    }

    @Test
    public void withoutTheArtistKitTheMenuOffersFourBrushesAndNoUndo() throws Exception {
        GameScreen game = artistTurn(addPlayer("Alice"));
        assertEquals("Pencil | Eraser | Simple | Sketch", menu(game, R.id.brushbutton));
        dismissMenu();
        drawBand(game, 1);
        // The undo button stays GONE even after a stroke, unlike the artist-kit case, where a
        // stroke makes it visible.
        assertEquals("no undo without the artist kit", View.GONE, game.findViewById(R.id.undobutton).getVisibility());
    }

    @Test
    public void theSizeMenuSetsTheBrushSize() throws Exception {
        GameScreen game = artistTurn(addPlayer("Alice"));
        drawBand(game, 1);
        assertEquals("Extra small | Small | Medium | Large | Extra large | Huge", menu(game, R.id.sizebutton));
        dismissMenu();

        // "Extra large" is the fifth size entry and goes out as size 4; the band 1 line before it
        // was drawn at the default size 1.
        choose(game, R.id.sizebutton, "Extra large");
        waitForCommand(Arrays.asList(BRUSH, (short) 0, (short) 4, (short) 0, (short) 0, (short) 0));
        assertTopIcon(game, R.id.sizebutton, R.drawable.button_size_4);
        drawBand(game, 3);
        Bitmap screen = screen(game);
        // inkHeight counts at most 41 pixels, so the assertion below can only hold when the small
        // line covers 20 or fewer of them.
        int small = inkHeight(screen, 0.5f, band(1));
        int large = inkHeight(screen, 0.5f, band(3));
        assertTrue("the extra large line (" + large + " px) is more than twice as thick as the small one (" + small + " px)",
                large > 2 * small);
    }

    @Test
    public void theSimplePickerSetsTheColour() throws Exception {
        GameScreen game = artistTurn(addPlayer("Alice"));
        tap(game.findViewById(R.id.colorbutton));
        Dialog picker = ShadowDialog.getLatestDialog();
        assertTrue(picker instanceof ColorPickerDialog && picker.isShowing());
        // swatches counts every Button in the dialog's view tree, so 25 means 25 swatch buttons.
        assertEquals("a grid of 25 colours", 25, swatches(content(picker)).size());

        // swatch finds the button whose ColorDrawable background is exactly opaque red, and fails
        // the test if none is.
        tap(swatch(content(picker), Color.rgb(255, 0, 0)));
        assertFalse("the picker closes", picker.isShowing());
        waitForCommand(Arrays.asList(BRUSH, (short) 0, (short) 1, (short) 255, (short) 0, (short) 0));
        // topIconColour renders the icon and forces full alpha, so it compares equal to the opaque
        // Color.RED.
        assertEquals("the colour button shows red", Color.RED, topIconColour(game, R.id.colorbutton));
        drawBand(game, 2);
        assertTrue("the line is red", hasColour(screen(game), 0.5f, band(2), Color.RED));
    }

    @Test
    public void theAdvancedPickerSetsTheColourWithTheArtistKit() throws Exception {
        GameScreen game = artistTurn(premium(addPlayer("Alice")));
        tap(game.findViewById(R.id.colorbutton));
        Dialog picker = ShadowDialog.getLatestDialog();
        assertTrue(picker instanceof ColorPickerDialog2 && picker.isShowing());

        // a finger on the hue strip, two thirds of the way down: the swatches turn to that hue
        View hue = picker.findViewById(R.id.ambilwarna_viewHue);
        // Two thirds down the hue strip; the down and up events use coordinates in the strip's own
        // view.
        float y = hue.getHeight() * 2 / 3f;
        dispatch(hue, MotionEvent.ACTION_DOWN, new float[][] {{hue.getWidth() / 2f, y}}, 0);
        dispatch(hue, MotionEvent.ACTION_UP, new float[][] {{hue.getWidth() / 2f, y}}, 0);
        List<View> swatches = swatches(content(picker));
        assertEquals("16 swatches", 16, swatches.size());
        // The seventh of the 16 swatches; its background colour becomes the expected colour of the
        // brush command and of the line.
        View chosen = swatches.get(6);
        int colour = background(chosen);
        float[] hsv = new float[3];
        Color.colorToHSV(colour, hsv);
        // Hue is in degrees and saturation runs from 0 to 1, so this accepts any strongly
        // saturated colour with a hue between 100 and 140.
        assertTrue("a colour of the hue touched: " + Integer.toHexString(colour), hsv[0] > 100 && hsv[0] < 140 && hsv[1] > 0.9f);

        tap(chosen);
        assertFalse("the picker closes", picker.isShowing());
        // The command carries the swatch colour's own channels, each widened to a short.
        waitForCommand(Arrays.asList(BRUSH, (short) 0, (short) 1, (short) Color.red(colour), (short) Color.green(colour),
                (short) Color.blue(colour)));
        assertEquals(colour, topIconColour(game, R.id.colorbutton));
        drawBand(game, 2);
        assertTrue("the line has the colour", hasColour(screen(game), 0.5f, band(2), colour));

        // with the advanced colour chooser turned off in the preferences, the simple one opens
        PreferenceManager.getDefaultSharedPreferences(application).edit()
                .putBoolean("preferences_advanced_colorchooser", false).commit();
        // The preference is committed before the tap, so the picker chosen by this tap already
        // reads false.
        tap(game.findViewById(R.id.colorbutton));
        assertTrue(ShadowDialog.getLatestDialog() instanceof ColorPickerDialog);
    }

    @Test
    public void undoTakesBackTheLastStrokeWithTheArtistKit() throws Exception {
        GameScreen game = artistTurn(premium(addPlayer("Alice")));
        View undo = game.findViewById(R.id.undobutton);
        // The undo button is GONE until the first stroke and VISIBLE after it.
        assertEquals("nothing to undo yet", View.GONE, undo.getVisibility());
        drawBand(game, 1);
        assertEquals("after a stroke the undo button shows", View.VISIBLE, undo.getVisibility());
        drawBand(game, 2);

        tap(undo);
        // Undo goes out as a command with no arguments.
        waitForCommand(Arrays.asList(UNDO));
        Bitmap screen = screen(game);
        assertFalse("the last stroke is gone", isInk(screen, 0.5f, band(2)));
        assertTrue("the one before stays", isInk(screen, 0.5f, band(1)));
    }

    @Test
    public void clearAsksFirstOnceSomethingIsDrawn() throws Exception {
        GameScreen game = artistTurn(addPlayer("Alice"));
        // CLEAR commands sent so far; both assertions about clearing below are counted from this
        // number.
        int clears = count(CLEAR);
        tap(game.findViewById(R.id.clearbutton));
        // Dialog 7 is the clear confirmation; with nothing drawn it does not open and the canvas
        // is cleared at once.
        assertFalse("nothing drawn yet: no question", isShowing(game, 7));
        // Polled rather than asserted at once, because the count is read from messages that may
        // arrive after the tap returns.
        waitUntil("cleared at once", () -> count(CLEAR) == clears + 1);

        drawBand(game, 1);
        tap(game.findViewById(R.id.clearbutton));
        Dialog confirm = dialog(game, 7);
        assertEquals("Do you really want to clear your drawing?", text(confirm, R.id.confirmmessage));
        tap(confirm.findViewById(R.id.cancelbutton));
        assertFalse(isShowing(game, 7));
        assertTrue("the drawing stays", isInk(screen(game), 0.5f, band(1)));

        tap(game.findViewById(R.id.clearbutton));
        tap(dialog(game, 7).findViewById(R.id.confirmbutton));
        assertFalse(isShowing(game, 7));
        waitForCommand(Arrays.asList(CLEAR));
        // Two more than at the start: one from clearing the empty canvas and one from the
        // confirmed dialog, none from the cancelled one.
        assertEquals("one clear more: none on cancel", clears + 2, count(CLEAR));
        assertFalse("the canvas is empty", isInk(screen(game), 0.5f, band(1)));
    }

    @Test
    public void zoomAndPanShowTheDrawingLargerAndCenterBringsItBack() throws Exception {
        GameScreen game = artistTurn(addPlayer("Alice"));
        int before = sent(5456).size();
        stroke(game, 0.4f, 0.5f, 0.6f, 0.5f);
        assertStroke(before);
        Rect drawn = inkBox(screen(game));
        View area = game.findViewById(R.id.drawingAreaView);
        // Taken after the first stroke, so every later 5456 message comes from zooming, panning or
        // the second stroke.
        int sentBefore = sent(5456).size();

        Button zoom = (Button) game.findViewById(R.id.zoombutton);
        tap(zoom);
        assertTopIcon(game, R.id.zoombutton, R.drawable.button_zoomout);
        assertEquals(View.VISIBLE, game.findViewById(R.id.centerbutton).getVisibility());

        // two fingers move apart around the middle
        float cx = area.getWidth() / 2f, cy = area.getHeight() / 2f;
        float dp = area.getResources().getDisplayMetrics().density;
        pinch(game, cx, cy, 88 * dp, 158 * dp);
        Rect zoomed = inkBox(screen(game));
        assertTrue("the line is longer: " + drawn + " -> " + zoomed, zoomed.width() > drawn.width() * 1.15f);

        // one finger drags the drawing 60 px to the right
        drag(game, cx, cy + 60, cx + 60, cy + 60);
        Rect panned = inkBox(screen(game));
        assertTrue("moved with the finger: " + zoomed + " -> " + panned,
                Math.abs(panned.centerX() - zoomed.centerX() - 60) <= 2 && panned.width() == zoomed.width());

        tap(game.findViewById(R.id.centerbutton));
        Rect centered = inkBox(screen(game));
        assertTrue("back in the middle, still zoomed: " + centered,
                Math.abs(centered.centerX() - drawn.centerX()) <= 2 && Math.abs(centered.centerY() - drawn.centerY()) <= 2
                        && centered.width() == zoomed.width());

        // Zooming off restores the zoom-in icon and hides the center button.
        tap(zoom);
        assertTopIcon(game, R.id.zoombutton, R.drawable.button_zoomin);
        assertEquals(View.GONE, game.findViewById(R.id.centerbutton).getVisibility());
        stroke(game, 0.4f, 0.3f, 0.6f, 0.3f);
        assertStroke(sentBefore);
        // The first 5456 message after sentBefore starts with START, so neither the pinch nor the
        // drag sent a message of that kind.
        assertEquals("zooming and panning sent nothing: next went out the stroke", START,
                (short) commands(sent(5456).get(sentBefore)).get(0));
    }

    private static int pixel(Bitmap screen, float x, float y) {
        // at turns the fractions of the screen into the pixel that is read.
        Point point = at(screen, x, y);
        return screen.getPixel(point.x, point.y);
    }

    /** Whether a pixel of the column at x, near y, has the colour. */
    private static boolean hasColour(Bitmap screen, float x, float y, int colour) {
        Point point = at(screen, x, y);
        // Checks a 7-pixel column, from 3 above to 3 below, and accepts a colour distance of up to
        // 12.
        for (int dy = -3; dy <= 3; dy++) {
            if (distance(screen.getPixel(point.x, point.y + dy), colour) <= 12) {
                return true;
            }
        }
        return false;
    }

    /** How many pixels of the column at x, around y, are drawn on. */
    private static int inkHeight(Bitmap screen, float x, float y) {
        Point point = at(screen, x, y);
        int height = 0;
        // Scans 41 pixels, from 20 above to 20 below; a pixel counts as ink when its distance from
        // PAPER is over 60, so the result lies between 0 and 41.
        for (int dy = -20; dy <= 20; dy++) {
            height += distance(screen.getPixel(point.x, point.y + dy), PAPER) > 60 ? 1 : 0;
        }
        return height;
    }

    /** The box around the dark pixels of the screen. */
    private static Rect inkBox(Bitmap screen) {
        Rect box = null;
        // Scans every pixel of the bitmap; a pixel counts when its distance from black is under
        // 200.
        for (int y = 0; y < screen.getHeight(); y++) {
            for (int x = 0; x < screen.getWidth(); x++) {
                if (distance(screen.getPixel(x, y), Color.BLACK) < 200) {
                    if (box == null) {
                        box = new Rect(x, y, x + 1, y + 1);
                    } else {
                        box.union(x, y);
                        // Rect's right and bottom edges are exclusive, so the corner x + 1, y + 1
                        // is added too, making the box cover the whole pixel.
                        box.union(x + 1, y + 1);
                    }
                }
            }
        }
        // A blank screen fails here rather than returning null.
        assertNotNull("something is drawn", box);
        return box;
    }

    /** Two fingers on the drawing area around a point, moving apart from one distance to another. */
    private void pinch(GameScreen game, float cx, float cy, float fromHalf, float toHalf) {
        // what the screen shows is drawn: a new frame took in what changed (e.g. a recentring)
        screen(game);
        // Events go to the decor view, so the drawing area's position in the window is added to
        // the centre point.
        View window = game.getWindow().getDecorView();
        int[] at = new int[2];
        game.findViewById(R.id.drawingAreaView).getLocationInWindow(at);
        float x = at[0] + cx, y = at[1] + cy;
        long down = SystemClock.uptimeMillis();
        dispatch(window, MotionEvent.ACTION_DOWN, new float[][] {{x - fromHalf, y}}, down);
        // Pointer index 1 is shifted into the action, so the second finger goes down at x +
        // fromHalf.
        int pointerDown = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        dispatch(window, pointerDown, new float[][] {{x - fromHalf, y}, {x + fromHalf, y}}, down);
        float half = fromHalf;
        // Ten MOVE events spread the distance evenly; from 88 to 158 each step adds 7 to half.
        for (int i = 1; i <= 10; i++) {
            half = fromHalf + (toHalf - fromHalf) * i / 10;
            dispatch(window, MotionEvent.ACTION_MOVE, new float[][] {{x - half, y}, {x + half, y}}, down);
        }
        // The second finger lifts first, and the final UP carries only the first finger.
        int pointerUp = MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        dispatch(window, pointerUp, new float[][] {{x - half, y}, {x + half, y}}, down);
        dispatch(window, MotionEvent.ACTION_UP, new float[][] {{x - half, y}}, down);
        // Lets the main looper process everything dispatched before the screen is read.
        idle();
    }

    private void assertTopIcon(GameScreen game, int button, int drawable) {
        // Index 1 of the compound drawables (left, top, right, bottom) is the icon above the text.
        Drawable shown = ((Button) game.findViewById(button)).getCompoundDrawables()[1];
        assertNotNull("the button has its icon on top", shown);
        // Matching constant states show that the button displays the given resource.
        assertEquals(game.getResources().getDrawable(drawable).getConstantState(), shown.getConstantState());
    }

    /** The colour in the middle of the button's icon, as drawn. */
    private static int topIconColour(GameScreen game, int button) {
        Drawable icon = ((Button) game.findViewById(button)).getCompoundDrawables()[1];
        // The bitmap is the size of the icon's bounds, and the translate moves their top-left
        // corner to the origin.
        Bitmap bitmap = Bitmap.createBitmap(icon.getBounds().width(), icon.getBounds().height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.translate(-icon.getBounds().left, -icon.getBounds().top);
        icon.draw(canvas);
        // The alpha is forced to 0xff, so only the red, green and blue of the pixel are compared.
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2) | 0xff000000;
    }

    /** The colour swatches of a picker: the buttons in it. */
    private static List<View> swatches(View root) {
        // Walks the tree depth first and includes the root itself when it is a Button.
        List<View> buttons = new ArrayList<>();
        if (root instanceof Button) {
            buttons.add(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                buttons.addAll(swatches(((ViewGroup) root).getChildAt(i)));
            }
        }
        return buttons;
    }

    private static View swatch(View root, int colour) {
        for (View swatch : swatches(root)) {
            if (background(swatch) == colour) {
                return swatch;
            }
        }
        throw new AssertionError("no swatch of colour " + Integer.toHexString(colour));
    }

    private static int background(View view) {
        // The cast fails with ClassCastException when a view's background is not a plain colour.
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private void dismissMenu() {
        // Closes the popup opened by menu, then idles so the dismissal takes effect before the
        // next menu.
        shadowOf(application).getLatestPopupWindow().dismiss();
        idle();
    }
}
