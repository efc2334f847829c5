/*
 * Shows a looping series of images on a transparent surface, choosing the current image from the
 * wall-clock time modulo the total cycle length. buildImageItemCircle turns the element's data
 * items into a circular, doubly linked ring of ImageItem nodes, each with a start offset and a
 * length in milliseconds. ChangeThread checks the clock about once a second, moves
 * currentImageItem to the node whose slot holds the time, and hands DrawThread a transition
 * animation or a redraw flag. Each change starts a DecodeThread that decodes the current image and
 * its two neighbours and recycles the others. DrawThread builds the ring when it starts, repaints
 * every 20 ms when needed, and destroys the ring on stop. start() only launches the threads once
 * surfaceCreated has run, and all three threads share currentImageItem, drawThread and task.
 */
package com.obreria.playercomponents.components.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.obreria.models.programdata.ItemData;
import com.obreria.playercomponents.core.Element;
import com.obreria.playercomponents.core.ViewState;
import com.obreria.playercomponents.implement.BaseElementView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Shows a series of images in turn, each for its own length. Depends on the system time.
 *
 */

public class LauncherGalleryView extends SurfaceView {

    /**
     * Set to ViewState.WORKING after every bitmap decode, or right away when the ring is empty.
     */
    BaseElementView elementView;

    /**
     * Called on ChangeThread with the index of each newly shown item.
     */
    IChangeCallback changeCallback;

    Element element;

    /**
     * Kept by SurfaceHolderCallback: true between surfaceCreated and surfaceDestroyed.
     */
    boolean surfaceOk = false;

    /**
     * Set by start() when no surface exists yet, so that surfaceCreated launches the threads
     * start() already built.
     */
    boolean startWhenSurfaceOk = false;

    ChangeThread changeThread;

    DrawThread drawThread;

    /**
     * The latest decode job; notifyDecode interrupts the previous one before replacing it.
     */
    DecodeThread task;

    SurfaceHolder holder;

    /**
     * The node now shown and the entry point into the ring; null before the ring is built, when
     * the data has no items, and after the owning DrawThread stops.
     */
    ImageItem currentImageItem = null;

    private List<ImageItem> imageItemList = new ArrayList<ImageItem>();

    /**
     * Sum of all item lengths in milliseconds, i.e. the length of one full cycle.
     */
    long totalTime = 0;

    /**
     * Keeping the surface on top with a translucent format lets the clear in doDraw leave
     * see-through pixels.
     */
    public LauncherGalleryView(Context context) {
        super(context);
        holder = getHolder();
        holder.addCallback(new SurfaceHolderCallback(this));
        setZOrderOnTop(true);
        holder.setFormat(PixelFormat.TRANSLUCENT);
    }

    /**
     * The header is a throwaway sentinel that only records the first real node and is not part of
     * the ring. For example, len values "2", "3.5" and none give lengths 2000, 3500, 5000, start
     * times 0, 2000, 5500, and a totalTime of 10500. A single item links next and previous to
     * itself. With no items, currentImageItem ends up null.
     */
    final void buildImageItemCircle(Element element) {

        totalTime = 0;

        ImageItem header = new ImageItem(LauncherGalleryView.this);
        List<ItemData> dataItems = element.getData().getItems();
        ImageItem last = header;

        for (int index = 0; index < dataItems.size(); ++ index) {
            ItemData data = dataItems.get(index);
            ImageItem item = new ImageItem(LauncherGalleryView.this);
            imageItemList.add(item);
            item.index = index;
            item.url = data.get("src");
            item.animation = data.get("animation");
            item.startTime = (int) totalTime;
            last.next = item;
            item.previous = last;
            // At the last item, links it and the first item to each other, closing the ring.
            if (index == dataItems.size() - 1) {
                item.next = header.next;
                header.next.previous = item;
            }
            // len is in seconds and may be fractional. An unparsable value is ignored and leaves
            // the 5000 ms default.
            String lenstr = data.get("len");
            if (lenstr != null && !TextUtils.isEmpty(lenstr)) {
                try {
                    item.length = (int) (1000 * Double.parseDouble(lenstr));
                } catch (Exception ex) {
                }
            }
            totalTime += item.length;
            last = item;
        }
        currentImageItem = header.next;
    }

