/*
 * One node of a circular doubly linked ring of images, holding its source name, transition name
 * and decoded bitmap. Nodes decode lazily through the view's provider and notify the draw thread,
 * and can free bitmaps away from themselves or unlink the whole ring.
 */
package com.obreria.playercomponents.components.hybrid;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.ViewGroup;

class ImageItem {
	final ImageQueueView view;
	ImageItem(ImageQueueView view) {
		this.view = view;
	}
	
	public String url;
	public String animation;
	public Bitmap bitmap;
	public ImageItem next;
	public ImageItem previous;
	
	private void cleanBitmap() {
		if(this.bitmap != null) {
			try {
				this.bitmap.recycle();
				this.bitmap = null;
			}catch(Exception e) {
			}
		}
		
	}
	final void decodeBitmap() {
		try {
			if (this.bitmap == null) {
				String fileName = view.provider.getFilePrefix() + url;
				ViewGroup.LayoutParams params = this.view.getLayoutParams();
				this.bitmap = this.view.provider.getBitmap(fileName, params.width, params.height);
				if(view.drawThread != null) {
					view.drawThread.notifyDecodeOver(this);
			    }
			}
		}catch(Exception e) {
		}
	}

	final void notifyCleanAllButNeighbours() {
		// Walks forward from two steps ahead and stops on reaching the previous node, so this node
		// and both neighbours keep their bitmaps; in a ring of five, only the two opposite nodes
		// are freed, and rings of one or two free nothing.
		ImageItem current = this.next.next;
		while(current != this) {
			if(current == this.next) {
				break;
			}
			if(current == this.previous) {
				break;
			}
			current.cleanBitmap();
			current = current.next;
		}
	}

	public void cleanAndDestroy() {
		Log.d(getClass().getName(), "cleanAndDestroy");
		cleanBitmap();
		ImageItem current = this.next;
		while(current != this) {
			current.cleanBitmap();
			ImageItem temp = current.next;
			current.next = null;
			current.previous = null;
			current = temp;
		}
		this.previous = null;
		this.next = null;
	}

	public void notifyDecode() {
		// Interrupts any decode still running so only the newest current item drives decoding.
		if(this.view.task != null) {
			this.view.task.requestStop();
		}
		this.view.task = new DecodeThread(this.view);
		this.view.task.start();
	}
}
