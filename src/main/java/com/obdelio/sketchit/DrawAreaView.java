package com.obdelio.sketchit;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Environment;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.obdelio.engine.polarismultiplayer.GenericMessage;
import com.obdelio.engine.polarismultiplayer.polarisnet.PolarisNet;
import com.obdelio.sketchit.brush.BrushEngine;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.LinkedList;

public final class DrawAreaView extends SurfaceView implements SurfaceHolder.Callback {
    /**
     * Thread that renders the drawing to the screen and processes queued messages.
     */
    public final class RenderThread extends Thread {
        private boolean running = true;
        private boolean paused = false;
        private volatile boolean recenter = true;
        
        private void waitForSurface() {
            // Spins until surfaceCreated assigns the bitmap; the render thread starts at the end
            // of surfaceCreated, so this normally returns at once.
            while (bitmap == null) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        public void requestRender() {
            recenter = true;
        }
        
        public void stopRendering() {
            running = false;
        }

        @Override
        public void run() {
            //Wait for main surface to be initialized
            waitForSurface();
            
            SurfaceHolder holder = getHolder();
            Canvas canvas = null;

            int drawTime = 0;

            while (running) {
                long start = System.currentTimeMillis();

                try {
                    /*
                     * Sleep between frames: 10ms while drawing, otherwise 50ms,
                     * or 25ms if the last frame took longer than 100ms.
                     */
                    if (!sketch.isDrawing()) {
                        if (drawTime <= 100)
                            Thread.sleep(50);
                        else
                            Thread.sleep(25);
                    } else {
                        Thread.sleep(10);
                    }
                    
                    //Wait while paused
                    while (running && paused) {
                        Thread.sleep(100);
                    }

                    // drawLock is also held across onConfigurationChanged, so no frame is drawn
                    // while the configuration changes.
                    synchronized (drawLock) {
                        canvas = holder.lockCanvas();
                        // Returning skips the finally unlock, because the canvas is null, and ends
                        // the thread; a later surfaceCreated then needs a new thread.
                        if (canvas == null)
                            // No surface to draw on: stop the thread.
                            return;
                        
                        if (screenWidth != canvas.getWidth())
                            screenWidth = canvas.getWidth();
                        if (screenHeight != canvas.getHeight())
                            screenHeight = canvas.getHeight();
                        
                        synchronized (holder) {
                            try {
                                //Set background
                                canvas.drawColor(Color.rgb(0xff, 0xf3, 0xde));
                                
                                //Use canvas matrix to scale and translate (the field on which the 2D context draws)
                                Matrix canvasMatrix = canvas.getMatrix();
                                surfaceWidth = canvas.getWidth();  // Used by the scale listener.
                                surfaceHeight = canvas.getHeight();
                                
                                if (isEditable()) {
                                    // Drawing size in screen pixels at the current zoom; pan may
                                    // go from minus half the surface up to this size minus half
                                    // the surface.
                                    float scaledW = canvasWidth * zoom / scaleX;
                                    float scaledH = canvasHeight * zoom / scaleY;
                                    float maxPosX = scaledW - surfaceWidth*.5f;
                                    float maxPosY = scaledH - surfaceHeight*.5f;

                                    if (recenter) {
                                        // Center drawing when requested.
                                        panX = -(surfaceWidth - scaledW)/2;
                                        panY = -(surfaceHeight - scaledH)/2;
                                        recenter = false;
                                    }
                                    
                                    // The lower bound uses the canvas width but the clamp uses
                                    // surfaceWidth; both are taken from the same canvas just
                                    // above, so they are equal.
                                    if (panX < -canvas.getWidth()*.5f)
                                        panX = -surfaceWidth*.5f;
                                    if (panY < -canvas.getHeight()*.5f)
                                        panY = -surfaceHeight*.5f;
                                    if (panX > maxPosX)
                                        panX = maxPosX;
                                    if (panY > maxPosY)
                                        panY = maxPosY;
                                    
                                    canvasMatrix.preScale(1 / scaleX * zoom, 1 / scaleY * zoom);
                                    canvasMatrix.postTranslate(-panX, -panY);
                                } else {
                                    canvasMatrix.preScale(1.f / scaleX, 1.f / scaleY);
                                    canvasMatrix.postTranslate(offsetX, offsetY);
                                }
                                
                                canvas.save();
                                canvas.setMatrix(canvasMatrix);
                                
                                // Render cached buffer to the canvas.
                                canvas.drawBitmap(bitmap, 0, 0, bitmapPaint);

                                // Draw pending stroke to the canvas.
                                sketch.render(canvas);
                                
                                // Draw the dashed border around the drawing area.
                                float px = canvasMargin - borderPaint.getStrokeWidth()/zoom;
                                float py = canvasMargin - borderPaint.getStrokeWidth()/zoom;;
                                float sx = (canvasWidth - canvasMargin) + borderPaint.getStrokeWidth()/zoom;
                                float sy = (canvasHeight - canvasMargin) + borderPaint.getStrokeWidth()/zoom;
                                canvas.drawRect(px, py, sx, sy, borderPaint);
                                
                                canvas.restore();
                            } catch (RuntimeException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    running = false;
                } finally {
                    // Send screen updates by releasing the lock.
                    if (canvas != null)
                        holder.unlockCanvasAndPost(canvas);
                }

                /*
                 * Process queued remote messages, at most 200 commands per frame
                 */
                if (running) {
                    synchronized (messageQueue) {
                        int qty = 0;
                        // The per-frame limit keeps a long remote backlog from stalling rendering;
                        // the remainder waits for later frames.
                        while (!messageQueue.isEmpty() && qty < 200) {
                            GenericMessage obj = messageQueue.poll();
                            // The count is the number of commands in the message, not the number
                            // of messages, so one large message can push the total past 200 before
                            // the loop stops.
                            qty += handleMessages(obj);
                        }
                    }
                }

                // Capped at 1000 ms; above 100 ms the next idle sleep drops to 25 ms.
                drawTime = (int) Math.min(1000, (System.currentTimeMillis() - start));
            }
        }
    }
    
    
    private int handleMessages(GenericMessage msg) {
        int size = 0;
        try {
            // Handle all stroke and brush changes
            while (msg.hasRemaining()) {
                size++;
                short messageCode = msg.getShort();
                switch (messageCode) {
                case 0x0001: // Start
                    StartMessage startMsg = new StartMessage();
                    
                    startMsg.x = msg.getShort();
                    startMsg.y = msg.getShort();
                    
                    /*
                     * Clamp coordinates to the drawing area
                     */
                    startMsg.x = (short)Math.min(8240, Math.max(0, startMsg.x));
                    startMsg.y = (short)Math.min(6990, Math.max(0, startMsg.y));
                    
                    // The division by 10 converts tenths back to view units; startStroke then
                    // ignores points outside its own 10..815 and 10..690 margin box.
                    startStroke(startMsg.x / 10.0f, startMsg.y / 10.0f);
                    break;
                case 0x0002: // Move
                    MoveMessage moveMsg = new MoveMessage();
                    
                    moveMsg.x = msg.getShort();
                    moveMsg.y = msg.getShort();
                    
                    /*
                     * Clamp coordinates to the drawing area
                     */
                    moveMsg.x = (short)Math.min(8240, Math.max(0, moveMsg.x));
                    moveMsg.y = (short)Math.min(6990, Math.max(0, moveMsg.y));
                    
                    // moveTo clamps to the margin box instead of rejecting, so clamped remote
                    // points still extend the stroke.
                    moveTo(moveMsg.x / 10.0f, moveMsg.y / 10.0f);
                    break;
                case 0x0003: // End
                    endStroke();
                    break;
                case 0x0004: // Clear All
                    reset();
                    break;
                case 0x0005: // Undo
                    undo();
                    break;
                case 0x0000: // Brush properties
                    remoteLoaded = true;
                    BrushMessage msgObject = new BrushMessage();
                    
                    msgObject.brushType = msg.getShort();
                    msgObject.size = msg.getShort();
                    msgObject.colorR = msg.getShort();
                    msgObject.colorG = msg.getShort();
                    msgObject.colorB = msg.getShort();

                    // Only accept values in valid ranges
                    if (msgObject.brushType >= 0 && msgObject.brushType <= 10
                            && msgObject.size >= 0 && msgObject.size <= 5
                            && msgObject.colorR >= 0 && msgObject.colorR <= 255
                            && msgObject.colorG >= 0 && msgObject.colorG <= 255
                            && msgObject.colorB >= 0 && msgObject.colorB <= 255) {
                        setBrush(msgObject.brushType, msgObject.size, msgObject.colorR, msgObject.colorG, msgObject.colorB);
                    }
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return size;
    }
    
    private static float lineWidth = 8.f;
    private static float zoomSensitivity = 0.3f;
    private static float canvasWidth = 825.f;
    private static float canvasHeight = 700.f;
    private static float canvasMargin = 10.f;
    private static float surfaceWidth = 825.f;
    private static float surfaceHeight = 700.f;
    private static float originY = 0.f;
    private static float originX = 0.f;

    private static byte[] savedPixels = null;
    private static float savedWidth = 0;
    private static float savedHeight = 0;

    private static byte[] backupPixels = null;
    private static float backupWidth = 0;
    private static float backupHeight = 0;

    private static boolean remoteLoaded = false;
    private static boolean redrawPending = false;

    /**
     * Incoming message queue (from other session members)
     */
    private static LinkedList<GenericMessage> messageQueue = new LinkedList<GenericMessage>();

    /**
     * Last known surface size. Only valid after first frame.
     */
    private static volatile float screenWidth = 800;
    private static volatile float screenHeight = 800;
    
    /**
     * Indicates whether a stroke was started
     */
    private static boolean hasPendingInput = false;
    
    private float scaleX = 1, scaleY = 1, offsetX = 0, offsetY = 0;

    private Paint bitmapPaint;
    private Paint borderPaint;

    private ScaleGestureDetector scaleDetector;
    private boolean multiTouch = false;  // state carrier for scale detector
    private float zoom = 1;
    private float panX = 0, panY = 0;
    
    /** 
     * Set when a stroke is started; cleared when the drawing mode changes
     * or the canvas is cleared while editable.
     */
    private boolean strokeStarted = false;
    
    private final Canvas bitmapCanvas = new Canvas(); // Output buffer
    private final BrushEngine sketch = new BrushEngine(bitmapCanvas); // Drawing object
    
    private Bitmap bitmap = null;
    private boolean surfaceReady = false;
    private Object drawLock = new Object();
    private float lastX = -1;  // Last processed point during scaling/panning.
    private float lastY = -1;
    private Paint outlinePaint;
    
    /*
     * If true, the view responds to touch events to perform scaling and panning. If false,
     * it responds to touch events to perform drawing onto the canvas. Set by calling setScaleMode().
     */
    private boolean scaleMode = false;
    
    /** Reference to the draw thread */
    private RenderThread renderThread;
    
    public DrawAreaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        
        getHolder().addCallback(this);
        
        setFocusable(true);
        
        setZOrderOnTop(false);
        getHolder().setFormat(PixelFormat.OPAQUE);
        
        lineWidth = SessionManager.getXdpi();
        lineWidth = lineWidth / 14f;
        if (lineWidth < 6)
            lineWidth = 6;
        if (lineWidth > 24)
            lineWidth = 24;

        zoomSensitivity = 0.5f;
        if (SessionManager.isTablet()) {
            // Higher zoom sensitivity on tablets.
            zoomSensitivity = 0.9f;
        }
    }
    
    /*
     * Clears the surface, the brush engine and all saved snapshots.
     */
    private synchronized void reset() {
        bitmapCanvas.drawColor(Color.rgb(0xff,0xf3,0xde));
        hasPendingInput = false;
        sketch.reset();
        savedPixels = null;
        savedWidth = 0;
        savedHeight = 0;
        backupPixels = null;
        backupWidth = 0;
        backupHeight = 0;
        if (isEditable()) {
            GenericMessage m = new LoginQueryMessage((short) 5456);
            m.putShort((short)0x0004);
            PolarisNet.sendPacket(m);
        }
        
        if (isEditable())
            strokeStarted = false;
        redrawPending = false;
    }
    
    private void sendState() {
        //Send state to network
        GenericMessage msg = new LoginQueryMessage((short) 5456);
        msg.putShort((short)0x0000);
        msg.putShort((short)getTool());
        msg.putShort((short)getSize());
        msg.putShort((short)getRed());
        msg.putShort((short)getGreen());
        msg.putShort((short)getBlue());
        PolarisNet.sendPacket(msg);
    }
    
    //Restore the last snapshot
    private void restoreSnapshot() {
        // Snapshots taken at a different canvas size, such as after an hdGraphics change, cannot
        // be copied into the current bitmap.
        if (savedWidth != canvasWidth || savedHeight != canvasHeight)
            savedPixels = null;  //Data is invalid

        if (savedPixels != null) {
            ByteBuffer buffer = ByteBuffer.wrap(savedPixels);
            bitmap.copyPixelsFromBuffer(buffer);
        }
    }
    
    //Make a snapshot
    private void saveSnapshot() {
        long start = System.currentTimeMillis();

        // Rotates snapshots: the previous saved image becomes the backup that undo restores. The
        // buffer is reused only when its size matches.
        if (savedPixels == null) {
            backupPixels = null;
        } else {
            if (backupPixels == null || backupPixels.length != savedPixels.length) {
                backupPixels = new byte[savedPixels.length];
            }
            System.arraycopy(savedPixels, 0, backupPixels, 0, savedPixels.length);
            backupWidth = canvasWidth;
            backupHeight = canvasHeight;
        }

        // The byte size is rowBytes times height, which is the layout that copyPixelsToBuffer
        // writes and copyPixelsFromBuffer reads.
        savedPixels = new byte[bitmap.getRowBytes() * bitmap.getHeight()];
        ByteBuffer pixels = ByteBuffer.wrap(savedPixels);
        bitmap.copyPixelsToBuffer(pixels);

        savedWidth = canvasWidth;
        savedHeight = canvasHeight;
    }
    
    //Restore the previous snapshot
    private synchronized void undo() {
        // A backup taken at another size is discarded, and the canvas is cleared instead.
        if (backupWidth != canvasWidth || backupHeight != canvasHeight) {
            backupPixels = null;  //Data is invalid
        }

        if (backupPixels != null) {
            ByteBuffer buffer = ByteBuffer.wrap(backupPixels);
            bitmap.copyPixelsFromBuffer(buffer);
        }
        else {
            bitmapCanvas.drawColor(Color.rgb(0xff, 0xf3, 0xde));
        }

        sketch.finish();
        if (isEditable()) {
            GenericMessage m = new LoginQueryMessage((short) 5456);
            m.putShort((short) 0x0005);
            PolarisNet.sendPacket(m);
        }

        // After undo the restored image becomes the saved snapshot and the old saved image becomes
        // the backup, so a second undo goes back to the saved image rather than further back.
        saveSnapshot();
    }

    public void requestRedraw() {
        if (renderThread != null) {
            renderThread.requestRender();
        }
    }

    /**
     * Clears the surface, all queued incoming messages, the brush engine and the saved snapshot.
     */
    public synchronized void clearAll() {
        synchronized (messageQueue) {
            messageQueue.clear();
        }
        bitmapCanvas.drawColor(Color.rgb(0xff,0xf3,0xde));
        hasPendingInput = false;
        sketch.reset();
        savedPixels = null;
        savedWidth = 0;
        savedHeight = 0;
        if (isEditable()) {
            GenericMessage m = new LoginQueryMessage((short) 5456);
            m.putShort((short)0x0004);
            PolarisNet.sendPacket(m);
        }
        if (isEditable())
            strokeStarted = false;
        remoteLoaded = false;
        redrawPending = false;
    }
    
    public void endStroke() {
        if (!hasPendingInput)
            return;
        
        // Send the last point of the stroke if it is still pending.
        if (sketch.drawPending() && isEditable()) {
            GenericMessage m = new LoginQueryMessage((short) 5456);
            m.putShort((short)0x0002);
            // The one-unit x nudge makes the final point differ from the last point sent; the
            // value is converted back to view units and sent as tenths.
            m.putShort((short)((short)toViewX((float) (sketch.getLastX() + 1.f)) * 10));
            m.putShort((short)((short)toViewY(sketch.getLastY()) * 10));
            PolarisNet.sendPacket(m);
        }

        // Send stroke end notification.
        if (isEditable()) {
            GenericMessage m = new LoginQueryMessage((short) 5456);
            m.putShort((short) 0x0003);
            PolarisNet.sendPacket(m);
        }

        // The snapshot is taken after the stroke is committed, so undo restores the state before
        // this stroke from the backup copy.
        saveSnapshot();

        // Mark redraw as pending.
        redrawPending = true;

        hasPendingInput = false;
    }
    
    /**
     * Holds the draw lock during configuration changes so the render thread does not draw meanwhile
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        synchronized (drawLock) {
            super.onConfigurationChanged(newConfig);
        }
    }
    
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        originY = getTop() + (int)(metrics.density*20f + 0.5);
        originX = getLeft();

        if (renderThread != null) {
            renderThread.requestRender();
        }
    }
    
    /** 
     * Handles incoming touch events for both scaling and drawing. Historical points are only
     * processed for move events when high-quality touch input is enabled; otherwise only the
     * most recent point is used.
     */
    @Override
    public synchronized boolean onTouchEvent(MotionEvent event) {
        //If we are just a viewer, don't respond to any events
        if (!isEditable())
            return false;
        
        // Handle zooming and panning as necessary.
        if (scaleMode) {
            return handlePointer(event);
        }

        // Get all historical points
        int qty = event.getHistorySize();

        // Compute last point on screen
        int[] location = new int[2];
        getLocationOnScreen(location); // x, y of top-left of canvas.
        float absX = event.getRawX();
        float absY = event.getRawY();
        float absBaseX = absX - location[0];
        float absBaseY = absY - location[1];
        // Offset between the raw and view-local coordinates, applied to historical points, which
        // only come in view-local form.
        float baseX = absBaseX - event.getX();
        float baseY = absBaseY - event.getY();
        float x = absBaseX;
        float y = absBaseY;

        // Create stroke history up to the last point
        if (event.getAction() != MotionEvent.ACTION_MOVE || !SessionManager.hqTouchscreen) {
            // No point in dealing with historical data for up/down
            qty = 0;
        }
        for (int i = 0; i <= qty; i++) {
            if (i == qty) {
                // From base to final point
                x = event.getRawX() - location[0];
                y = event.getRawY() - location[1];
            } else {
                x = baseX + event.getHistoricalX(i);
                y = baseY + event.getHistoricalY(i);
            }

            // Screen to canvas: undo the pan, then the zoom, then the fit scale. This is the
            // inverse of the render matrix in editable mode.
            x += panX;
            y += panY;
            x /= zoom;
            y /= zoom;
            x *= scaleX;
            y *= scaleY;
            
            // toViewX/Y turn bitmap coordinates into the fixed 825 by 700 space that strokes and
            // messages use.
            float tx = toViewX(x);
            float ty = toViewY(y);
            if (event.getAction() == MotionEvent.ACTION_DOWN)
                startStroke(tx, ty);
            else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                moveTo(tx, ty);
            } else if (event.getAction() == MotionEvent.ACTION_UP)
                endStroke();
        }
        return true;
    }
    
    public int getBlue() {
        return sketch.getColorB();
    }

    public int getGreen() {
        return sketch.getColorG();
    }

    public int getRed() {
        return sketch.getColorR();
    }

    public int getSize() {
        return sketch.getSize();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        synchronized (holder) {
            // Keep original aspect ratio.
            if (canvasWidth / (float)width > canvasHeight / (float)height) {
                scaleX = scaleY = (float)canvasWidth / (float)width;
                offsetX = 0;
                offsetY = ((float)height - (float)canvasHeight / scaleY) / 2.0f;
            } else {
                scaleX = scaleY = (float)canvasHeight / (float)height;
                offsetX = ((float)width - (float)canvasWidth / scaleX) / 2.0f;
                offsetY = 0;
            }
            
            // outlinePaint is created in surfaceCreated, so this relies on surfaceCreated having
            // run before surfaceChanged.
            outlinePaint.setStrokeWidth(6.f / scaleX);
        }
    }
    
    @Override
    public synchronized void surfaceCreated(SurfaceHolder holder) {
        // Without hdGraphics the bitmap is half size and the brush scale is 0.5; view coordinates
        // stay 825 by 700.
        if (SessionManager.hdGraphics) {
            canvasWidth = 825.f;
            canvasHeight = 700.f;
            canvasMargin = 10.f;
            sketch.setScale(1.f);
        }
        else {
            canvasWidth = 825.f / 2.f;
            canvasHeight = 700.f / 2.f;
            canvasMargin = 10.f / 2.f;
            sketch.setScale(.5f);
        }

        bitmap = Bitmap.createBitmap((int) canvasWidth, (int) canvasHeight, Bitmap.Config.ARGB_8888);
        bitmapCanvas.setBitmap(bitmap);
        
        bitmapCanvas.drawColor(Color.rgb(0xff,0xf3,0xde));
        
        bitmapPaint = new Paint();
        bitmapPaint.setFilterBitmap(true);
        
        borderPaint = new Paint();
        borderPaint.setAntiAlias(true);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setPathEffect(new DashPathEffect(new float[] { 15, 10 }, 0));
        borderPaint.setStrokeJoin(Paint.Join.ROUND);
        borderPaint.setStrokeCap(Paint.Cap.ROUND);
        borderPaint.setColor(Color.argb(128, 200, 200, 200));
        borderPaint.setStrokeWidth(6.f * (canvasWidth / 825.f));

        outlinePaint = new Paint();
        outlinePaint.setAntiAlias(true);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setPathEffect(new DashPathEffect(new float[] { 10, 2 }, 0));
        outlinePaint.setStrokeJoin(Paint.Join.ROUND);
        outlinePaint.setStrokeCap(Paint.Cap.ROUND);
        outlinePaint.setColor(Color.argb(64, 0, 0, 0));
        outlinePaint.setStrokeWidth(6.f * (canvasWidth / 825.f));

        surfaceReady = true;

        // Reloads the last saved image into the new bitmap when the canvas size is unchanged, so
        // the drawing survives a surface rebuild.
        restoreSnapshot();

        getRenderThread().start();
    }
    
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
        
        //Kill draw thread
        getRenderThread().stopRendering();
        // The join is retried on interrupt so the thread has surely exited before renderThread is
        // cleared and a later surfaceCreated starts a new one.
        while (true) {
            try {
                getRenderThread().join();
                break;
            } catch (InterruptedException e) {
            }
        }
        renderThread = null;
        System.gc();
    }
    
    public int getTool() {
        return sketch.getBrushType();
    }
    
    public synchronized RenderThread getRenderThread() {
        if (renderThread == null)
            renderThread = new RenderThread();
        return renderThread;
    }
    
    public boolean isScaleMode() {
        return scaleMode;
    }
    
    public boolean isStrokeStarted() {
        return strokeStarted;
    }
    
    public boolean isQueueEmpty() {
        synchronized (messageQueue) {
            return messageQueue.isEmpty();
        }
    }
    
    public boolean isEditable() {
        return sketch.isDrawing();
    }

    public void flushRedraw() {
        if (redrawPending)
            undo();
        redrawPending = false;
    }

    public boolean isRedrawPending() {
        return redrawPending;
    }
    
    /**
     * View space is always 825 by 700; the canvas is half that without hdGraphics, so view x 800
     * maps to canvas x 400 there.
     */
    private static float toViewX(float canvasX) {
        float ratio = canvasWidth / 825.f;
        return canvasX / ratio;
    }

    private static float toViewY(float canvasY) {
        float ratio = canvasHeight / 700.f;
        return canvasY / ratio;
    }
    
    private static float toCanvasX(float viewX) {
        float ratio = 825.f / canvasWidth;
        return viewX / ratio;
    }

    private static float toCanvasY(float viewY) {
        float ratio = 700.f / canvasHeight;
        return viewY / ratio;
    }

    /**
     * Adds a point to the current stroke. Coordinates are clamped to the drawing area.
     */
    public void moveTo(float x, float y) {
        // Don't proceed if no stroke was started
        if (!hasPendingInput) {
            return;
        }
        
        // Ensure in-boundary points only
        if (x < 10)
            x = 10;
        if (y < 10)
            y = 10;
        // Moves are clamped rather than dropped, so dragging past the edge keeps drawing along the
        // border.
        if (x > 815)
            x = 815;
        if (y > 690)
            y = 690;
        
        // Truncating to one decimal place makes the local stroke use exactly the value that is
        // sent as tenths, e.g. 123.47 becomes 1234 and then 123.4.
        x = (short)(x * 10.f) / 10.f;
        y = (short)(y * 10.f) / 10.f;

        // Grow stroke and send the point if the brush engine accepted it.
        if (sketch.strokeTo(toCanvasX(x), toCanvasY(y))) {
            
            // Notify other session members.
            if (isEditable()) {
                GenericMessage m = new LoginQueryMessage((short) 5456);
                m.putShort((short)0x0002);
                // Sent values are view coordinates times ten, truncated to short: 815.0 becomes
                // 8150, which fits easily within a short's 32767 limit.
                m.putShort((short)(x * 10.f));
                m.putShort((short)(y * 10.f));
                PolarisNet.sendPacket(m);
            }
        }
    }
    
    /**
     * Sets whether touch input pans and zooms or draws.
     * 
     * @param scaleMode If true, allows zooming and panning. If false, allows drawing.
     */
    public void setScaleMode(boolean scaleMode) {
        this.scaleMode = scaleMode;
    }
    
    /**
     * Starts a new stroke at the given point. Points outside the drawing area are ignored.
     */
    public void startStroke(float x, float y) {
        // Starts outside the 10-unit margin are dropped, and hasPendingInput stays false, so the
        // moves that follow are ignored until a valid start.
        if (x < 10)
            return;
        if (y < 10)
            return;
        if (x > 815)
            return;
        if (y > 690)
            return;
        
        // Truncates to 1 decimal point.
        x = (short)(x * 10.f) / 10.f;
        y = (short)(y * 10.f) / 10.f;
        
        // hasPendingInput gates both moveTo and endStroke; it must be set before any of the moves
        // of this stroke arrive.
        hasPendingInput = true;
        strokeStarted = true;
        sketch.beginStroke(toCanvasX(x), toCanvasY(y));

        // Notify other session members.
        if (isEditable()) {
            GenericMessage m = new LoginQueryMessage((short) 5456);
            m.putShort((short) 0x0001);
            m.putShort((short) (x * 10.f));
            m.putShort((short) (y * 10.f));
            PolarisNet.sendPacket(m);
        }
    }

    /**
     * Allows or restricts drawing based on the value of the mode argument.
     * 
     * @param mode If true we change to drawing mode, if false we change to view mode
     * @return true if brush properties were received from another session member
     */
    public boolean applyDrawMode(boolean mode) {
        sketch.setDrawing(mode);
        hasPendingInput = false;
        
        if (isEditable())
            strokeStarted = false;
        else {
            zoom = 1;
            lastX = -1;
            lastY = -1;
            panX = 0;
            panY = 0;
            
            //Tell the render thread to recenter the drawing on the next frame.
            if (renderThread != null)
                renderThread.requestRender();
        }
        
        //Set draw thread priority according to new mode:
        //Low priority for viewing mode, medium priority
        //for drawing mode.
        try {
            // renderThread may be null here; the resulting exception is swallowed by the empty
            // catch.
            if (mode)
                renderThread.setPriority(Thread.NORM_PRIORITY);
            else
                renderThread.setPriority(Thread.MIN_PRIORITY);
        }
        catch (Exception e) {
        }
        
        return remoteLoaded;
    }
    
    /**
     * Handles panning and zooming.
     * 
     * Single-finger moves pan the view by adjusting panX and panY. With two or more
     * fingers the event is passed to the scale detector.
     * 
     * @param event Touch event.
     * @return always true.
     */
    private boolean handlePointer(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_DOWN) {
            // First point touched again or stopped - not an scroll event
            lastX = -1;
            lastY = -1;
            
            // Scaling requires at least two simultaneous points, so reset detector.
            multiTouch = false;
        }

        // Once two fingers have touched, single-finger moves are ignored until the next down or
        // up, so lifting one finger does not cause a jump.
        if (event.getPointerCount() == 1 && !multiTouch) {
            // Single -finger moves scroll the view.
            float x = event.getX(0);
            float y = event.getY(0);
            
            // -1 marks that no previous point exists, so the first move after a down only records
            // a position and does not pan.
            if (lastX == -1) {
                // No matrix transformations because we want int deltas.
                lastX = x;
                lastY = y;
            } else {
                // Pan accumulates inverse of scroll movement.
                panX -= x - lastX;
                panY -= y - lastY;
                lastX = x;
                lastY = y;
            }
        }
        else if (event.getPointerCount() > 1) {
            // Multi-finger moves change zoom factor.
            scaleDetector.onTouchEvent(event);
            multiTouch = true;
        }

        return true;
    }

    /**
     * Changes this drawing session permission to allow only viewing (false) or drawing (true)
     * 
     * @param mode Input mode (draw or view)
     */
    public void setDrawMode(boolean mode) {
        sketch.setDrawing(mode);
        hasPendingInput = false;
        
        if (isEditable())
            strokeStarted = false;
        
        if (isEditable())
            sendState();
        
        zoom = 1;
        lastX = -1;
        lastY = -1;
        panX = 0;
        panY = 0;
        
        //Tell the render thread to recenter the drawing on the next frame.
        if (renderThread != null)
            renderThread.requestRender();
        
        //Set draw thread priority according to new mode:
        //Low priority for viewing mode, medium priority
        //for drawing mode.
        try {
            if (mode)
                renderThread.setPriority(Thread.NORM_PRIORITY);
            else
                renderThread.setPriority(Thread.MIN_PRIORITY);
        }
        catch (Exception e) {
        }
    }

    /**
     * Sets the brush and notifies others of the change
     * 
     * @param tool Brush tool
     * @param size Size
     * @param r Color: red
     * @param g Color: green
     * @param b Color: blue
     */
    public void setBrush(int tool, int size, int r, int g, int b) {
        // The current stroke is ended first so that its remaining points are sent before the brush
        // change.
        endStroke();
        sketch.selectBrush(tool, size, r, g, b);
        if (isEditable())
            sendState();
    }
    
    
    /**
     * Queues an incoming draw message for later processing by the render thread.
     * 
     * @param obj The message object
     */
    public void queueMessage(GenericMessage obj) {
        //Ignore unrelated messages
        if (obj.getOpcode() != 5457)
            return;

        synchronized (messageQueue) {
            messageQueue.add(obj);
        }
    }
    
    public synchronized String saveImage(boolean rename, String picName) {
        File dir = new File(Environment.getExternalStorageDirectory() + "/SketchIt/");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        
        try {
            setDrawingCacheEnabled(true);
            
            Calendar now = Calendar.getInstance();
            SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd-HH:mm");
            String name = "freedoodle_" + fmt.format(now.getTime()) + ".jpg";
            // Colons are swapped for dashes because the time format puts them in the file name.
            name = name.replace(":", "-");
            
            if (!rename)
                name = "sharedsketch.jpg";
            
            //Take a snapshot if none exists, so the caption can be removed afterwards.
            if (savedPixels == null)
                saveSnapshot();

            Paint p = new Paint();
            p.setStyle(Paint.Style.FILL);
            p.setARGB(220, 200, 200, 200);
            p.setAntiAlias(true);
            p.setTypeface(SessionManager.getPurisaFont());
            
            if (bitmap.getWidth() >= 800)
                p.setTextSize(28);
            else
                p.setTextSize(14);
            
            String attrib = "SketchIt Online - " + picName;
            bitmapCanvas.drawText(attrib, bitmap.getWidth() - 5 - p.measureText(attrib), bitmap.getHeight() - p.getTextSize()/2.5f, p);
            
            p.setStyle(Paint.Style.STROKE);
            if (bitmap.getWidth() >= 800)
                p.setStrokeWidth(1);
            else
                p.setStrokeWidth(.5f);
            p.setARGB(180, 0, 0, 0);
            bitmapCanvas.drawText(attrib, bitmap.getWidth() - 5 - p.measureText(attrib), bitmap.getHeight() - p.getTextSize()/2.5f, p);
            
            //Save image by drawing bitmap onto a temporary surface and saving from there 
            Bitmap capture = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
            Canvas canvas = new Canvas(capture);
            // JPEG has no alpha, so the capture gets the paper colour first and the bitmap is
            // drawn over it.
            canvas.drawColor(Color.rgb(0xff,0xf3,0xde));
            canvas.drawBitmap(bitmap, 0, 0, null);

            FileOutputStream file = new FileOutputStream(new File(Environment.getExternalStorageDirectory() + "/SketchIt/" + name));
            capture.compress(Bitmap.CompressFormat.JPEG, 90, file);
            file.flush();
            file.close();

            // Restore the picture without the caption
            restoreSnapshot();

            if (rename)
                Toast.makeText(getContext(), getContext().getText(R.string.saveImageSuccess) + " " + name, Toast.LENGTH_LONG).show();
            
            getContext().sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.fromFile(new File(dir, name))));
            setDrawingCacheEnabled(false);
            return name;
        } catch (IOException e) {
            // Restore the picture without the caption
            restoreSnapshot();
            setDrawingCacheEnabled(false);
            Toast.makeText(getContext(), getContext().getText(R.string.saveImageFailed), Toast.LENGTH_LONG).show();
            e.printStackTrace();
            return "";
        }
    }
    
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float oldW = canvasWidth/scaleX*zoom;
            float oldH = canvasHeight/scaleY*zoom;
            // The scale change is damped by zoomSensitivity: a factor of 1.2 with a sensitivity of
            // 0.5 multiplies zoom by 1.1. Zoom is then held between 1 and 2.5.
            zoom *= 1 + (zoomSensitivity * (detector.getScaleFactor() - 1));
            zoom = Math.max(1.f, Math.min(zoom, 2.5f));  // Limit zoom range.
            float newW = canvasWidth/scaleX*zoom;
            float newH = canvasHeight/scaleY*zoom;
            // The pan shifts by the growth in size in proportion to the focus position, keeping
            // the pinch point roughly fixed on screen.
            panX += (newW-oldW)/surfaceWidth * (detector.getFocusX() - originX);
            panY += (newH-oldH)/surfaceHeight * (detector.getFocusY() - originY);
            return true;
        }
    }
    
    static class StartMessage {
        public short x;
        public short y;
    }
    
    static class MoveMessage {
        public short x;
        public short y;
    }
    
    static class BrushMessage {
        public short brushType;
        public short size;
        public short colorR;
        public short colorG;
        public short colorB;
    }
}
