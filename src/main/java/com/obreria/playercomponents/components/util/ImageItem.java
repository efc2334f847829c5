package com.obreria.playercomponents.components.util;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.ViewGroup;

/**
 * 保存图片切换链表节点信息
 */
class ImageItem {

	final DocumentGalleryView gallery;

	public ImageItem(DocumentGalleryView gallery) {
		this.gallery = gallery;
		// 5000 ms is used when an item has no valid interval.
		length = 5000;
	}

	/**
	 * 指向上一个ImageItem
	 */
	public ImageItem previous;

	/**
	 * 指向下一个ImageItem
	 */
	public ImageItem next;

	/**
	 * 图片地址
	 */
	public String url;

	/**
	 * Bitmap数据
	 */
	public Bitmap bitmap;

	/**
	 * 图片存在时长（毫秒）
	 */
	public int length;
	public String animation;

	public int index;

	private void cleanBitmap() {
		if (bitmap != null) {
			try {
				bitmap.recycle();
				bitmap = null;
			} catch (Exception ex) {
			}
		}
	}
	
	final void decodeBitmap(){
		
		try{
			// Decodes only once. Cleared items decode again when they next become the current item
			// or a neighbour.
			if(bitmap == null){
				ViewGroup.LayoutParams params = gallery.getLayoutParams();
				bitmap = gallery.element.getDataProvider().getBitmap(url,params.width,params.height);
				if (gallery.drawThread != null) {
					gallery.drawThread.notifyDecodeOver();
				}
			}
		}catch(Exception ex){
		}
	}

	/** 清除除左右邻居以外的位图数据 */
	final void notifyCleanAllButNeighbours() {
		// Starts two ahead and stops at previous, so current, next and previous keep their
		// bitmaps. Rings of three or fewer clean nothing.
		ImageItem temp = next.next;
		while (temp != this && temp != next && temp != previous) {
			temp.cleanBitmap();
			temp = temp.next;
		}
	}
	
	

	public void cleanAndDestroy() {
		Log.d(this.getClass().getName(), "cleanAndDestroy");
		cleanBitmap();
		ImageItem temp = next;
		// Walks the closed ring once, clearing each node's links.
		while (temp != this) {
			temp.cleanBitmap();
			ImageItem temp1 = temp;

			temp = temp.next;
			temp1.next = null;
			temp1.previous = null;
		}
		previous = null;
		next = null;
	}

	public void notifyDecode() {
		// Only one decode thread is kept. The older one is interrupted, not joined.
		if (gallery.task != null) {
			gallery.task.requestStop();
		}

		gallery.task = new DecodeThread(gallery);
		gallery.task.start();
	}
}
