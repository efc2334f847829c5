/*
 * Shows one image at a time on a SurfaceView, taken from a circular doubly linked ring of
 * ImageItem nodes built from the element's items, each with a src path and an animation name. set
 * builds the ring and starts a DecodeThread, which decodes the current image and its two
 * neighbours and then recycles the other bitmaps. start launches a DrawThread that repaints on
 * demand and plays transition frames about every 20 ms. play moves currentImageItem around the
 * ring, and the UI, decode and draw threads all share it; set must come before play, and play
 * calls into the draw thread that start creates.
 */
package com.obreria.playercomponents.components.ad;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.obreria.models.programdata.ElementData;
import com.obreria.models.programdata.ItemData;
import com.obreria.playercomponents.components.util.Animations;
import com.obreria.playercomponents.components.util.Animations.IAnimation;
import com.obreria.playercomponents.core.IDataProvider;

import java.util.ArrayList;
import java.util.List;

class ImageQueueView extends SurfaceView
{
	IDataProvider provider;
	/**
	 * Set and cleared by the holder callback; while it is false the draw thread skips static
	 * repaints and animation frames.
	 */
	boolean surfaceOk = false;
	DecodeThread task;
	/**
	 * Written by set and play on the calling thread and read by the draw and decode threads, hence
	 * volatile; null until set builds a non-empty ring, and again after the draw thread destroys
	 * the ring on stop.
	 */
	volatile ImageItem currentImageItem = null;
	DrawThread drawThread;
	private List<ImageItem> imageItemList = new ArrayList<ImageItem>();
	private ElementData data;
	SurfaceHolder holder = this.getHolder();
	
	public ImageQueueView(Context context)
	{
		super(context);
		
		holder.addCallback(new SurfaceHolderCallback(this));
	}
	
	/**
	 * Links the items behind a sentinel head that never joins the ring: for items A, B, C the
	 * chain head→A→B→C is closed by C.next = A and A.previous = C, and a single item points at
	 * itself both ways. With no items head.next stays null, so currentImageItem becomes null.
	 */
	private void buildImageItemCircle(ElementData data)
	{
		ImageItem head = new ImageItem(this);
		ImageItem p = head;
		List<ItemData> items = data.getItems();
		for(int i=0;i<items.size();i++)
		{
			ItemData item = items.get(i);
			ImageItem current = new ImageItem(this);
			this.imageItemList.add(current);
			
			current.url = item.get("src");
			current.animation = item.get("animation");
			
			p.next = current;
			current.previous = p;
			
			// Closing the ring overwrites the first item's previous link, which still pointed at
			// the sentinel.
			if(i == items.size()-1)
			{
				current.next = head.next;
				head.next.previous = current;
			}
			p = current;
		}
		
		// The new ring is published before the old one is torn down, so threads reading
		// currentImageItem afterwards see the new ring rather than a node being unlinked.
		ImageItem oldCurrent = currentImageItem;
		
		currentImageItem = head.next;
		
		if(oldCurrent != null)
			oldCurrent.cleanAndDestroy();
	}
	
	class SurfaceHolderCallback implements SurfaceHolder.Callback
	{
		private final ImageQueueView view;
		
		SurfaceHolderCallback(ImageQueueView view)
		{
			this.view = view;
		}
		
		@Override public void surfaceChanged(SurfaceHolder holder, int format,int width, int height) {}

		@Override
		public void surfaceCreated(SurfaceHolder holder)
		{
			view.surfaceOk = true;
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder)
		{
			view.surfaceOk = false;
		}
	}
	
	/*
	 * 处理截屏需求
	 */
	public void doScreenPrt(Canvas canvas)
	{
		if(currentImageItem.bitmap != null)
			canvas.drawBitmap(currentImageItem.bitmap, 0, 0, new Paint());
	}
	
