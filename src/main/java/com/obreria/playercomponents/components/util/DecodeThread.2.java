package com.obreria.playercomponents.components.util;

class DecodeThread extends Thread {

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

        // Low priority so decoding does not hold up drawing.
        Thread.currentThread().setPriority(Thread.MIN_PRIORITY);

        try {

            // The current item comes first, then next and then previous. Between steps the thread
            // checks for an interrupt, so a newer decode request takes over quickly.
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

            // Runs only when all three decodes finished uninterrupted, and frees every other
            // bitmap.
            gallery.currentImageItem.notifyCleanAllButNeighbours();

        } catch (Exception ex) {
        }

    }

}