    /**
     * Draws the current bitmap unscaled at the origin. It needs currentImageItem to be non-null.
     */
    public void doScreenPrt(Canvas canvas) {
        if (currentImageItem.bitmap != null)
            canvas.drawBitmap(currentImageItem.bitmap, 0, 0, new Paint());
    }

    public void pause() {
        if (changeThread != null) {
            changeThread.setPaused(true);
        }
    }

    public void setChangeCallback(IChangeCallback callback) {
        changeCallback = callback;
    }

    public void setElement(Element element) {
        this.element = element;
    }

    public void setElementView(BaseElementView v) {
        elementView = v;
    }

    /**
     * Stops any running pair of threads and builds a fresh pair. The new DrawThread rebuilds the
     * ring from element, so setElement must come first.
     */
    public void start() {
        if (changeThread != null) {
            changeThread.requestStop();
            changeThread = null;
        }
        if (drawThread != null) {
            drawThread.requestStop();
            drawThread = null;
        }
        changeThread = new ChangeThread(LauncherGalleryView.this);
        drawThread = new DrawThread(LauncherGalleryView.this);
        if (surfaceOk) {
            changeThread.start();
            drawThread.start();
        } else {
            startWhenSurfaceOk = true;
        }
    }

    public void stop() {
        if (changeThread != null) {
            changeThread.requestStop();
            changeThread = null;
        }
        if (drawThread != null) {
            drawThread.requestStop();
            drawThread = null;
        }
    }

    public interface IChangeCallback {
        void change(int index);
    }

    /**
     * Clock-driven selector; it never draws, only switches items and queues animations or redraws.
     */
    static class ChangeThread extends Thread {

        final LauncherGalleryView gallery;

        private volatile boolean stopRequested = false;

        private volatile boolean paused = false;

        public ChangeThread(LauncherGalleryView gallery) {
            super("NavigateGalleryView.ChangeThread");
            this.gallery = gallery;
        }

        public synchronized void requestStop() {
            stopRequested = true;
            interrupt();
        }

        @Override
        public void run() {
            while (!stopRequested) {
                try {
                    // Waits 1 s while idle, paused or before the ring exists. Otherwise it sleeps
                    // to the next whole second, e.g. a clock ending in 250 ms waits 750 ms.
                    int timeToWait = 1000;
                    if (gallery.currentImageItem != null && gallery.totalTime > 0
                            && !paused) {
                        Date date = new Date();
                        // Position within the cycle: with totalTime 10500, a remainder of 6000
                        // falls in the third slot above (5500 up to 10500).
                        long time = date.getTime() % gallery.totalTime;
                        timeToWait = 1000 - (int) (date.getTime() % 1000);
                        ImageItem current = gallery.currentImageItem;
                        ImageItem targetItem = null;

                        // find the item whose time slot holds the current position in the cycle
                        while (true) {
                            if (time >= current.startTime
                                    && time < current.startTime + current.length) {
                                targetItem = current;
                                break;
                            }
                            if (current.next == gallery.currentImageItem)
                                break;
                            current = current.next;
                        }

                        if (targetItem != null
                                && targetItem != gallery.currentImageItem) {
                            ImageItem previousItem = gallery.currentImageItem;
                            gallery.currentImageItem = targetItem;
                            // A transition runs only when both bitmaps are in memory, and it uses
                            // the outgoing item's animation name. If only the new one is ready, a
                            // plain redraw is flagged. If the new one is not ready,
                            // notifyDecodeOver redraws once decoding finishes.
                            if (gallery.currentImageItem.bitmap != null && previousItem.bitmap != null) {
                                ViewGroup.LayoutParams layout = gallery
                                        .getLayoutParams();
                                gallery.drawThread
                                        .setAnimation(Animations
                                                .getAnimation(
                                                        previousItem.animation,
                                                        layout.width, layout.height,
                                                        previousItem.bitmap,
                                                        gallery.currentImageItem.bitmap,
                                                        20));
                            } else if (gallery.currentImageItem.bitmap != null) {
                                gallery.drawThread.invalidated = true;
                            }
                            if (gallery.changeCallback != null)
                                gallery.changeCallback
                                        .change(gallery.currentImageItem.index);
                            gallery.currentImageItem.notifyDecode();
                        }

                    }
                    // The interrupt from requestStop lands here and is swallowed by the catch, and
                    // then the loop sees stopRequested.
                    Thread.sleep(timeToWait);
                } catch (Exception ex) {
                }
            }
        }