	/**
	 * 根据路径播放和重绘，无须刻意构建currentImageItem防止抖动
	 * @param url
	 */
	public void play(String url)
	{
		if(currentImageItem==null)
			return;

		// Walks forward from the current item until the url matches or the walk returns to the
		// start; with ring A, B, C at A, playing C's url visits A and B and stops at C, while an
		// unknown url leaves dest null.
		ImageItem dest = currentImageItem;
		do
		{
			if(dest.url.equals(url))
				break;
			
			dest = dest.next;
			if(dest == currentImageItem)
			{
				dest = null;
				break;
			}
		}while(true);

		// An unknown url changes nothing, and the current item's url only forces a repaint, so it
		// restarts neither decoding nor an animation.
		if(dest == null || dest == currentImageItem)
		{
			if(dest != null)
				drawThread.notifyInvalidated();
			return;
		}
		
		ImageItem oldCurrent = currentImageItem;
		currentImageItem = dest;
		
		// A transition is set only when both bitmaps are decoded, using the outgoing item's
		// animation name and the layout size; otherwise the new image just appears once it is
		// drawn.
		if(currentImageItem.bitmap != null && oldCurrent.bitmap !=null)
		{
			ViewGroup.LayoutParams params = this.getLayoutParams();
			drawThread.setAnimation(Animations.getAnimation(oldCurrent.animation, params.width, params.height, oldCurrent.bitmap, currentImageItem.bitmap, 20));
		}
		
		currentImageItem.notifyDecode();
		drawThread.notifyInvalidated();
	}
	
	/**
	 * 设置数据
	 * @param data
	 */
	public void set(ElementData data, IDataProvider provider)
	{
		this.data = data;
		this.provider = provider;

		try{
			buildImageItemCircle(data);
			if(currentImageItem != null)
				currentImageItem.notifyDecode();
			
		}catch(Exception e){}
	}
	
	public void start()
	{
		// Only one draw thread is referenced at a time; the old one is asked to stop, and start
		// does not wait for it to end.
		if(this.drawThread != null)
		{
			drawThread.requestStop();
			drawThread = null;
		}
		
		drawThread = new DrawThread(this);
		drawThread.start();
	}
	
	public void stop()
	{
		if(this.drawThread != null)
		{
			drawThread.requestStop();
			drawThread = null;
		}
	}
	
	/**
	 * 解析图片显示线程以及做内存清理
	 *
	 */
	class DrawThread extends Thread
	{
		final ImageQueueView view;
		private volatile boolean stopRequested = false;
		private IAnimation animation;
		/**
		 * Starts true so the first pass paints the current bitmap; notifyInvalidated and
		 * notifyDecodeOver set it again from other threads.
		 */
		private boolean invalidated = true;
		
		public DrawThread(ImageQueueView view)
		{
			super("ImageQueueView.DrawThread");
			
			this.view = view;
		}
		
		/**
		 * Paints black, then copies the bitmap's top-left region of layout width by height,
		 * unscaled, so the layout params must hold pixel sizes; nothing is drawn until the current
		 * bitmap is decoded.
		 */
		private void doDraw(Canvas canvas)
		{
			if(canvas == null || view.currentImageItem == null ||
					view.currentImageItem.bitmap == null)
				return;
			
			Paint p = new Paint();
			canvas.drawColor(Color.BLACK);
			ViewGroup.LayoutParams params = view.getLayoutParams();
			canvas.drawBitmap(view.currentImageItem.bitmap, 
					new Rect(0,0,params.width,params.height), 
					new Rect(0,0,params.width,params.height),p);
		}
		
		/**
		 * Called on the decode thread: a finished decode of the current item cancels any running
		 * transition and requests a repaint, while decodes of the neighbours are ignored here.
		 */
		public void notifyDecodeOver(ImageItem item)
		{
			if(item == view.currentImageItem)
			{
				setAnimation(null);
				invalidated = true;
			}
		}
		
		public void notifyInvalidated()
		{
			invalidated = true;
		}
		
		public synchronized void requestStop()
		{
			stopRequested = true;
			interrupt();
		}
		
