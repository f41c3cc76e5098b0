/*
 * Holds one instance of each brush, routes stroke events to the selected brush and keeps a random
 * stream whose values can be replayed. Callers pick a brush with selectBrush, then call
 * beginStroke, strokeTo on each move, drawPending to end the stroke and finish to queue that
 * stroke's random values for replay. The selected brush, drawing flag, random queues and selection
 * values are static, so every BrushEngine instance shares them.
 */
package com.obdelio.sketchit.brush;

import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import java.util.LinkedList;
import java.util.Queue;
import java.util.Random;

public class BrushEngine {
    private final Canvas canvas;
    private Brush pathBrush;
    private Brush penBrush;
    private Brush fadeBrush;
    private Brush dotBrush;
    private Brush sprayBrush;
    private Brush glowBrush;
    private Brush ribbonBrush;
    /**
     * Null until selectBrush gets an id from 0 to 6, which must happen before beginStroke,
     * strokeTo or drawPending.
     */
    private static Brush currentBrush;
    private static Brush lastBrush;

    private static Random random = new Random();
    private static Queue<Double> pendingRandoms = new LinkedList<Double>();
    private static Queue<Double> recordedRandoms = new LinkedList<Double>();

    private static boolean drawing = false;

    private static int brushType = 0;
    private static int size = 1;
    private static int colorR = 0;
    private static int colorG = 0;
    private static int colorB = 0;

    private float lastX;
    private float lastY;

    public BrushEngine(Canvas canvas) {
        this.canvas = canvas;

        pathBrush = new PathBrush();
        penBrush = new PenBrush();
        fadeBrush = new FadeBrush();
        dotBrush = new FeatherBrush();
        sprayBrush = new SprayBrush();
        glowBrush = new MistBrush();
        ribbonBrush = new RibbonBrush();
    }

    /**
     * Pending values are replayed first, then fresh ones are drawn; either way the value is
     * recorded. Example: with three values pending, the next three calls return them in order.
     */
    public static double nextRandom() {
        if (!pendingRandoms.isEmpty()) {
            double rand = pendingRandoms.poll().doubleValue();
            recordedRandoms.add(Double.valueOf(rand));
            return rand;
        } else {
            double rand = random.nextDouble();
            recordedRandoms.add(Double.valueOf(rand));
            return rand;
        }
    }

    private void resetBrushes() {
        pathBrush.reset();
        penBrush.reset();
        fadeBrush.reset();
        sprayBrush.reset();
        glowBrush.reset();
        ribbonBrush.reset();
        dotBrush.reset();

        lastBrush = null;
        pendingRandoms.clear();
        recordedRandoms.clear();
    }

    /**
     * A fixed seed makes the fresh random sequence repeat after each reset.
     */
    public void reset() {
        random = new Random();
        random.setSeed(1337L);

        resetBrushes();

        pendingRandoms.clear();
        recordedRandoms.clear();
    }

    public boolean drawPending() {
        boolean update = false;
        // When the engine's drawing flag is set and the stroke has no segment yet, as from a tap,
        // one is drawn to a point one pixel right of the last recorded point so it leaves a mark;
        // the result reports whether this happened.
        if (drawing && !currentBrush.isDrawing()) {
            currentBrush.continueStroke(canvas, (float)lastX + 1f, (float)lastY);
            update = true;
        }

        currentBrush.endStroke(canvas);
        // lastBrush tells finish which brush to finish.
        lastBrush = currentBrush;

        return update;
    }

    public void finish() {
        if (lastBrush != null) { // don't finish if never started
            lastBrush.finish();
            // This stroke's recorded values become pending, so later draws get the same random
            // numbers again.
            pendingRandoms = recordedRandoms;
            recordedRandoms = new LinkedList<Double>();
        }
    }

    public void beginStroke(float x, float y) {
        // Clearing here makes finish queue only the randoms drawn from this stroke onward.
        recordedRandoms.clear();
        currentBrush.startStroke(canvas, (float)x, (float)y);
        lastX = x;
        lastY = y;
    }

    public boolean isDrawing() {
        return drawing;
    }

    public float getLastX() {
        return lastX;
    }

    public float getLastY() {
        return lastY;
    }

    public void setDrawing(boolean drawing) {
        BrushEngine.drawing = drawing;
    }

    public int getBrushType() {
        return brushType;
    }

    public int getSize() {
        return size;
    }

    public int getColorR() {
        return colorR;
    }

    public int getColorG() {
        return colorG;
    }

    public int getColorB() {
        return colorB;
    }

    public void setScale(float scale) {
        Brush.setScale(scale);
    }

    public void selectBrush(int brush, int size, int colorR, int colorG,
            int colorB) {
        BrushEngine.brushType = brush;
        BrushEngine.size = size;
        BrushEngine.colorR = colorR;
        BrushEngine.colorG = colorG;
        BrushEngine.colorB = colorB;

        // Ids outside 0 to 6 keep the previous brush. Brush 1 gets CLEAR, so its strokes clear
        // pixels instead of painting colour.
        switch (brush) {
            case 0:
                currentBrush = pathBrush;
                currentBrush.setXfermode(null);
                break;
            case 1:
                currentBrush = penBrush;
                currentBrush.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                break;
            case 2:
                currentBrush = fadeBrush;
                break;
            case 3:
                currentBrush = dotBrush;
                break;
            case 4:
                currentBrush = sprayBrush;
                break;
            case 5:
                currentBrush = glowBrush;
                break;
            case 6:
                currentBrush = ribbonBrush;
                break;
        }

        // Widths use the current Brush.scale, so setScale must run before this for sizes to match
        // the scale.
        currentBrush.setColor(colorR, colorG, colorB);
        currentBrush.setSize(size);
    }

    public boolean strokeTo(float x, float y) {
        // Offsets are in unscaled units. Example at scale 2 with the brush already drawing: a move
        // of (10, 6) gives 5 and 3, a distance of about 5.8, under 8, so nothing is drawn and
        // lastX stays put until the movement adds up.
        float dX = Math.abs(x - lastX) / Brush.scale;
        float dY = Math.abs(y - lastY) / Brush.scale;

        boolean draw = !drawing;
        draw = draw || Math.sqrt(dX * dX + dY * dY) >= 8;
        draw = draw || (!currentBrush.isDrawing() && (dX >= 2 || dY >= 2));

        if (draw) {
            currentBrush.continueStroke(canvas, x, y);

            lastX = x;
            lastY = y;

            return true;
        }

        return false;
    }

    public void render(Canvas canvas) {
        if (currentBrush != null) {
            currentBrush.render(canvas);
        }
    }

}