        public synchronized void setPaused(boolean p) {
            paused = p;
        }

    }

    /**
     * Decodes the current item, then the next, then the previous one, at low priority. Between
     * steps it returns if a newer notifyDecode has interrupted it. An interrupt does not stop a
     * decode already in progress.
     */
    static class DecodeThread extends Thread {

        final LauncherGalleryView gallery;

        public DecodeThread(LauncherGalleryView gallery) {
            super("NavigateGalleryView.DecodeThead");
            this.gallery = gallery;
        }

        public void requestStop() {
            interrupt();
        }

        @Override
        public void run() {

            Thread.currentThread().setPriority(Thread.MIN_PRIORITY);

            try {

                gallery.currentImageItem.decodeBitmap();
                if (Thread.interrupted()) {
                    return;
                }
                gallery.currentImageItem.next.decodeBitmap();
                if (Thread.interrupted()) {
                    return;
                }
                gallery.currentImageItem.previous.decodeBitmap();
                if (Thread.interrupted()) {
                    return;
                }

                // Leaves at most three decoded bitmaps in memory.
                gallery.currentImageItem.notifyCleanAllButNeighbours();

            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }

    }

    /**
     * Owns the surface: it builds the ring, repaints it, and tears the ring down on stop.
     */
    static class DrawThread extends Thread {

        final LauncherGalleryView gallery;

        private volatile boolean stopRequested = false;

        /**
         * Starts true so the first loop pass draws. It is set again by notifyDecodeOver and
         * ChangeThread, and cleared when a frame is drawn.
         */
        private boolean invalidated = true;

        private Animations.IAnimation animation;

        /**
         * Keeps the ring this thread built, so stopping can destroy it even after currentImageItem
         * has moved on or been replaced.
         */
        private ImageItem ring;

        public DrawThread(LauncherGalleryView gallery) {
            super("NavigateGalleryView.DrawThread");
            this.gallery = gallery;
        }

        /**
         * Clears the whole canvas to transparent, then copies the bitmap's top-left region, sized
         * to the layout params, onto the same region without scaling.
         */
        private void doDraw(Canvas canvas) {

            if (canvas != null && gallery.currentImageItem.bitmap != null) {
                Paint paint = new Paint();
                canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                ViewGroup.LayoutParams layout = gallery.getLayoutParams();
                Rect src = new Rect(0, 0, layout.width, layout.height);
                Rect dst = new Rect(0, 0, layout.width, layout.height);
                canvas.drawBitmap(gallery.currentImageItem.bitmap, src, dst, paint);
            }
        }

        /**
         * Runs on the DecodeThread after each decode. Only a decode of the shown item cancels any
         * running transition and forces a full redraw.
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

                // The ring is built on this thread, so building happens only once the surface
                // exists. Until then ChangeThread sees a null item or a zero totalTime and keeps
                // idling.
                gallery.buildImageItemCircle(gallery.element);
                ring = gallery.currentImageItem;

                // With no items, it reports ready and ends without entering the draw loop.
                if (gallery.currentImageItem == null) {
                    gallery.elementView.setState(ViewState.WORKING);
                    return;
                }

                gallery.currentImageItem.notifyDecode();

            } catch (Exception ex) {
            }

            // Each pass takes about 20 ms plus drawing time. A pending redraw is painted before
            // the next animation frame.
            while (true) {
                if (!stopRequested) {

                    if (invalidated) {
                        invalidated = false;
                        canvas = null;
                        try {
                            // Locking on the holder serialises canvas access between the two
                            // drawing blocks.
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
                            // next() returning false ends the transition. After that, only flagged
                            // redraws repaint the surface.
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
                    // On stop, frees every bitmap and unlinks the ring this thread built.
                    if (ring != null) {
                        try {
                            ring.cleanAndDestroy();
                            // start() installs the new DrawThread before this one finishes, so the
                            // check keeps this thread from clearing the item the new thread may
                            // already have set.
                            if (gallery.drawThread == null || gallery.drawThread == this)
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

    /**
     * One node of the ring. length and startTime are in milliseconds, with length defaulting to 5
     * s.
     */
    static class ImageItem {