		@Override
		public void run()
		{
			while(!stopRequested)
			{
				if(invalidated && view.surfaceOk)
				{
					// The flag is cleared before drawing, so an invalidation arriving during this
					// pass triggers another pass on the next loop.
					invalidated = false;
					Canvas canvas = null;
					try
					{
						synchronized (view.holder)
						{
							canvas = view.holder.lockCanvas();
							doDraw(canvas);
						}
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
					finally
					{
						if(canvas != null)
							view.holder.unlockCanvasAndPost(canvas);
					}
				}
				
				// Draw all animation states
				if(this.animation != null)
				{
					Canvas canvas = null;
					try
					{
						synchronized (view.holder)
						{
							canvas = view.holder.lockCanvas();
							if(canvas != null && view.surfaceOk)
							{
								// 动画顶替原始画面
								this.animation.draw(canvas);
							}
						}
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
					finally
					{
						if(canvas != null)
							view.holder.unlockCanvasAndPost(canvas);
					}
					
					try
					{
						// After each drawn frame the animation advances; it is dropped when next
						// returns false, while an exception from next is ignored and leaves it in
						// place.
						if(!animation.next())
							setAnimation(null);
					}catch(Exception e){}
				}
				
				// delay next loop
				try{
					// requestStop's interrupt ends this sleep early, so the stop flag is seen on
					// the next check.
					Thread.sleep(20);
				}catch(InterruptedException e){}
			}
			
			// Stopping destroys the whole ring and clears currentImageItem, unless a newer draw
			// thread has already been started. After that, play returns early until set is called again.
			if(view.drawThread == null && view.currentImageItem != null)
			{
				try{
					view.currentImageItem.cleanAndDestroy();
					view.currentImageItem = null;
				}catch(Exception e){}
			}
		}
		
		public synchronized void setAnimation(IAnimation animation)
		{
			this.animation = animation;
		}
	}
	
	/**
	 *  后台解码线程
	 */
	class DecodeThread extends Thread
	{
		final ImageQueueView view;
		
		DecodeThread(ImageQueueView view)
		{
			this.view = view;
		}
	
		public void requestStop()
		{
			this.interrupt();
		}
		
		@Override
		public void run()
		{
			// Each step reads currentImageItem afresh and checks the interrupt flag, so a newer
			// notifyDecode cancels this one between images.
			Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
			
			try{
				view.currentImageItem.decodeBitmap();
				if(!Thread.interrupted())
				{
					view.currentImageItem.next.decodeBitmap();
					if(!Thread.interrupted())
					{
						view.currentImageItem.previous.decodeBitmap();
						if(!Thread.interrupted())
							view.currentImageItem.notifyCleanAllButNeighbours();
					}
				}
				
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	
	class ImageItem
	{
		final ImageQueueView view;
		public String url;
		public Bitmap bitmap;
		public String animation;
		public ImageItem next;
		public ImageItem previous;
		
		ImageItem(ImageQueueView view)
		{
			this.view = view;
		}
		
		private void cleanBitmap()
		{
			if(this.bitmap != null)
			{
				try{
					this.bitmap.recycle();
					this.bitmap = null;
				}catch(Exception e)
				{
					
				}
			}
		}
		
		final void decodeBitmap()
		{
			try{		
				// Loads only a missing bitmap, from the provider's file prefix plus url at the
				// layout size; if loading throws, the bitmap stays null and a later decode pass
				// retries it.
				if(this.bitmap == null)
				{
					String path = view.provider.getFilePrefix() + this.url;
					ViewGroup.LayoutParams params = view.getLayoutParams();
					
					this.bitmap=view.provider.getBitmap(path, 
							params.width, 
							params.height);
					
					if(view.drawThread != null)
						view.drawThread.notifyDecodeOver(this);
				}
			}catch(Exception e){}
		}
		
		final void notifyCleanAllButNeighbours()
		{
			// Recycles every bitmap except this item's and its two neighbours', walking from
			// next.next until previous: in ring A–E from A it clears C and D, and with three or
			// fewer items it clears nothing.
			ImageItem t = this.next.next;
			while(t != this)
			{
				if(t==this || t==this.next || t==previous)
					break;
				else
					t.cleanBitmap();
				
				t = t.next;
			}
		}
		
		public void cleanAndDestroy()
		{
			Log.d(this.getClass().getName(), "cleanAndDestroy");
			
			cleanBitmap();
			// Works from any node: it recycles its own bitmap, then walks the ring, saving each
			// next link before unlinking the node, until the walk returns to this item, which is
			// unlinked last.
			ImageItem t = this.next;
			while(t != this)
			{
				t.cleanBitmap();
				ImageItem tp = t.next;
				t.next = null;
				t.previous = null;
				t = tp;
			}
			
			this.previous = null;
			this.next = null;
		}
		
		public void notifyDecode()
		{
			// Interrupts the previous decode thread instead of waiting for it, then starts a fresh
			// one, so view.task refers to the newest.
			if(this.view.task != null)
				this.view.task.requestStop();

			view.task = new DecodeThread(view);
			view.task.start();
		}
	}
}
