/*
 * Draws a container's background image file behind its children on a translucent SurfaceView that
 * fills the container. play sizes the inner view to the container's layout params, and the inner
 * view resolves the "background" data value to a file. If the file exists, the inner view creates
 * a drawing thread, starting it now or deferring the start until the surface is created. The
 * thread locks the surface canvas once and draws the bitmap, first clipping out the rectangles of
 * children that are not top-most. Snapshots reuse the same drawing routine without clipping,
 * either at the view's window position or into a new transparent bitmap.
 */
package com.obreria.playercomponents.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Region;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.obreria.models.programdata.ActionData;
import com.obreria.playercomponents.annotation.ElementTypeAttribute;
import com.obreria.playercomponents.core.Element;
import com.obreria.playercomponents.core.ElementShellView;
import com.obreria.playercomponents.core.IElementView;
import com.obreria.playercomponents.core.ViewState;
import com.obreria.playercomponents.implement.BaseElementView;

import java.io.File;

@ElementTypeAttribute(id = "n", type = "container")
public class BackgroundView extends BaseElementView {
    BackgroundViewInner innerView;

    public BackgroundView(Context context) {
        super(context);
        innerView = new BackgroundViewInner(context);
        // -1 is MATCH_PARENT for both width and height.
        FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(-1, -1);
        flp.setMargins(0, 0, 0, 0);
        this.addView(innerView, flp);
    }


    @Override
    public boolean doAction(ActionData data) {
        return false;
    }

    @Override
    public void drawSnapshot(Canvas canvas) {
        try {
            innerView.drawSnapshot(canvas);
        } catch (Exception e) {

        }
    }

    @Override
    public Bitmap getSnapshot() {
        Bitmap bmp = null;
        try {
            bmp = innerView.getSnapshot();
        } catch (Exception ex) {
        }

        return bmp;
    }

    @Override
    public void pause() {
        state = ViewState.PAUSED;

    }

    @Override
    public void play() {
        this.setVisibility(VISIBLE);

        android.view.ViewGroup.LayoutParams vl = this.getLayoutParams();
        // doDraw sizes the bitmap from these params, so play must run before any drawing or
        // snapshot.
        FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(vl.width, vl.height);
        flp.setMargins(0, 0, 0, 0);
        innerView.setLayoutParams(flp);
        innerView.play();

        state = ViewState.WORKING;
    }

    @Override
    public void prepare() {

        state = ViewState.PREPARING;
    }

    @Override
    public void release() {
        try {
            // Releases the drawing surface, ignoring errors, then detaches the inner view.
            innerView.getHolder().getSurface().release();
        } catch (Exception ex) {

        }
        removeAllViews();
        state = ViewState.INITIAL;
    }

    @Override
    public void setElement(Element element) {
        super.setElement(element);
        innerView.setElement(element);
    }

    @Override
    public void stop() {
        this.setVisibility(GONE);
        innerView.stop();
        state = ViewState.STOPPED;
    }

    @Override
    public boolean topMost() {
        return false;
    }


    @Override
    public void changeVolume(float volume) {

    }

    @Override
    public void resumeVolume() {

    }

    class BackgroundViewInner extends SurfaceView implements SurfaceHolder.Callback {

        /**
         * Full file path of the current image; it stays null until play finds an existing file,
         * and until then doDraw paints nothing.
         */
        private String src;
        /**
         * True between surfaceCreated and surfaceDestroyed.
         */
        private boolean surfaceOk = false;
        /**
         * Set when an image arrives before the surface exists, so surfaceCreated can start the
         * pending thread.
         */
        private boolean startWhenSurfaceOK = false;
        private BackgroundViewInnerThread thread;
        private Element element;
        private SurfaceHolder holder = this.getHolder();

        public BackgroundViewInner(Context context) {
            super(context);
            // A translucent format lets areas the bitmap does not cover show what lies behind the
            // surface.
            holder.setFormat(PixelFormat.TRANSLUCENT);
            holder.addCallback(this);
        }

        /**
         * A Thread can be started only once, so each new image interrupts and drops the old thread
         * and builds a fresh one.
         */
        private void setImageUrl(String imgUrl) {
            src = imgUrl;
            if (thread != null) {
                thread.requestStop();
                thread = null;
            }
            thread = new BackgroundViewInnerThread(holder);
            if (surfaceOk)
                this.thread.start();
            else
                startWhenSurfaceOK = true;

        }