        final LauncherGalleryView gallery;

        public int index;
        public String url;
        public int length;
        public int startTime;
        public Bitmap bitmap;
        public ImageItem next;
        public ImageItem previous;
        public String animation;

        ImageItem(LauncherGalleryView gallery) {
            this.gallery = gallery;
            this.length = 5000;
            this.startTime = 0;
        }

        /**
         * Recycles and drops the bitmap, so decodeBitmap can later load it again.
         */
        private void cleanBitmap() {
            if (bitmap != null) {
                try {
                    bitmap.recycle();
                    bitmap = null;
                } catch (Exception ex) {
                }
            }
        }

        /**
         * Does nothing if the bitmap is already loaded. It loads the file prefix plus url at the
         * view's layout size, then reports to the current DrawThread. A failed load is swallowed
         * and leaves bitmap null.
         */
        final void decodeBitmap() {
            try {
                if (bitmap == null) {
                    String localPath = gallery.element.getDataProvider().getFilePrefix() + url;
                    ViewGroup.LayoutParams param = gallery.getLayoutParams();
                    bitmap = gallery.element.getDataProvider().getBitmap(
                            localPath, param.width, param.height);
                    if (gallery.drawThread != null)
                        gallery.drawThread.notifyDecodeOver(this);
                }
            } catch (Exception ex) {
            }
        }

        /**
         * For a ring A to E viewed from C, the walk starts at E and clears E and A, stopping at B.
         * With three or fewer items, it clears nothing.
         */
        final void notifyCleanAllButNeighbours() {
            ImageItem rover = next.next;
            while (rover != this && rover != next && rover != previous) {
                rover.cleanBitmap();
                rover = rover.next;
            }
        }

        /**
         * Recycles every bitmap and unlinks every node, so after this call none of the ring can be
         * walked again.
         */
        public void cleanAndDestroy() {
            Log.d(this.getClass().getName(), "cleanAndDestroy");
            cleanBitmap();
            ImageItem o = next;
            while (o != this) {
                o.cleanBitmap();
                ImageItem previousRover = o;
                o = previousRover.next;
                previousRover.next = null;
                previousRover.previous = null;
            }
            previous = null;
            next = null;
        }

        /**
         * Only one decode job is current at a time. The older job stops at its next interrupt
         * check.
         */
        public void notifyDecode() {
            if (gallery.task != null)
                gallery.task.requestStop();

            gallery.task = new DecodeThread(gallery);
            gallery.task.start();
        }

    }

    static class SurfaceHolderCallback implements SurfaceHolder.Callback {

        final LauncherGalleryView gallery;

        SurfaceHolderCallback(LauncherGalleryView gallery) {
            this.gallery = gallery;
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width,
                                   int height) {
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            // Launches threads that start() built while no surface existed. A failure to start,
            // such as calling start on an already started thread, is swallowed.
            gallery.surfaceOk = true;
            if (gallery.startWhenSurfaceOk)
                try {
                    gallery.changeThread.start();
                    gallery.drawThread.start();
                } catch (Exception ex) {
                }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // Also clears the deferred start, so a new surface shows nothing until start() is
            // called again.
            gallery.surfaceOk = false;
            gallery.startWhenSurfaceOk = false;
            if (gallery.changeThread != null) {
                try {
                    gallery.changeThread.requestStop();
                    gallery.changeThread = null;
                } catch (Exception ex) {
                }
            }
            if (gallery.drawThread != null) {
                try {
                    gallery.drawThread.requestStop();
                    gallery.drawThread = null;
                } catch (Exception ex) {
                }
            }
        }

    }

}
