/*
 * Draws each move as a straight segment directly onto the stroke canvas, so render has nothing to
 * add. Its paint takes the transfer mode set by BrushEngine, which is CLEAR for brush 1.
 */
package com.obdelio.sketchit.brush;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuffXfermode;

public class PenBrush extends Brush {
    private Paint paint = new Paint();
    private float lastX;
    private float lastY;

    public PenBrush() {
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
    }

    @Override
    public void setSize(int size) {
        super.setSize(size);
        // Example: size 3 gives 3*5+3 = 18 pixels times scale; size 5 counts as 9, giving 48.
        paint.setStrokeWidth(((size == 5 ? size + 4 : size) * 5 + 3) * Brush.scale);
    }

    @Override
    public void setXfermode(PorterDuffXfermode xfermode) {
        paint.setXfermode(xfermode);
    }

    @Override
    public void continueStroke(Canvas canvas, float x, float y) {
        super.continueStroke(canvas, x, y);
        // Starts from the point saved by startStroke or by the previous segment, so startStroke
        // must come first.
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