        // When drawing behind children, the areas of children that are not top-most are clipped out.
        public void doDraw(Canvas canvas, boolean drawBehindChild, int[] location) {
            if (this.src != null) {
                android.view.ViewGroup.LayoutParams lp = this.getLayoutParams();

                // The bitmap is requested at the view's layout size, and the source rectangle
                // covers all of it.
                Bitmap bmp = element.getDataProvider().getBitmap(this.src, lp.width, lp.height);
                if (bmp != null) {
                    Rect src = new Rect(0, 0, lp.width, lp.height);
                    // The bitmap is offset by location. For example, location (10,20) with a
                    // 300x200 view gives a destination from (10,20) to (310,220).
                    Rect dst = new Rect(location[0], location[1], location[0] + lp.width, location[1] + lp.height);

                    if (drawBehindChild) {
                        // Each child whose shell is not top-most, or is not an IElementView, has
                        // its rectangle removed from the clip, so the background is not painted
                        // over it. Children with no shell are not clipped.
                        for (Element c : this.element.getChildren()) {
                            ElementShellView shell = c.getShellView();
                            boolean clipOut = false;
                            if (shell != null) {
                                if (shell instanceof IElementView) {
                                    if (!shell.topMost()) {
                                        clipOut = true;
                                    }
                                } else {
                                    clipOut = true;
                                }
                                if (clipOut) {
                                    canvas.clipRect(new Rect(c.x, c.y, c.x + c.width, c.y + c.height), Region.Op.DIFFERENCE);
                                }

                            }


                        }

                    }
                    canvas.drawBitmap(bmp, src, dst, new Paint());

                    // The bitmap is recycled right after drawing, so every draw fetches it again
                    // from the data provider.
                    bmp.recycle();
                }

            }
        }

        public void drawSnapshot(Canvas canvas) {
            int[] location = new int[2];
            // Draws at the view's position in the window and does not clip out children.
            this.getLocationInWindow(location);
            doDraw(canvas, false, location);

        }

        public Bitmap getSnapshot() {
            android.view.ViewGroup.LayoutParams lp = this.getLayoutParams();

            // Creates a transparent ARGB bitmap at the layout size and draws the image at its
            // origin.
            Bitmap bitmap = Bitmap.createBitmap(lp.width, lp.height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            this.doDraw(new Canvas(bitmap), false, new int[]{0, 0});
            return bitmap;
        }

        public void play() {
            boolean hasBackground = false;
            String src = element.getData().get("background");
            // A missing or empty value, or a path whose file does not exist, hides the view; only
            // an existing file is drawn.
            if (src != null && !TextUtils.isEmpty(src)) {
                src = element.getDataProvider().getFilePrefix() + src;
                File file = new File(src);
                if (file.exists()) {
                    setImageUrl(src);
                    hasBackground = true;
                }
            }
            if (!hasBackground) {
                setVisibility(GONE);
            } else {
                setVisibility(VISIBLE);
            }

        }

        public void setElement(Element element) {
            this.element = element;
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {


        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            surfaceOk = true;
            // Starts the thread that setImageUrl deferred while the surface was not yet available.
            if (startWhenSurfaceOK) {
                if (thread != null)
                    this.thread.start();
            }
        }

        @SuppressWarnings("unused")
        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            surfaceOk = false;
            // Once the surface is gone, the thread is dropped and the view is hidden.
            stop();
        }

        public void stop() {
            if (thread != null) {
                thread.requestStop();
                thread = null;
            }

            if (this.getVisibility() == VISIBLE) {
                this.setVisibility(GONE);
            }

        }

        /**
         * Each thread draws a single frame and then ends.
         */
        class BackgroundViewInnerThread extends Thread {
            private SurfaceHolder holder;

            public BackgroundViewInnerThread(SurfaceHolder holder) {
                super();
                this.holder = holder;
                super.setName(this.getClass().getSimpleName());
            }

            public void requestStop() {
                this.interrupt();
            }

            @Override
            public void run() {
                Canvas canvas = null;
                try {
                    synchronized (holder) {
                        // The lock on holder keeps the canvas lock and the drawing together.
                        // Coordinates {0,0} are used because the surface canvas already matches
                        // this view.
                        canvas = holder.lockCanvas();
                        BackgroundViewInner.this.doDraw(canvas, true, new int[]{0, 0});
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    if (canvas != null) {
                        // Unlocks and posts only a canvas that was actually locked, which shows
                        // the drawn frame.
                        holder.unlockCanvasAndPost(canvas);
                    }

                }
            }
        }
    }


}
