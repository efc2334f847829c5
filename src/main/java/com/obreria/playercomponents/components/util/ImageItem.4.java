package com.obreria.playercomponents.components.util;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.ViewGroup;

/**
 * Node of the slide ring; it owns its decoded bitmap.
 */
class ImageItem {
	final PictureGalleryView gallery;
	
	ImageItem(PictureGalleryView gallery){
		this.gallery = gallery;
		// Default 5 s, which the dummy head built by buildImageItemCircle also gets.
		length = 5000;
	}
	
	/**
	 * index
	 */
	public int index;
	
	/**
	 * 播放地址
	 */
	public String url;
	
	/**
	 * 开始时间
	 */
	public int startTime;
	
	/**
	 * 持续时间
	 */
	public int length;

	/**
	 * 上一个
	 */
	public ImageItem previous;
	
	/**
	 * 下一个
	 */
	public ImageItem next;
	
	/**
	 * 已解码bitmap
	 */
	public Bitmap bitmap;
	
	public String animation;
	
	/**
	 * 清除该图像
	 */
	private void cleanBitmap(){
		if(bitmap!=null){
			try{
				bitmap.recycle();
				bitmap=null;
			}catch(Exception e){
			}
		}
	}
	
	/**
	 * 主动解码图像, 当发现当前图像没有解码成功, 进行解码.
	 */
	final void decodeBitmap(){
		try{
			if(this.bitmap==null){
				// Decodes only when there is no bitmap, scaled to the layout size, then asks
				// DrawThread to repaint.
				String path = gallery.element.getDataProvider().getFilePrefix()+url;
				ViewGroup.LayoutParams lp = gallery.getLayoutParams();
				this.bitmap = gallery.element.getDataProvider().getBitmap(path, lp.width, lp.height);
				if(gallery.drawThread!=null){
					gallery.drawThread.notifyDecodeOver();
				}
			}
		}catch(Exception e){
		}
	}
	
	/**
	 * 清除所有，除了当前、上一个和下一个
	 */
	final void notifyCleanAllButNeighbours(){
		// Starts two ahead and stops at the current item or a neighbour; rings of one to three
		// items free nothing.
		ImageItem cacheItem = this.next.next;
		while(true){
			if(cacheItem==this || cacheItem==this.next || cacheItem==this.previous){
				break;
			}
			cacheItem.cleanBitmap();
			cacheItem = cacheItem.next;
		}
	}
	
	/**
	 * 清空及销毁列表项
	 */
	public void cleanAndDestroy(){
		Log.d(getClass().getName(), "cleanAndDestroy");
		// Recycles every bitmap and unlinks every node, so the ring cannot be reused afterwards.
		ImageItem cacheItem = this;
		this.cleanBitmap();
		cacheItem = cacheItem.next;
		while(true){
			if(cacheItem==this){
				break;
			}
			cacheItem.cleanBitmap();
			
			ImageItem willDeleteItem = cacheItem;
			cacheItem = cacheItem.next;
			
			willDeleteItem.next = null;
			willDeleteItem.previous = null;
		}
		previous = null;
		next = null;
	}
	
	/**
	 * 通知开始解码
	 */
	public void notifyDecode() {
		// The old pass checks for interrupts only between images, so a decode already in progress
		// still finishes.
		if(gallery.decodeThread!=null){
			gallery.decodeThread.requestStop();
		}
		gallery.decodeThread = new DecodeThread(gallery);
		gallery.decodeThread.start();
	}

}
