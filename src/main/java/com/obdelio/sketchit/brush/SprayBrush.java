/*
 * Draws a line along the stroke with speed-dependent alpha and sprays short strands from stored
 * points near the newest one. All points since the last reset are kept, so strands can grow from
 * earlier strokes too. finish trims the last stroke's points so the list returns to its state at
 * that stroke's start, in step with the random values BrushEngine.finish queues.
 */
package com.obdelio.sketchit.brush;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;

import java.util.ArrayList;

public class SprayBrush extends Brush {
    private Paint strokePaint = new Paint();
    private Paint dotPaint = new Paint();
    private Path path = new Path();
    private int pointCount;
    private ArrayList<PointF> points = new ArrayList<PointF>();
    private int checkpoint;
    private float lastX;
    private float lastY;
    private int alpha = 255;
    private int ageLimit = 2000;

    public SprayBrush() {
        pointCount = 0;
        checkpoint = 0;

        strokePaint.setColor(Color.BLACK);
        strokePaint.setAntiAlias(true);
        strokePaint.setDither(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStrokeWidth(5.0f);

        dotPaint.setColor(Color.BLACK);
        dotPaint.setAntiAlias(true);
        dotPaint.setDither(true);
        dotPaint.setStyle(Paint.Style.STROKE);
        dotPaint.setStrokeJoin(Paint.Join.ROUND);
        dotPaint.setStrokeCap(Paint.Cap.ROUND);
        dotPaint.setStrokeWidth(5.0f);

        ageLimit = 2000;
    }

    @Override
    public void setColor(int r, int g, int b) {
        super.setColor(r, g, b);
        strokePaint.setColor(Color.rgb(r, g , b));
        dotPaint.setColor(Color.rgb(r, g , b));
        alpha = 255;
    }

    @Override
    public void setSize(int size) {
        super.setSize(size);
        strokePaint.setStrokeWidth((size * 4 + 5) * Brush.scale);
        dotPaint.setStrokeWidth((size * 2 + 2) * Brush.scale);
        ageLimit = size * 600 + 1000;
    }

    @Override
    public void reset() {
        points.clear();
        checkpoint = 0;
    }

    @Override
    public void continueStroke(Canvas canvas, float x, float y) {
        PointF p0 = new PointF(x, y);
        points.add(p0);

        super.continueStroke(canvas, x, y);
        double len = Math.sqrt((lastX - x) * (lastX - x) + (lastY - y) * (lastY - y));
        // Alpha moves toward 255 minus three times the raw length, never below 192, at most 10 per
        // segment.
        int delta = (int)Math.max(192.0, 255.0 - len * 3.0) - alpha;
        if (delta < -10) {
            delta = -10;
        } else if (delta > 10) {
            delta = 10;
        }
        alpha += delta;

        strokePaint.setAlpha(alpha);
        canvas.drawLine(lastX, lastY, x, y, strokePaint);

        int num = points.size();
        float step = 4;
        // Long lists are sampled more sparsely to keep about 200 samples; 1600 points gives a step
        // of 8.
        if (points.size() > 800) {
            step = points.size() * 4.0f / 800.0f;
        }

        int count = 0;
        for (float i = 0; i < num; i += step) {
            PointF p = points.get((int)i);

            // the distance test uses the scaled offset, the drawn line the raw one
            float dX = p.x - p0.x;
            float dY = p.y - p0.y;
            float scaledX = dX / Brush.scale;
            float scaledY = dY / Brush.scale;

            float distSq = scaledX * scaledX + scaledY * scaledY;
            final int max = (Brush.size + 2) * 600;
            // Example at size 1 and scale 1: max is 1800; a point 30 away has distSq 900, so it
            // sprays when the random value exceeds 0.25, with alpha 900 / 12 / 255 * 255 = 75 at
            // full alpha.
            if (distSq < max) {
                double rand = BrushEngine.nextRandom();
                if (rand > distSq / (max * 2)) {
                    dotPaint.setAlpha((int)(distSq / 12.0f / 255.0f * alpha));
                    // The strand runs from the stored point outward, away from the newest point,
                    // by the same offset. After a hit the scan moves on one point at a time.
                    canvas.drawLine(p.x + dX, p.y + dY, p.x, p.y, dotPaint);

                    step = 1;
                    count += 1;
                }
            }

            // Stops after 13 strands for this segment.
            if (count > 12) {
                break;
            }
        }

        lastX = x;
        lastY = y;
    }

    @Override
    public void startStroke(Canvas canvas, float x, float y) {
        super.startStroke(canvas, x, y);
        lastX = x;
        lastY = y;
        // Marks where this stroke's points begin, for finish.
        checkpoint = points.size();
    }

    @Override
    public void finish() {
        while (points.size() > checkpoint) {
            points.remove(points.size() - 1);
        }
    }

    @Override
    public void endStroke(Canvas canvas) {
        super.endStroke(canvas);
    }

}
