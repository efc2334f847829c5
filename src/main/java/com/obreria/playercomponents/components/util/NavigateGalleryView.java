/*
 * Shows a timed slideshow of bitmaps on a translucent surface drawn above other views. The
 * element's items are linked into a circular list, each with a start offset and a duration. Once a
 * second, ChangeThread maps the wall clock, modulo the total cycle length, onto one slot and makes
 * that item current, possibly handing DrawThread a transition animation. DrawThread builds the
 * ring when it starts, redraws when invalidated and steps animations every 20 ms, while a
 * DecodeThread loads the current item and its neighbours and recycles the other bitmaps. The
 * threads need a surface, so start() defers them until surfaceCreated when none exists yet.
 */
package com.obreria.playercomponents.components.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.obreria.models.programdata.ItemData;
import com.obreria.playercomponents.core.Element;
import com.obreria.playercomponents.core.ViewState;
import com.obreria.playercomponents.implement.BaseElementView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class NavigateGalleryView extends SurfaceView {

	public interface IChangeCallback {
		public void change(int index);
	}

	ChangeThread changeThread;
	DrawThread drawThread;
	/**
	 * surfaceOk follows the surface lifetime; startWhenSurfaceOk lets surfaceCreated launch
	 * threads that start() created before the surface existed.
	 */
	boolean surfaceOk = false,startWhenSurfaceOk=false;
	ImageItem currentImageItem = null;
	private List<ImageItem> imageItemList = new ArrayList<ImageItem>();
	/**
	 * Sum of all item lengths in milliseconds; ChangeThread switches nothing while it is zero.
	 */
	long totalTime = 0;

	Element element;
	BaseElementView elementView;
	/**
	 * The latest decode thread; each notifyDecode interrupts it and replaces it.
	 */
	DecodeThread task;
	IChangeCallback changeCallback;

	public NavigateGalleryView(Context context) {
		super(context);
		holder = getHolder();
		holder.addCallback(new SurfaceHolderCallback(this));
		setZOrderOnTop(true);
		holder.setFormat(PixelFormat.TRANSLUCENT);
	}

	SurfaceHolder holder;

	// Links the items into a ring; head is only a placeholder before the first item.
	final void buildImageItemCircle(Element element) {

		this.totalTime = 0;
		ImageItem head = new ImageItem(this), tempItem,last=head;
		List<ItemData> data = element.getData().getItems();
		for (int i = 0; i < data.size(); i++) {
			ItemData d = data.get(i);
			tempItem = new ImageItem(this);
			this.imageItemList.add(tempItem);
			tempItem.index=i;
			tempItem.url = d.get("src");
			tempItem.animation = d.get("animation");
			// startTime is the running total so far, so lengths 5000, 3000 and 4000 give starts 0,
			// 5000 and 8000 and a totalTime of 12000.
			tempItem.startTime = (int) this.totalTime;
			last.next=tempItem;
			tempItem.previous=last;
			last=tempItem;
			// The ring is closed on the last item; with a single item its next and previous both
			// point to itself.
			if (i == data.size() - 1) {
				tempItem.next = head.next;
				head.next.previous=tempItem;
			}
			// len is in seconds, so 2.5 becomes 2500 ms; a missing or unparsable value keeps the
			// 5000 ms default.
			String len = d.get("len");
			if (len != null && !TextUtils.isEmpty(len)) {
				try {
					tempItem.length = (int) (Double.parseDouble(len) * 1000);
				} catch (Exception e) {

				}
			}
			this.totalTime += tempItem.length;
		}
		// Stays null when there are no items, which DrawThread.run treats as nothing to play.
		this.currentImageItem = head.next;
	}

	/**
	 * Draws the current bitmap unscaled at the canvas origin; currentImageItem must not be null
	 * here.
	 */
	public void doScreenPrt(Canvas c) {
		if (this.currentImageItem.bitmap != null) {
			c.drawBitmap(this.currentImageItem.bitmap, 0, 0, new Paint());
		}
	}

	public void pause() {
		if (this.changeThread != null) {
			this.changeThread.setPaused(true);
		}
	}

	public void setChangeCallback(IChangeCallback cb) {
		this.changeCallback = cb;
	}

	public void setElement(Element e) {
		this.element = e;
	}

	public void setElementView(BaseElementView ev) {
		this.elementView = ev;
	}

	/**
	 * Earlier threads are stopped and replaced by new ones, because a Thread can be started only
	 * once; the new DrawThread rebuilds the ring.
	 */
	public void start() {
		if (this.changeThread != null) {
			this.changeThread.requestStop();
			this.changeThread=null;
		}
		if (this.drawThread != null) {
			this.drawThread.requestStop();
			this.drawThread=null;
		}
		
		this.changeThread = new ChangeThread(this);
		this.drawThread = new DrawThread(this);
		if(surfaceOk){
			this.changeThread.start();
			this.drawThread.start();
		}else{
			startWhenSurfaceOk=true;
		}
	}

	public void stop() {
		if (this.changeThread != null) {
			this.changeThread.requestStop();
			this.changeThread=null;
		}
		if (this.drawThread != null) {
			this.drawThread.requestStop();
			this.drawThread=null;
		}
	}

	static class ChangeThread extends Thread {
		private volatile boolean stopRequested = false, paused = false;
		final NavigateGalleryView gallery;

		public ChangeThread(NavigateGalleryView gallery) {
			super("NavigateGalleryView.ChangeThread");
			this.gallery = gallery;
		}

		/**
		 * The interrupt wakes the one-second sleep so the loop sees the flag without waiting.
		 */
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
					// Pausing only skips the switch; the loop keeps waking every second.
					if (this.gallery.currentImageItem != null && this.gallery.totalTime > 0&&!paused) {
						Date now = new Date();
						// With totalTime 12000 and a clock value leaving remainder 6500, the item
						// starting at 5000 with length 3000 is chosen.
						long currentTime = now.getTime() % this.gallery.totalTime;
						// Sleeps until the next whole second: at 300 ms past a second, millis
						// becomes 700.
						millis -= (int) (now.getTime() % 1000);
						ImageItem candidate = this.gallery.currentImageItem, targetItem = null;
					
							// Find the item whose time slot contains the current time.
							while(true) {
								if (currentTime >= candidate.startTime
										&& currentTime < (candidate.startTime + candidate.length)) {
									targetItem = candidate;
									break ;
								} else {
									candidate = candidate.next;
									// Stops after one full turn of the ring, and targetItem stays null if no
									// slot matches.
									if (candidate == this.gallery.currentImageItem) {
										break ;
									}
								}
							}
							if(targetItem!=null&&targetItem!=this.gallery.currentImageItem){
								ImageItem old=this.gallery.currentImageItem;
								this.gallery.currentImageItem = targetItem;
								// A transition is built only when both bitmaps are decoded;
								// otherwise a ready new image is just redrawn, and one not yet
								// decoded is drawn when notifyDecodeOver reports it.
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
								} else if (this.gallery.currentImageItem.bitmap != null) {
									this.gallery.drawThread.invalidated = true;
								}
								if (this.gallery.changeCallback != null) {
									this.gallery.changeCallback
											.change(this.gallery.currentImageItem.index);
								}
								// Starts decoding around the new current item, which also recycles
								// the bitmaps further away.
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

	static class DecodeThread extends Thread {
		final NavigateGalleryView gallery;

		public DecodeThread(NavigateGalleryView gallery) {
			super("NavigateGalleryView.DecodeThead");
			this.gallery = gallery;
		}

		public void requestStop() {
			this.interrupt();
		}

		/**
		 * Decodes the current item, then next, then previous, checking for interruption between
		 * them so a newer DecodeThread can cut this one short.
		 */
		public void run() {
			Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
			try {
				this.gallery.currentImageItem.decodeBitmap();
				if (Thread.interrupted()) {
					return;
				}
				this.gallery.currentImageItem.next.decodeBitmap();
				if (Thread.interrupted()) {
					return;
				}
				this.gallery.currentImageItem.previous.decodeBitmap();
				if (Thread.interrupted()) {
					return;
				}
				// The other bitmaps are recycled only after all three are loaded.
				this.gallery.currentImageItem.notifyCleanAllButNeighbours();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	static class DrawThread extends Thread {
		final NavigateGalleryView gallery;

		private volatile boolean invalidated = true;

		public DrawThread(NavigateGalleryView gallery) {
			super("NavigateGalleryView.DrawThread");
			this.gallery = gallery;
		}

		/**
		 * Clears the surface to transparent, then copies the top-left layout-sized region of the
		 * bitmap without scaling; draws nothing while the current bitmap is missing.
		 */
		private void doDraw(Canvas c) {

			if(c==null){
				return ;
			}
			Paint p;
		
			if (this.gallery.currentImageItem.bitmap != null) {
				p = new Paint();
				c.drawColor(Color.TRANSPARENT,PorterDuff.Mode.CLEAR);
				ViewGroup.LayoutParams lp = this.gallery.getLayoutParams();
			
				c.drawBitmap(this.gallery.currentImageItem.bitmap, new Rect(0, 0,
						lp.width, lp.height), new Rect(0, 0, lp.width, lp.height), p);
			}
		}

		/**
		 * Runs on the decode thread. A new bitmap for the current item cancels any running
		 * animation and forces a redraw, and every completed decode sets the element view to
		 * WORKING.
		 */
		public void notifyDecodeOver(ImageItem item) {
			if (item == this.gallery.currentImageItem) {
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

		/**
		 * Building the ring here ties each ring to the DrawThread that made it, so stopping this
		 * thread can recycle exactly that ring.
		 */
		public void run() {
			Canvas canvas;
			ImageItem ring = null;
			try {
				this.gallery.buildImageItemCircle(this.gallery.element);
				if (this.gallery.currentImageItem == null) {
					this.gallery.elementView.setState(ViewState.WORKING);
					return;
				}
				ring = this.gallery.currentImageItem;
				this.gallery.currentImageItem.notifyDecode();
			} catch (Exception e1) {
			}

			do {

				// Stopping recycles every bitmap in the ring this thread built and, unless a newer
				// DrawThread has taken over, clears currentImageItem, which ChangeThread checks for null.
				if (this.stopRequested) {
					try {
						if(ring!=null){
							ring.cleanAndDestroy();
						}
						if(this.gallery.drawThread==null||this.gallery.drawThread==this){
							this.gallery.currentImageItem = null;
						}
					} catch (Exception e) {
				
					}
					break;
				}
				canvas = null;
				try {
					if (this.invalidated) {
						// Cleared before drawing, even if drawing then fails, so a failed frame is not
						// retried until the next invalidation.
						this.invalidated = false;
						Canvas c=null;
						try {
							synchronized (this.gallery.holder) {
								canvas = this.gallery.holder.lockCanvas();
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
					}
					// One animation frame is drawn per pass, about every 20 ms, until next()
					// returns false.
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

	/**
	 * One slide: source path, slot in the cycle (startTime and length in ms, 5000 by default),
	 * transition name, position in the data list and a lazily decoded bitmap.
	 */
	static class ImageItem {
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
		/**
		 * The field is reset to null after recycling so decodeBitmap loads the image again when
		 * needed.
		 */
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
		 * Loads the file at the provider's prefix plus url, passing the view's layout width and
		 * height; an item that already has a bitmap is left as is.
		 */
		final void decodeBitmap() {
			try{
				if (this.bitmap == null) {
					String filePath = this.gallery.element.getDataProvider().getFilePrefix()
							+ this.url;
					ViewGroup.LayoutParams lp = this.gallery.getLayoutParams();
					this.bitmap = this.gallery.element.getDataProvider().getBitmap(
							filePath, lp.width,lp.height);
					if (this.gallery.drawThread != null)
						this.gallery.drawThread.notifyDecodeOver(this);
				}
			}catch(Exception e){
			
			}
		}

		/**
		 * Walks from two steps ahead until it reaches this item or a neighbour, recycling each
		 * bitmap it passes; with three or fewer items the loop body never runs, and with four only
		 * the opposite item is cleaned.
		 */
		final void notifyCleanAllButNeighbours() {
			ImageItem temp = this.next.next;
			while (temp != this && temp != this.next && temp != this.previous) {
				temp.cleanBitmap();
				temp = temp.next;
			}
		}

		/**
		 * Walks the ring once from this item, recycling each bitmap and unlinking each item, so
		 * the ring cannot be traversed afterwards.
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
		 * The new DecodeThread reads currentImageItem only when it runs, so it works around
		 * whatever item is current then.
		 */
		public void notifyDecode() {
			if (this.gallery.task != null) {
				this.gallery.task.requestStop();
			}
			this.gallery.task = new DecodeThread(this.gallery);
			this.gallery.task.start();
		}
	}

	static class SurfaceHolderCallback implements SurfaceHolder.Callback {

		final NavigateGalleryView gallery;

		SurfaceHolderCallback(NavigateGalleryView gallery) {
			this.gallery=gallery;
		}

		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {

		}

		/**
		 * Starts the threads that start() prepared while no surface existed; exceptions such as a
		 * null thread are swallowed.
		 */
		public void surfaceCreated(SurfaceHolder holder) {
			this.gallery.surfaceOk=true;
			if(this.gallery.startWhenSurfaceOk){
				try{
					this.gallery.changeThread.start();
					this.gallery.drawThread.start();
				}catch(Exception e){
				
				}
			}
		}

		/**
		 * Stops and drops both threads and clears the deferred start, so playback resumes only
		 * after another start() call.
		 */
		public void surfaceDestroyed(SurfaceHolder holder) {
			this.gallery.surfaceOk=false;
			this.gallery.startWhenSurfaceOk=false;
			if (this.gallery.changeThread != null) {
				try{
					this.gallery.changeThread.requestStop();
					this.gallery.changeThread=null;
				}catch(Exception e){
				
				}
			}
			if (this.gallery.drawThread != null) {
				try{
					this.gallery.drawThread.requestStop();
					this.gallery.drawThread=null;
				}catch(Exception e){
				
				}
			}
		}
	}

}
