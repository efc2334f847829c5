/*
 * Decodes, at lowest priority, the current image's bitmap and then the next one's, then frees
 * bitmaps outside the current item and its two neighbours; an interrupt between steps skips the
 * rest.
 */
package com.obreria.playercomponents.components.hybrid;

class DecodeThread extends Thread {
	final ImageQueueView view;
	
	DecodeThread(ImageQueueView view) {
		this.view = view;
	}
	
	public void requestStop() {
		this.interrupt();
	}
	
	public void run() {
		Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
		try {
			view.currentImageItem.decodeBitmap();
			if(!Thread.interrupted()) {
				view.currentImageItem.next.decodeBitmap();
				if(!Thread.interrupted()) {
					view.currentImageItem.notifyCleanAllButNeighbours();
				}
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
	}
}
