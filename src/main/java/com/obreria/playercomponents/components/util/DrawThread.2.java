package com.obreria.playercomponents.components.util;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.view.ViewGroup;

import com.obreria.playercomponents.core.ViewState;

class DrawThread extends Thread {

    final LauncherGalleryView gallery;

    private volatile boolean stopRequested = false;

    private boolean invalidated = true;

    private Animations.IAnimation animation;

    public DrawThread(LauncherGalleryView gallery) {
        super("NavigateGalleryView.DrawThread");
        this.gallery = gallery;
    }

    private void doDraw(Canvas canvas) {

        // lockCanvas can return null, and the current item may still be undecoded; either way
        // nothing is drawn.
        if (canvas != null && gallery.currentImageItem.bitmap != null) {
            Paint paint = new Paint();
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            ViewGroup.LayoutParams layout = gallery.getLayoutParams();
            // Source and destination are both the layout size, so the bitmap is drawn unscaled
            // from its top-left corner.
            Rect src = new Rect(0, 0, layout.width, layout.height);
            Rect dst = new Rect(0, 0, layout.width, layout.height);
            canvas.drawBitmap(gallery.currentImageItem.bitmap, src, dst, paint);
        }
    }

    /**
     * Called from the decode thread. Once the current item's bitmap arrives, any transition is
     * dropped so the still image is redrawn instead.
     */
    public void notifyDecodeOver(ImageItem item) {
        if (item == gallery.currentImageItem) {
            setAnimation(null);
            invalidated = true;
        }
        gallery.elementView.setState(ViewState.WORKING);
    }

    public synchronized void requestStop() {
        this.stopRequested = true;
        this.interrupt();
    }

    @Override
    public void run() {
        Canvas canvas = null;

        try {

            // The ring is built on this thread, after the surface exists.
            gallery.buildImageItemCircle(gallery.element);

            // With no items the view is marked working and the thread ends without drawing.
            if (gallery.currentImageItem == null) {
                gallery.elementView.setState(ViewState.WORKING);
                return;
            }

            gallery.currentImageItem.notifyDecode();

        } catch (Exception ex) {
        }

        // Ticks every 20 ms, drawing a still frame only after invalidation and an animation frame
        // on every tick while one is set.
        while (true) {
            if (!stopRequested) {

                if (invalidated) {
                    canvas = null;
                    try {
                        synchronized (gallery.holder) {
                            canvas = gallery.holder.lockCanvas();
                            doDraw(canvas);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    } finally {
                        if (canvas != null)
                            gallery.holder.unlockCanvasAndPost(canvas);
                    }
                    invalidated = false;
                }

                if (animation != null) {
                    canvas = null;
                    try {
                        synchronized (gallery.holder) {
                            canvas = gallery.holder.lockCanvas();
                            animation.draw(canvas);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    } finally {
                        if (canvas != null)
                            gallery.holder.unlockCanvasAndPost(canvas);
                    }
                    try {
                        if (!animation.next())
                            setAnimation(null);
                    } catch (Exception ex) {
                    }
                }

                try {
                    Thread.sleep(20);
                } catch (InterruptedException ex) {
                }
            } else {
                // On stop, frees every bitmap and unlinks the ring.
                if (gallery.currentImageItem != null) {
                    try {
                        gallery.currentImageItem.cleanAndDestroy();
                        gallery.currentImageItem = null;
                    } catch (Exception ex) {
                    }
                }
                return;
            }
        }
    }

    public synchronized void setAnimation(Animations.IAnimation animation) {
        this.animation = animation;
    }

}
