package com.obdelio.sketchit;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * The system's part for a SurfaceView, which Robolectric does not play: its holder never creates
 * the surface and its lockCanvas gives no canvas, so a render thread has nothing to draw on. Here
 * the surface is a bitmap of the view's size. Where SurfaceView updates its surface (layout,
 * visibility, detach) this one does as the system does: creates it while the view is shown in its
 * window (surfaceCreated, then surfaceChanged), follows a new size (surfaceChanged) and destroys it
 * when the view is no longer shown (surfaceDestroyed). lockCanvas gives a canvas on it while it
 * exists, and each frame posted becomes what the screen shows. Needs @GraphicsMode(NATIVE).
 */
@Implements(SurfaceView.class)
public class ShadowCanvasSurfaceView extends ShadowSurfaceView {
    /** The holders that made a surface, until the screen goes. */
    private static final List<BitmapSurfaceHolder> made = new ArrayList<>();

    /**
     * Each view has one holder for its whole life. getHolder and surface() both return it.
     */
    private final BitmapSurfaceHolder holder = new BitmapSurfaceHolder();

    /**
     * The screens go for good (Robolectric stops an activity without hiding its window): each
     * surface made is destroyed and not made again, which ends the render threads drawing on them.
     */
    public static void releaseAll() {
        // The list is copied and cleared under the lock, then released outside it. This way
        // surfaceDestroyed callbacks never run while made is held, and show() takes that lock too.
        List<BitmapSurfaceHolder> holders;
        synchronized (made) {
            holders = new ArrayList<>(made);
            made.clear();
        }
        for (BitmapSurfaceHolder holder : holders) {
            holder.release();
        }
    }

    @Override
    @Implementation
    protected SurfaceHolder getHolder() {
        return holder;
    }

    public BitmapSurfaceHolder surface() {
        return holder;
    }

    @Implementation
    protected void updateSurface() {
        update(realView.getWidth(), realView.getHeight());
    }

    /**
     * The surface takes the view's new size before the view hears of it (onSizeChanged), so that a
     * frame drawn after that never has the old size: which comes first is up to the threads on a
     * device.
     */
    @Implementation
    protected boolean setFrame(int left, int top, int right, int bottom) {
        update(right - left, bottom - top);
        // @Direct runs SurfaceView's own setFrame. Calling it through realView would land in this
        // shadow again.
        return reflector(SurfaceViewReflector.class, realView).setFrame(left, top, right, bottom);
    }

    private void update(int width, int height) {
        // The view counts as shown only if it is attached, its window is visible and the view
        // itself is visible. If any one is missing, the surface is destroyed.
        boolean shown = realView.isAttachedToWindow() && realView.getWindowVisibility() == View.VISIBLE
                && realView.getVisibility() == View.VISIBLE;
        // A zero width or height, as before the first layout, also destroys the surface rather
        // than making an empty one.
        if (shown && width > 0 && height > 0) {
            holder.show(width, height);
        } else {
            holder.hide();
        }
    }

    @ForType(SurfaceView.class)
    interface SurfaceViewReflector {
        @Direct
        boolean setFrame(int left, int top, int right, int bottom);
    }

    /** A surface holder whose surface is a bitmap. */
    public static final class BitmapSurfaceHolder implements SurfaceHolder {
        private final List<Callback> callbacks = new ArrayList<>();
        /** Guards the bitmaps (the app's render thread locks the holder itself for its own ends). */
        private final Object lock = new Object();
        /**
         * lockCanvas draws on back. screen holds the last frame posted and is kept after the
         * surface goes.
         */
        private Bitmap back;
        private Bitmap screen;
        private int frames;
        /** Set when the screen went for good: no surface is made any more. */
        private boolean gone;

        /** Creates the surface (surfaceCreated) or gives it a new size, then surfaceChanged. */
        void show(int width, int height) {
            boolean created;
            synchronized (lock) {
                if (gone) {
                    return;
                }
                created = back == null;
                // At the same size there are no callbacks, so a layout pass that changes nothing
                // repeats no surfaceChanged.
                if (!created && back.getWidth() == width && back.getHeight() == height) {
                    return;
                }
                // A new size gives new blank bitmaps, so the last frame shown is dropped too.
                back = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                screen = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            }
            // The callbacks run without the lock held. A callback that waits for a render thread
            // blocked in lockCanvas can therefore still return.
            if (created) {
                synchronized (made) {
                    made.add(this);
                }
                // The callbacks are copied, so a callback may add or remove callbacks while they
                // are being called.
                for (Callback callback : new ArrayList<>(callbacks)) {
                    callback.surfaceCreated(this);
                }
            }
            for (Callback callback : new ArrayList<>(callbacks)) {
                callback.surfaceChanged(this, PixelFormat.OPAQUE, width, height);
            }
        }

        /** The screen goes for good: the surface is destroyed and not made again. */
        void release() {
            synchronized (lock) {
                // gone is set before hide, so a later layout pass makes no surface again.
                gone = true;
            }
            hide();
        }

        /** Destroys the surface (surfaceDestroyed); lockCanvas gives null again. */
        void hide() {
            synchronized (lock) {
                if (back == null) {
                    return;
                }
            }
            // back stays until surfaceDestroyed returns. As on a device, a render thread may still
            // lock and post until then.
            for (Callback callback : new ArrayList<>(callbacks)) {
                callback.surfaceDestroyed(this);
            }
            synchronized (lock) {
                back = null;
            }
        }

        /** How many frames were posted. */
        public int frames() {
            synchronized (lock) {
                return frames;
            }
        }

        /** A copy of the last frame posted: what the screen shows. */
        public Bitmap screen() {
            synchronized (lock) {
                // A copy is returned, so the caller's bitmap does not change with later frames. A
                // surface must have been made once, since screen is null before that.
                return screen.copy(Bitmap.Config.ARGB_8888, false);
            }
        }

        @Override
        public Canvas lockCanvas() {
            synchronized (lock) {
                return back != null ? new Canvas(back) : null;
            }
        }

        @Override
        public Canvas lockCanvas(Rect dirty) {
            // The dirty rectangle is ignored: the whole bitmap is locked and posted.
            return lockCanvas();
        }

        @Override
        public void unlockCanvasAndPost(Canvas canvas) {
            synchronized (lock) {
                if (back != null) {
                    // Each post copies the whole back bitmap onto the screen. A post after the
                    // surface is gone counts no frame.
                    new Canvas(screen).drawBitmap(back, 0, 0, null);
                    frames++;
                }
            }
        }

        @Override
        public void addCallback(Callback callback) {
            callbacks.add(callback);
        }

        @Override
        public void removeCallback(Callback callback) {
            callbacks.remove(callback);
        }

        @Override
        public boolean isCreating() {
            return false;
        }

        @Override
        public void setType(int type) {
        }

        @Override
        public void setFixedSize(int width, int height) {
        }

        @Override
        public void setSizeFromLayout() {
        }

        @Override
        public void setFormat(int format) {
        }

        @Override
        public void setKeepScreenOn(boolean screenOn) {
        }

        @Override
        public Rect getSurfaceFrame() {
            synchronized (lock) {
                // Returns an empty rectangle while there is no surface.
                return back != null ? new Rect(0, 0, back.getWidth(), back.getHeight()) : new Rect();
            }
        }

        @Override
        public Surface getSurface() {
            return null;
        }
    }
}
