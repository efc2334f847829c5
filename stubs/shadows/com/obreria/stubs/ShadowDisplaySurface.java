/*
 * Stand-in for the display's surfaces behind android.view.SurfaceView (the compositor). Robolectric's
 * own SurfaceView never has a surface: it reports none created and lockCanvas gives null, so no
 * element that draws on a surface would draw. This one creates the surface once the view is attached
 * and laid out with a size, and destroys it when the view leaves the window, as the device does. Each
 * lockCanvas gives a canvas over a fresh bitmap of the view's size; the last posted one is the
 * surface's frame, which the view paints where it is drawn, so a picture of the window shows it.
 */
package com.obreria.stubs;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;

import java.util.ArrayList;

@Implements(SurfaceView.class)
public class ShadowDisplaySurface extends ShadowSurfaceView {
    @RealObject
    private SurfaceView view;
    private final Holder holder = new Holder();
    private volatile boolean created;
    private volatile Bitmap frame;
    private volatile int frames;

    private final ViewTreeObserver.OnGlobalLayoutListener layoutListener = this::createWhenSized;

    /** The last frame posted on this view's surface, or null. */
    public Bitmap getFrame() {
        return frame;
    }

    /** How many frames were posted. */
    public int getFrameCount() {
        return frames;
    }

    @Override
    @Implementation
    protected SurfaceHolder getHolder() {
        return holder;
    }

    @Override
    public FakeSurfaceHolder getFakeSurfaceHolder() {
        return holder;
    }

    @Override
    @Implementation
    protected void onAttachedToWindow() {
        view.setWillNotDraw(false);
        view.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        createWhenSized();
    }

    @Implementation
    protected void onDetachedFromWindow() {
        view.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        if (created) {
            created = false;
            for (SurfaceHolder.Callback c : new ArrayList<>(holder.getCallbacks())) {
                c.surfaceDestroyed(holder);
            }
        }
    }

    @Implementation
    protected void draw(Canvas canvas) {
        Bitmap f = frame;
        if (f != null && !f.isRecycled()) {
            canvas.drawBitmap(f, 0, 0, null);
        }
    }

    private void createWhenSized() {
        if (!created && view.getWidth() > 0 && view.getHeight() > 0) {
            created = true;
            for (SurfaceHolder.Callback c : new ArrayList<>(holder.getCallbacks())) {
                c.surfaceCreated(holder);
                c.surfaceChanged(holder, holder.getRequestedFormat(), view.getWidth(), view.getHeight());
            }
        }
    }

    /** Robolectric's holder (tests may still reach its callbacks), with a surface to draw on. */
    private class Holder extends FakeSurfaceHolder {
        private Bitmap locked;

        @Override
        public synchronized Canvas lockCanvas() {
            if (!created) {
                return null;
            }
            int w = view.getWidth(), h = view.getHeight();
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            if ((w <= 0 || h <= 0) && lp != null) {
                w = lp.width;
                h = lp.height;
            }
            locked = Bitmap.createBitmap(Math.max(w, 1), Math.max(h, 1), Bitmap.Config.ARGB_8888);
            return new Canvas(locked);
        }

        @Override
        public Canvas lockCanvas(Rect dirty) {
            return lockCanvas();
        }

        @Override
        public synchronized void unlockCanvasAndPost(Canvas canvas) {
            if (locked != null) {
                frame = locked;
                frames++;
                locked = null;
                view.postInvalidate();
            }
        }

        @Override
        public Rect getSurfaceFrame() {
            return new Rect(0, 0, view.getWidth(), view.getHeight());
        }
    }
}
