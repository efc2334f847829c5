package com.obreria.playercomponents.components.util;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.ViewGroup;

/**
 * A node of the ring. length defaults to 5000 ms and startTime to 0.
 */
class ImageItem {
	public Bitmap bitmap;
	public String url;
	public int length, startTime;
	public ImageItem next,previous;
	public String animation;
	public int index;
	
	final NavigateGalleryView gallery;
	ImageItem(NavigateGalleryView gallery) {
		this.length = 5000;
		this.startTime = 0;
		this.gallery=gallery;
	}
	private void cleanBitmap() {
		if (this.bitmap != null) {
			try{
				this.bitmap.recycle();
				this.bitmap=null;
			}catch(Exception e){
				
			}
		}
	}
	/**
	 * Decodes only when no bitmap is held, at the layout size. On failure the bitmap stays null.
	 */
	final void decodeBitmap() {
		try{
			if (this.bitmap == null) {
				String filePath = this.gallery.element.getDataProvider().getFilePrefix()
						+ this.url;
				ViewGroup.LayoutParams lp = this.gallery.getLayoutParams();
				Bitmap b = this.gallery.element.getDataProvider().getBitmap(
						filePath, lp.width,lp.height);
				this.bitmap = b;
				if (this.gallery.drawThread != null)
					this.gallery.drawThread.notifyDecodeOver(this);
			}
		}catch(Exception e){
			
		}
	}

	/**
	 * Frees every bitmap except this item and its two neighbours. With a ring of three or fewer,
	 * the loop frees nothing.
	 */
	final void notifyCleanAllButNeighbours() {
		ImageItem temp = this.next.next;
		while (temp != this && temp != this.next && temp != this.previous) {
			temp.cleanBitmap();
			temp = temp.next;
		}
	}

	/**
	 * Unlinks this item first, then walks the ring recycling and unlinking until the walk returns
	 * here. A single-item ring skips the loop.
	 */
	public void cleanAndDestroy() {
		Log.d(ImageItem.class.getName(), "cleanAndDestroy");
		this.cleanBitmap();
		ImageItem temp = this.next;
		this.previous = null;
		this.next = null;
		while (temp != this) {
			temp.cleanBitmap();
			ImageItem tt = temp;
			temp = temp.next;

			tt.next = null;
			tt.previous = null;

		}
	}

	/**
	 * Only one DecodeThread is kept at a time, and the previous one is interrupted.
	 */
	public void notifyDecode() {
		if (this.gallery.task != null) {
			this.gallery.task.requestStop();
		}
		this.gallery.task = new DecodeThread(this.gallery);
		this.gallery.task.start();
	}
}
