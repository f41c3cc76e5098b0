/*
 * Builds a smoothed path for the whole stroke and paints it onto the stroke canvas only when the
 * stroke ends, while render draws the path as it grows. Methods that touch the path are
 * synchronized so rendering and stroke updates on the same brush do not interleave.
 */
package com.obdelio.sketchit.brush;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuffXfermode;

public class PathBrush extends Brush {
    private Paint paint = new Paint();
    private Path path = new Path();
    private float lastX;
    private float lastY;
    private boolean pathOpen = false;

    public PathBrush() {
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
        paint.setStrokeWidth(((size == 5 ? size + 4 : size) * 5 + 3) * Brush.scale);
    }

    @Override
    public void setXfermode(PorterDuffXfermode xfermode) {
        paint.setXfermode(xfermode);
    }

    @Override
    public synchronized void continueStroke(Canvas canvas, float x, float y) {
        super.continueStroke(canvas, x, y);
        // Each point becomes the control point of a curve ending midway to the next; from (0,0) to
        // (10,0) this adds quadTo(0,0,5,0).
        path.quadTo(lastX, lastY, (lastX + x) / 2, (lastY + y) / 2);
        lastX = x;
        lastY = y;
    }

    @Override
    public synchronized void startStroke(Canvas canvas, float x, float y) {
        super.startStroke(canvas, x, y);
        lastX = x;
        lastY = y;
        path.reset();
        path.moveTo(x, y);
        pathOpen = true;
    }

    @Override
    public void reset() {
        super.reset();
        pathOpen = false;
    }

    @Override
    public synchronized void endStroke(Canvas canvas) {
        super.endStroke(canvas);
        // Closes the gap from the last midpoint to the actual last point before committing.
        path.lineTo(lastX, lastY);
        canvas.drawPath(path, paint);
        pathOpen = false;
    }

    @Override
    public synchronized void render(Canvas canvas) {
        canvas.drawPath(path, paint);
        // Once the stroke is committed the path is cleared after this draw, so it is not drawn a
        // second time over the canvas.
        if (!pathOpen) {
            path.reset();
        }
    }

}
