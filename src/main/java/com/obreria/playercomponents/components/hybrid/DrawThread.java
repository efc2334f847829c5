/*
 * Runs the view's render loop: about every 20 ms it redraws the current bitmap when flagged and
 * the surface is up, then draws one frame of any running transition and advances it, dropping it
 * once next() returns false. Other threads only set volatile flags or swap the animation, while
 * all drawing happens on this thread under the holder lock. requestStop ends the loop, after which
 * the ring captured when run began is torn down.
 */
package com.obreria.playercomponents.components.hybrid;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.ViewGroup;

import com.obreria.playercomponents.components.util.Animations;

class DrawThread extends Thread{
	final ImageQueueView view;
	
	public DrawThread(ImageQueueView view) {
		super("ImageQueueView.DrawThread");
		this.view = view;
	}

	private volatile boolean stopRequested = false;
	/**
	 * Starts true, so the first pass with a ready surface draws without an explicit invalidate.
	 */
	private volatile boolean invalidated = true;

	private void doDraw(Canvas screen) {
		if(screen != null && this.view.currentImageItem != null && this.view.currentImageItem.bitmap != null) {
			Paint paint = new Paint();
			//清掉上次画图
			screen.drawColor(Color.BLACK);
			ViewGroup.LayoutParams params = this.view.getLayoutParams();
			// Copies the top-left region of the bitmap, sized by the layout's width and height, to
			// the same place on the canvas, so no scaling is applied.
			screen.drawBitmap(this.view.currentImageItem.bitmap, new Rect(0, 0, params.width, params.height), new Rect(0, 0, params.width, params.height), paint);
		}
	}
	
	public void invalidate() {
		this.invalidated = true;
	}
	
	public void notifyDecodeOver(ImageItem imageItem) {
		// Only a finished decode of the image now on screen matters: it cancels any running
		// transition and asks for a plain redraw instead.
		if(imageItem == this.view.currentImageItem) {
			this.setAnimation(null);
			this.invalidated = true;
		}
	}
	
	public synchronized void requestStop() {
		stopRequested = true;
		interrupt();
	}

	public void run() {
		Canvas c;
		ImageItem ring = this.view.currentImageItem;
		while (!stopRequested) {
			c = null;
			if(this.invalidated && this.view.surfaceOk) {
				// Cleared before drawing, even when drawing then fails, so only the next invalidate
				// triggers another try.
				this.invalidated = false;
				try {
					synchronized (this.view.holder) {
						c = this.view.holder.lockCanvas();
						this.doDraw(c);
					}
				} catch(Exception e) {
					e.printStackTrace();
				}finally {
					if (c != null) {
		            	this.view.holder.unlockCanvasAndPost(c);
		            }
				}
			}
			//动画
			if(this.animation != null) {
				c = null;
				try {
					synchronized (this.view.holder) {
						c = this.view.holder.lockCanvas();
						if (c != null && this.view.surfaceOk) {
			            	this.animation.draw(c);
			            }
					}
				} catch(Exception e) {
					e.printStackTrace();
				}finally {
					if (c != null) {
						this.view.holder.unlockCanvasAndPost(c);
		            }
				}
				try {
					// Steps the animation after each drawn frame; an exception here is swallowed
					// so the loop keeps running.
					if(!this.animation.next()) {
						this.setAnimation(null);
					}
				}catch(Exception e) {
				}
			}
			try {
				// Paces the loop at roughly fifty passes a second; the interrupt from requestStop
				// wakes it early so the stop flag is seen at once.
				Thread.sleep(20);
			} catch (InterruptedException e) {
			}
		}
		// Stopping frees every bitmap and unlinks the ring this thread started with, so play() does
		// nothing until set() builds a new one. A ring built by a later set() stays in place.
		if(ring != null) {
			try {
				ring.cleanAndDestroy();
				if(this.view.currentImageItem != null && this.view.currentImageItem.next == null) {
					this.view.currentImageItem = null;
				}
			} catch(Exception e) {
			}
		}
	}
	public synchronized void setAnimation(Animations.IAnimation anim) {
		this.animation = anim;
	}
	private Animations.IAnimation animation = null;
}
