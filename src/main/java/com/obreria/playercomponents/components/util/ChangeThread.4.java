package com.obreria.playercomponents.components.util;

import android.view.ViewGroup;

import java.util.Date;

/**
 * Timed rotation loop. While there is no list, it is paused or it was recently touched, it resets
 * lastChangeTime so a full slide length is counted after resuming.
 */
class ChangeThread extends Thread {

	final PictureGalleryView gallery;

	private volatile boolean stopRequested = false;
	
	private volatile boolean paused = false;
	
	private volatile Date lastChangeTime = new Date();
	
	public ChangeThread(PictureGalleryView gallery) {
		super("PictureGalleryView.ChangeThread");
		this.gallery = gallery;
		lastChangeTime = new Date();
	}
	
	/**
	 * 普通模式轮换
	 */
	private int nornalChange(){
		Date now = new Date();
		if(now.getTime()-lastChangeTime.getTime()>=gallery.currentImageItem.length){
			lastChangeTime = new Date();
			
			ImageItem pre = gallery.currentImageItem;
			gallery.currentImageItem = gallery.currentImageItem.next;
			
			ViewGroup.LayoutParams lp = gallery.getLayoutParams();
			gallery.drawThread.setAnimation(Animations.getAnimation(pre.animation, lp.width, lp.height, pre.bitmap, gallery.currentImageItem.bitmap,20));
			
			if(gallery.changeCallback!=null){
				gallery.changeCallback.change(gallery.currentImageItem.next.index);
			}

			gallery.currentImageItem.notifyDecode();
		}
		
		return 1000;
	}
	
	/**
	 * 同步模式轮换
	 */
	private int syncChange(){
		if(gallery.totalTime>0){
			Date now = new Date();
			// Example: with totalTime 8000 and now%8000 = 6000, the slide with startTime 5000 and
			// length 3000 is chosen.
			long remainder = now.getTime()%gallery.totalTime;
			// Sleeps to the next whole second, e.g. 400 ms when now%1000 is 600.
			int sleepTime = 1000-(int)(now.getTime()%1000);
			
			ImageItem targetImageItem = gallery.currentImageItem;
			boolean find = false;
			//TODO: 优化算法
			while(remainder<targetImageItem.startTime || remainder>=(targetImageItem.startTime+targetImageItem.length)){
				targetImageItem = targetImageItem.next;
				if(targetImageItem == gallery.currentImageItem){
					break;
				}
				find = true;
			}
			
			if(find && targetImageItem!=gallery.currentImageItem){
				ImageItem pre = gallery.currentImageItem;
				
				gallery.currentImageItem = targetImageItem;
				
				// Only plays a transition when both bitmaps are decoded.
				if(gallery.currentImageItem.bitmap!=null && pre.bitmap!=null){
					ViewGroup.LayoutParams lp = gallery.getLayoutParams();
					gallery.drawThread.setAnimation(Animations.getAnimation(pre.animation, lp.width, lp.height, pre.bitmap, gallery.currentImageItem.bitmap,20));
				}
				if(gallery.changeCallback!=null){
					gallery.changeCallback.change(gallery.currentImageItem.next.index);
				}
				gallery.currentImageItem.notifyDecode();
			}
			
			return sleepTime;
		}
		return 1000;
	}
	
	public synchronized void requestStop() {
		stopRequested = true;
		// Wakes the sleep; the swallowed exception returns to the loop test, which sees the flag.
		interrupt();
	}
	
	@Override
	public void run() {
		while (!stopRequested) {
			try {
				if(gallery.currentImageItem==null || paused || gallery.inTouching()){
					lastChangeTime = new Date();
					sleep(1000);
					continue;
				}
				
				sleep(gallery.sync ? syncChange() : nornalChange());
				
			} catch (Exception e) {}
		}
	}

	public synchronized void setPaused(boolean paused) {
		this.paused = paused;
	}

}
