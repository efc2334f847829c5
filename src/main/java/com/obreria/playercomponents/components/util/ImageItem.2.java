package com.obreria.playercomponents.components.util;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.ViewGroup;

class ImageItem {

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
        // Default display length in milliseconds, used when "len" is missing.
        this.length = 5000;
        this.startTime = 0;
    }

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
     * Decodes at most once until the bitmap is cleaned. The image is decoded at the view's layout
     * size.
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

    final void notifyCleanAllButNeighbours() {
        // Starts two steps ahead and stops at this item or a neighbour. For example, in a ring A–E
        // with this item A, only C and D are freed. Rings of three or fewer items free nothing.
        ImageItem rover = next.next;
        while (rover != this && rover != next && rover != previous) {
            rover.cleanBitmap();
            rover = rover.next;
        }
    }

    public void cleanAndDestroy() {
        Log.d(this.getClass().getName(), "cleanAndDestroy");
        cleanBitmap();
        ImageItem o = next;
        // Walks the ring once, freeing each bitmap and clearing its links.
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

    public void notifyDecode() {
        // An interrupt only takes effect at the older thread's checkpoints between decodes.
        if (gallery.task != null)
            gallery.task.requestStop();

        gallery.task = new DecodeThread(gallery);
        gallery.task.start();
    }

}
