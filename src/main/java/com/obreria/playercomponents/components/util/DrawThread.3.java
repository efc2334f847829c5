package com.obreria.playercomponents.components.util;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.view.ViewGroup;

import com.obreria.playercomponents.core.ViewState;

/**
 * Builds the ring off the UI thread, then repaints when invalidated and steps any animation every
 * 20 ms.
 */
class DrawThread extends Thread {
	final NavigateGalleryView gallery;

	private boolean invalidated = true;

	public DrawThread(NavigateGalleryView gallery) {
		super("NavigateGalleryView.DrawThread");
		this.gallery = gallery;
	}

	private void doDraw(Canvas c) {

		if(c==null){
			return ;
		}
		Paint p;
		
		if (this.gallery.currentImageItem.bitmap != null) {
			p = new Paint();
			// Clearing first keeps the previous frame from showing through transparent areas.
			c.drawColor(Color.TRANSPARENT,PorterDuff.Mode.CLEAR);
			ViewGroup.LayoutParams lp = this.gallery.getLayoutParams();
			
			// Source and target rects are both the layout size, so the bitmap is drawn from its
			// top-left corner without scaling.
			c.drawBitmap(this.gallery.currentImageItem.bitmap, new Rect(0, 0,
					lp.width, lp.height), new Rect(0, 0, lp.width, lp.height), p);
		}
	}

	/**
	 * Runs on the decode thread. Dropping the animation shows the freshly decoded current image at
	 * once.
	 */
	public void notifyDecodeOver(ImageItem b) {
		if (b == this.gallery.currentImageItem) {
			this.setAnimation(null);
			this.invalidated = true;
		}
		this.gallery.elementView.setState(ViewState.WORKING);
	}

	private Animations.IAnimation animation;

	public synchronized void requestStop() {
		this.stopRequested = true;
		this.interrupt();
	}

	private volatile boolean stopRequested = false;

	public void run() {
		Canvas canvas;
		try {
			this.gallery.buildImageItemCircle(this.gallery.element);
			// An empty ring ends the thread after reporting WORKING.
			if (this.gallery.currentImageItem == null) {
				this.gallery.elementView.setState(ViewState.WORKING);
				return;
			}
			this.gallery.currentImageItem.notifyDecode();
		} catch (Exception e1) {
		}

		do {

			// Stopping recycles every bitmap in the ring and clears currentImageItem, which
			// ChangeThread checks for null.
			if (this.stopRequested) {
				try {
					if(this.gallery.currentImageItem!=null){
						this.gallery.currentImageItem.cleanAndDestroy();
						this.gallery.currentImageItem = null;
					}
				} catch (Exception e) {
				
				}
				break;
			}
			canvas = null;
			try {
				if (this.invalidated) {
					Canvas c=null;
					try {
						synchronized (this.gallery.holder) {
							canvas = this.gallery.holder.lockCanvas();
							// lockCanvas can return null, and doDraw ignores a null canvas.
							doDraw(canvas);
						}
					} catch (Exception e2) {
						e2.printStackTrace();
					}finally{
						if (canvas != null) {
							this.gallery.holder.unlockCanvasAndPost(canvas);
							canvas=c;
						}
					}
					// Cleared even if drawing failed, so a failed frame is not retried until the
					// next invalidation.
					this.invalidated = false;
				}
				if (this.animation != null) {
					Canvas c=null;
					try {
						synchronized (this.gallery.holder) {
							canvas = this.gallery.holder.lockCanvas();
							this.animation.draw(canvas);
						}
					} catch (Exception e2) {
						e2.printStackTrace();
					}finally{
						if (canvas != null) {
							this.gallery.holder.unlockCanvasAndPost(canvas);
							canvas=c;
						}
					}
					try {
						if(!this.animation.next()){
							this.setAnimation(null);
						}
					} catch (Exception e) {
						
					}
					
				}
				Thread.sleep(20);
			} catch (InterruptedException e1) {
				continue;
			}

		} while (true);
	}

	public synchronized void setAnimation(Animations.IAnimation a) {
		this.animation = a;
	}
}
