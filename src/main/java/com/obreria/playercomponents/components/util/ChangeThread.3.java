package com.obreria.playercomponents.components.util;

import android.view.ViewGroup;

import java.util.Date;

/**
 * Once a second, maps the clock onto the cycle of totalTime and moves currentImageItem to the slot
 * it falls in.
 */
class ChangeThread extends Thread {
	private volatile boolean stopRequested = false, paused = false;
	final NavigateGalleryView gallery;

	public ChangeThread(NavigateGalleryView gallery) {
		super("NavigateGalleryView.ChangeThread");
		this.gallery = gallery;
	}

	public synchronized void requestStop() {
		this.stopRequested = true;
		this.interrupt();
	}

	public synchronized void setPaused(boolean p) {
		this.paused = p;
	}

	public void run() {
		int millis = 1000;
		while (!this.stopRequested) {
			try {
				millis = 1000;
				if (this.gallery.currentImageItem != null && this.gallery.totalTime > 0&&!paused) {
					Date now = new Date();
					// With totalTime 8000, a clock at 13500 gives 5500, which lies in the slot
					// starting at 5000.
					long currentTime = now.getTime() % this.gallery.totalTime;
					// Sleeps until the next whole second. If the clock is 300 ms past a second,
					// the sleep is 700 ms.
					millis -= (int) (now.getTime() % 1000);
					ImageItem s = this.gallery.currentImageItem, yes = null;
					
						// Find the item whose time slot contains the current time.
						while(true) {
							if (currentTime >= s.startTime
									&& currentTime < (s.startTime + s.length)) {
								yes = s;
								break ;
							} else {
								s = s.next;
								// Stops after one full turn of the ring, and yes stays null if no
								// slot matches.
								if (s == this.gallery.currentImageItem) {
									break ;
								}
							}
						}
						if(yes!=null&&yes!=this.gallery.currentImageItem){
							ImageItem old=this.gallery.currentImageItem;
							this.gallery.currentImageItem = yes;
							// The transition needs both bitmaps. Otherwise the new image appears
							// when its decode finishes.
							if (this.gallery.currentImageItem.bitmap != null&&old.bitmap!=null) {
								ViewGroup.LayoutParams p = this.gallery
										.getLayoutParams();
								this.gallery.drawThread
										.setAnimation(Animations.getAnimation(
												old.animation,
												p.width,p.height,
												old.bitmap,
												this.gallery.currentImageItem.bitmap,
												20));
							}
							if (this.gallery.changeCallback != null) {
								// The callback receives the index of the item after the new
								// current one.
								this.gallery.changeCallback
										.change(this.gallery.currentImageItem.next.index);
							}
							this.gallery.currentImageItem.notifyDecode();
						}
						
				}
				Thread.sleep(millis);
			} catch (Exception e) {
				continue;
			}
		}
	}
}
