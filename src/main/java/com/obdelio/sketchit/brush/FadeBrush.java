/*
 * Draws straight segments whose colour drifts with stroke speed: fast moves shift the colour
 * lighter and slow moves darker, through an internal alpha that changes a little per segment.
 * setColor puts alpha back to 255, so each new colour starts at the dark end.
 */
package com.obdelio.sketchit.brush;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

public class FadeBrush extends Brush {
    private Paint paint = new Paint();
    private int alpha = 255;
    private float lastX;
    private float lastY;
    private int colorR = 0;
    private int colorG = 0;
    private int colorB = 0;

    public FadeBrush() {
        paint.setColor(Color.BLACK);
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(5f);
    }

    @Override
    public void setColor(int r, int g, int b) {
        super.setColor(r, g, b);
        paint.setColor(Color.rgb(r, g , b));
        alpha = 255;
    }

    @Override
    public void setSize(int size) {
        super.setSize(size);
        // Example: size 2 gives 2*5+3 = 13 pixels times scale; size 5 is treated as 9, giving 48.
        paint.setStrokeWidth(((size == 5 ? size + 4 : size) * 5 + 3) * Brush.scale);
    }

    @Override
    public void continueStroke(Canvas canvas, float x, float y) {
        super.continueStroke(canvas, x, y);
        double len = Math.sqrt((lastX - x) * (lastX - x) + (lastY - y) * (lastY - y));
        // Alpha moves toward 255 minus four times the unscaled length, at most 5 per segment.
        // Example at scale 1: a 20-pixel segment targets 175, so alpha falls from 255 to 250.
        int delta = (int)Math.max(0.0, 255.0 - len * 4.0 / Brush.scale) - alpha;
        if (delta < -5) {
            delta = -5;
        } else if (delta > 5) {
            delta = 5;
        }
        alpha += delta;

        // shift the selected colour from -30 (opaque) to +30 (faded)
        colorR = (int)Math.min(255.0f, Math.max(0.0f, Brush.colorR + 30 - alpha * 0.23529412f));
        colorG = (int)Math.min(255.0f, Math.max(0.0f, Brush.colorG + 30 - alpha * 0.23529412f));
        colorB = (int)Math.min(255.0f, Math.max(0.0f, Brush.colorB + 30 - alpha * 0.23529412f));

        // At alpha 255 the shift is 30 - 60 = -30, at alpha 0 it is +30, clamped to 0 to 255 per
        // channel.
        paint.setColor(Color.rgb(colorR, colorG, colorB));
        canvas.drawLine(lastX, lastY, x, y, paint);

        lastX = x;
        lastY = y;
    }

    @Override
    public void startStroke(Canvas canvas, float x, float y) {
        super.startStroke(canvas, x, y);
        lastX = x;
        lastY = y;
    }

    @Override
    public void endStroke(Canvas canvas) {
        super.endStroke(canvas);
    }

}
