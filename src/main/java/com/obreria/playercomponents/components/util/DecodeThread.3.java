package com.obreria.playercomponents.components.util;

class DecodeThread extends Thread {
	final NavigateGalleryView gallery;

	public DecodeThread(NavigateGalleryView gallery) {
		super("NavigateGalleryView.DecodeThead");
		this.gallery = gallery;
	}

	public void requestStop() {
		this.interrupt();
	}

	/**
	 * Decodes current, next, then previous, checking for an interrupt after each so a newer
	 * notifyDecode can abandon this run. Afterwards, at most three bitmaps stay loaded.
	 */
	public void run() {
		Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
		try {
			this.gallery.currentImageItem.decodeBitmap();
			if (Thread.interrupted()) {
				return;
			}
			this.gallery.currentImageItem.next.decodeBitmap();
			if (Thread.interrupted()) {
				return;
			}
			this.gallery.currentImageItem.previous.decodeBitmap();
			if (Thread.interrupted()) {
				return;
			}
			this.gallery.currentImageItem.notifyCleanAllButNeighbours();
		} catch (Exception e) {

		}
	}
}
