package com.obreria.playercomponents.components.util;

import android.view.ViewGroup;

import java.util.Date;

/**
 * Picks the slide from the wall clock, so every view showing the same data and the same clock
 * stays on the same slide.
 */
class ChangeThread extends Thread {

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
                int timeToWait = 1000;
                if (gallery.currentImageItem != null && gallery.totalTime > 0
                        && !paused) {
                    Date date = new Date();
                    // Position within one full cycle of all lengths, in milliseconds.
                    long time = date.getTime() % gallery.totalTime;
                    // Wakes at the next whole second. For example, a time ending in 250 ms waits
                    // 750 ms.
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
                        // A transition is only built when both bitmaps are already decoded.
                        // Otherwise the new slide just appears once it is decoded.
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
                        }
                        if (gallery.changeCallback != null)
                            gallery.changeCallback
                                    .change(gallery.currentImageItem.next.index);
                        // Starts decoding the new current item and its neighbours.
                        gallery.currentImageItem.notifyDecode();
                    }

                }
                Thread.sleep(timeToWait);
            } catch (Exception ex) {
            }
        }
    }

    public synchronized void setPaused(boolean p) {
        paused = p;
    }

}
