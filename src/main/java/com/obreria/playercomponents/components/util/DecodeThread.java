package com.obreria.playercomponents.components.util;

/**
 * 异步解码位图图片
 * 
 * 
 */
class DecodeThread extends Thread {

	final DocumentGalleryView gallery;

	public DecodeThread(DocumentGalleryView gallery) {
		super("DocumentGalleryView.DecodeThread");
		this.gallery = gallery;
	}

	public void requestStop() {
		this.interrupt();
	}

	public void run() {
		// Decoding runs at minimum priority.
		Thread.currentThread().setPriority(Thread.MIN_PRIORITY);

		try {

			// Decodes in order: current, then previous, then next.
			gallery.currentImageItem.decodeBitmap();
			// A newer notifyDecode interrupts this thread. The decode in progress still finishes,
			// but the rest are skipped.
			if (Thread.interrupted()) {
				return;
			}
			gallery.currentImageItem.previous.decodeBitmap();
			if (Thread.interrupted()) {
				return;
			}
			gallery.currentImageItem.next.decodeBitmap();
			if (Thread.interrupted()) {
				return;
			}
			/** 清理除了左右邻居的位图 */
			gallery.currentImageItem.notifyCleanAllButNeighbours();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
