/*
 * Base brush with no-op drawing hooks that concrete brushes override and call through to. Colour,
 * size, scale and the drawing flag are static, so every brush instance shares them; a subclass
 * reading Brush.colorR sees the last colour set on any brush.
 */
package com.obdelio.sketchit.brush;

import android.graphics.Canvas;
import android.graphics.PorterDuffXfermode;

public class Brush {
    protected static int size;
    protected static int colorR = 0;
    protected static int colorG = 0;
    protected static int colorB = 0;
    protected static float scale = 1f;
    /**
     * Set true by any continueStroke and false by any startStroke, so it tells whether the current
     * stroke has drawn a segment yet.
     */
    private static boolean drawing = false;

    public static void setScale(float scale) {
        Brush.scale = scale;
    }

    public void continueStroke(Canvas canvas, float x, float y) {
        drawing = true;
    }

    public boolean isDrawing() {
        return drawing;
    }

    public void startStroke(Canvas canvas, float x, float y) {
        drawing = false;
    }

    public void endStroke(Canvas canvas) {
    }

    public void reset() {
    }

    public void finish() {
    }

    public void render(Canvas canvas) {
    }

    public void setColor(int r, int g, int b) {
        colorR = r;
        colorG = g;
        colorB = b;
    }

    public void setSize(int size) {
        Brush.size = size;
    }

    public void setXfermode(PorterDuffXfermode xfermode) {
    }

}
