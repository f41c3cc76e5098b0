/*
 * Draws each move as a four-sided ribbon across the segment, filled at half the current alpha and
 * outlined opaque. As in FadeBrush, the colour drifts with stroke speed through an alpha that
 * moves at most 5 per segment.
 */
package com.obdelio.sketchit.brush;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

public class RibbonBrush extends Brush {
    private Paint strokePaint = new Paint();
    private Paint fillPaint = new Paint();
    private float lastX;
    private float lastY;
    private int alpha = 255;
    private int colorR = 0;
    private int colorG = 0;
    private int colorB = 0;

    public RibbonBrush() {
        strokePaint.setColor(Color.BLACK);
        strokePaint.setAntiAlias(true);
        strokePaint.setDither(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStrokeWidth(5f);
        strokePaint.setStyle(Paint.Style.STROKE);

        fillPaint.setColor(Color.BLACK);
        fillPaint.setAntiAlias(true);
        fillPaint.setDither(true);
        fillPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void setColor(int r, int g, int b) {
        super.setColor(r, g, b);
        strokePaint.setColor(Color.rgb(r, g , b));
        fillPaint.setColor(Color.rgb(r, g , b));
        alpha = 255;
    }

    @Override
    public void setSize(int size) {
        super.setSize(size);
        // Example: size 2 gives an outline of 2*2+1 = 5 pixels times scale; size 5 counts as 7,
        // giving 15.
        strokePaint.setStrokeWidth(((size == 5 ? size + 2 : size) * 2 + 1) * Brush.scale);
    }

    @Override
    public void continueStroke(Canvas canvas, float x, float y) {
        super.continueStroke(canvas, x, y);
        double len = Math.sqrt((lastX - x) * (lastX - x) + (lastY - y) * (lastY - y));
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

        strokePaint.setColor(Color.rgb(colorR, colorG, colorB));
        // The fill uses half the alpha, so at full alpha it fills at 127.
        fillPaint.setColor(Color.argb((int) (alpha * 0.5f), colorR, colorG, colorB));

        // With integer division, size 0 gives 1 and any positive size gives 2, which multiplies
        // the segment vector below.
        float width = 2 - 1 / (Brush.size + 1);
        float dX = x - lastX;
        float dY = y - lastY;
        double angle = Math.PI / 2;
        dX *= width;
        dY *= width;
        // Rotating the scaled segment by 90 degrees gives an offset perpendicular to it and as
        // long as it. Example: a segment of (10, 0) with width 2 gives an offset of about (0, 20),
        // so the ribbon spans 40 pixels across.
        float perpX = (float)(Math.cos(angle) * dX - Math.sin(angle) * dY);
        float perpY = (float)(Math.sin(angle) * dX + Math.cos(angle) * dY);

        // The corners sit on both sides of the previous and new points, so the ribbon grows wider
        // as the segment gets longer.
        Path path = new Path();
        path.moveTo(lastX - perpX, lastY - perpY);
        path.lineTo(lastX + perpX, lastY + perpY);
        path.lineTo(x + perpX, y + perpY);
        path.lineTo(x - perpX, y - perpY);
        path.lineTo(lastX - perpX, lastY - perpY);
        path.close();

        canvas.drawPath(path, fillPaint);
        canvas.drawPath(path, strokePaint);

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
