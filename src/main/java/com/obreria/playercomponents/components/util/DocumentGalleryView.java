/*
 * Shows a looping, vertically scrolling gallery of page images on a SurfaceView, read from one
 * ".convert" directory per data item. start() creates a ChangeThread that advances pages on a
 * timer through transition animations, and a DrawThread that builds the ring of ImageItem nodes
 * and repaints about every 20 ms; both start only once the surface exists. Touch drags shift the
 * DrawThread offset through GestureListener, and release snaps to a page. Each page change starts
 * a DecodeThread that loads the current page and its two neighbours and recycles other bitmaps;
 * currentImageItem is shared by all these threads without a common lock.
 */
package com.obreria.playercomponents.components.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.obreria.models.programdata.ItemData;
import com.obreria.playercomponents.core.Element;
import com.obreria.playercomponents.core.ViewState;
import com.obreria.playercomponents.implement.BaseElementView;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DocumentGalleryView extends SurfaceView {

	/**
	 * 图片切换的回调接口
	 * 
	 */
	public interface IChangeCallback {

		/**
		 * 图片切换时，用回调函数index返回
		 * 
		 */
		public void change(int index);

	}

	Element element;
	BaseElementView elementView;
	IChangeCallback changeCallback;
	ChangeThread changeThread;

	DrawThread drawThread;

	SurfaceHolder holder;
	/**
	 * start() sets startWhenSurfaceOk when the surface is not ready yet, and surfaceCreated then
	 * starts the waiting threads.
	 */
	boolean surfaceOk = false;
	boolean startWhenSurfaceOk = false;

	/**
	 * Read by both worker threads through inTouching(); start() resets it to the epoch so timed
	 * changes are not held back by an old touch.
	 */
	private volatile Date lastTouchTime = new Date(0); // 上次触屏时间
	private GestureDetector gesture;
	/**
	 * The node on screen; DrawThread reassigns it while ChangeThread and DecodeThread read it.
	 */
	ImageItem currentImageItem = null;

	/**
	 * The latest decode job; notifyDecode interrupts it before starting a new one, so only the
	 * newest page's neighbours finish loading.
	 */
	DecodeThread task;

	public DocumentGalleryView(Context context) {
		super(context);
		holder = getHolder();
		holder.addCallback(new SurfaceHolderCallback(this));
		gesture = new GestureDetector(context, new GestureListener(this));
	}

	/**
	 * 创建一个循环链表
	 */
	final ImageItem buildImageItemCircle(Element element) {
		// The header is a dummy node; the result is header.next, which stays null when no item has
		// any matching file.
		ImageItem header = new ImageItem(this);
		ImageItem current = header;

		List<ItemData> items = element.getData().getItems();
		for (int i = 0; i < items.size(); i++) {

			ItemData itemData = items.get(i);

			// Directory of the converted pages: provider prefix + the item's "src" + ".convert".
			String dir = element.getDataProvider().getFilePrefix()
					+ itemData.get("src") + ".convert";
			String[] filenames = new File(dir).list(new FilenameFilter() {

				@Override
				public boolean accept(File dir, String filename) {
					// Accepts names of digits followed by an image extension, in any case, so
					// "3.PNG" matches and "page3.png" does not.
					String regex = "[0-9]*\\.(png|jpe?g|bmp|gif)";
					Pattern pattern = Pattern.compile(regex,
							Pattern.CASE_INSENSITIVE);
					Matcher matcher = pattern.matcher(filename);
					return matcher.matches();
				}
			});
			if (filenames != null) {
				// Names sort by the length of their numeric part first, so "2.png" comes before "10.png".
				Arrays.sort(filenames, new Comparator<String>() {
					@Override
					public int compare(String a, String b) {
						int d = a.indexOf('.') - b.indexOf('.');
						// Equal-length numeric parts fall back to plain string order, for example
						// "12.png" after "10.png".
						return d != 0 ? d : a.compareTo(b);
					}
				});
				for (int j = 0; j < filenames.length; j++) {
					String filename = filenames[j];
					ImageItem imageItem = new ImageItem(this);
					// All pages from one data item share that item's position, which ChangeThread
					// uses to fire the callback only when crossing into another item.
					imageItem.index = i;
					imageItem.url = dir + "/" + filename;
					// "interval" is in seconds: "2.5" gives 2500 ms; an unparsable value keeps the
					// 5000 ms default.
					String length = itemData.get("interval");
					if (length != null && !TextUtils.isEmpty(length)) {
						try {
							imageItem.length = (int) (Double
									.parseDouble(length) * 1000);
						} catch (Exception ex) {
						}
					}
					imageItem.animation = itemData.get("animation");
					current.next = imageItem;
					imageItem.previous = current;
					current = imageItem;
				}
			}
			// The ring is closed once, after the last item, linking the last page back to the
			// first; a single page becomes its own next and previous.
			if (i == items.size() - 1 && current != header) {
				// 构成循环链表
				current.next = header.next;
				header.next.previous = current;
			}
		}
		return header.next;
	}

	/**
	 * 30秒内有触摸事件
	 */
	final boolean inTouching() {
		// Within 30 s of a touch, ChangeThread skips timed changes and DrawThread drops any
		// running animation.
		return new Date().getTime() - lastTouchTime.getTime() < 30000;
	}

	/**
	 * 绘制当前图片
	 * 
	 * @param canvas
	 */
	public void doScreenPrt(Canvas canvas) {

		// Draws unscaled at the top-left corner, and draws nothing while the bitmap is still
		// undecoded.
		if (currentImageItem.bitmap != null) {

			Bitmap bitmap = currentImageItem.bitmap;
			canvas.drawBitmap(bitmap, 0, 0, new Paint());
		}
	}

	/**
	 * 监听触屏事件
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The touch time is stored before the gesture is handled, so dragging holds off automatic
		// changes.
		lastTouchTime = new Date();
		boolean handled = gesture.onTouchEvent(event);
		// Local copy, because stop() or surfaceDestroyed may null the field from another thread;
		// ACTION_UP makes the draw thread snap to a page.
		DrawThread thread = drawThread;
		if (event.getAction() == MotionEvent.ACTION_UP && thread != null) {
			thread.onUp();
		}
		return handled;
	}

	/** 暂停自动切换 */
	public void pause() {
		// Only flags the thread; while paused, ChangeThread keeps resetting its timer, so a full
		// page length passes after unpausing.
		if (changeThread != null) {
			changeThread.setPaused(true);
		}
	}

	/** 设置回调，当图片切换时调用 */
	public void setChangeCallback(IChangeCallback changeCallback) {
		this.changeCallback = changeCallback;
	}

	public void setElement(Element element) {
		this.element = element;
	}

	public void setElementView(BaseElementView elementView) {
		this.elementView = elementView;
	}

	// 滚动开始
	public void start() {

		lastTouchTime = new Date(0); // 上次触屏时间

		// Any running threads are stopped first, so a restart never leaves two pairs drawing to
		// the surface.
		if (changeThread != null) {
			changeThread.requestStop();
			changeThread = null;
		}
		if (drawThread != null) {
			drawThread.requestStop();
			drawThread = null;
		}

		changeThread = new ChangeThread(this);
		drawThread = new DrawThread(this);
		// If the surface is not created yet, surfaceCreated starts these same thread objects
		// later.
		if (surfaceOk) {
			changeThread.start();
			drawThread.start();
		} else {
			startWhenSurfaceOk = true;
		}
	}

	/**
	 * 停止切换线程和绘制线程
	 */
	public void stop() {
		if (changeThread != null) {
			changeThread.requestStop();
			changeThread = null;
		}

		if (drawThread != null) {
			drawThread.requestStop();
			drawThread = null;
		}
	}

	/**
	 * 每隔N秒切换图片
	 * 
	 */
	static class ChangeThread extends Thread {

		final DocumentGalleryView gallery;
		private volatile boolean stopRequested = false;
		private volatile boolean paused = false;
		private volatile Date lastChangeTime = new Date(); // 上次切换时间

		public ChangeThread(DocumentGalleryView gallery) {
			super("DocumentGalleryView.ChangeThread");
			this.gallery = gallery;
			lastChangeTime = new Date();
		}

		public synchronized void requestStop() {
			stopRequested = true;
			interrupt();
		}

		/** 按当前图片的时长切换图片 */
		@Override
		public void run() {

			// Checks once per second, so a 2500 ms page changes at the third check, about 3 s
			// after the last change.
			while (!stopRequested) {
				try {

					if (gallery.currentImageItem != null) {
						if (paused) {
							// 暂停时，重置切换计时
							lastChangeTime = new Date();
						} else if (!gallery.inTouching()
								&& new Date().getTime() - lastChangeTime.getTime() >= gallery.currentImageItem.length) {

							// The timer restarts as soon as the animation is set up; DrawThread
							// moves currentImageItem to the next node only when the animation
							// finishes.
							lastChangeTime = new Date();
							// The page and animation sizes come from the layout params, not from
							// the measured view size.
							ViewGroup.LayoutParams params = gallery.getLayoutParams();

							// 重置滑动偏移，开始切换动画
							gallery.drawThread.offset = 0;
							// Builds the transition named by the current page from its bitmap to
							// the next page's bitmap.
							gallery.drawThread.setAnimation(Animations.getAnimation(
											gallery.currentImageItem.animation,
											params.width, params.height,
											gallery.currentImageItem.bitmap,
											gallery.currentImageItem.next.bitmap,
											20));
							if (gallery.changeCallback != null) {
								// Pages of the same data item share an index, so the callback
								// fires only when the change crosses to another item.
								if (gallery.currentImageItem.next.index != gallery.currentImageItem.index) {
									gallery.changeCallback
											.change(gallery.currentImageItem.next.index);
								}
							}
						}
					}

					// requestStop interrupts this sleep; the exception is swallowed and the loop
					// condition then ends the thread.
					ChangeThread.sleep(1000);
				} catch (Exception ex) {
				}
			}
		}

		public synchronized void setPaused(boolean paused) {
			this.paused = paused;
		}

	}

	/**
	 * 异步解码位图图片
	 * 
	 * 
	 */
	static class DecodeThread extends Thread {

		final DocumentGalleryView gallery;

		public DecodeThread(DocumentGalleryView gallery) {
			super("DocumentGalleryView.DecodeThread");
			this.gallery = gallery;
		}

		public void requestStop() {
			this.interrupt();
		}

		public void run() {
			// Decoding runs at minimum priority so it does not hold back the draw thread.
			Thread.currentThread().setPriority(Thread.MIN_PRIORITY);

			try {

				// Current page first, then previous and next; the interrupt checks between decodes
				// let a newer DecodeThread cancel this one.
				gallery.currentImageItem.decodeBitmap();
				if (Thread.interrupted()) {
					return;
				}
				gallery.currentImageItem.previous.decodeBitmap();
				if (Thread.interrupted()) {
					return;
				}
				gallery.currentImageItem.next.decodeBitmap();
				if (Thread.interrupted()) {
					return;
				}
				/** 清理除了左右邻居的位图 */
				gallery.currentImageItem.notifyCleanAllButNeighbours();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 画图线程
	 * 
	 */
	static class DrawThread extends Thread {

		final DocumentGalleryView gallery;

		private volatile boolean stopRequested = false;

		/**
		 * Vertical shift of the current page in pixels: positive shows the previous page above it,
		 * negative shows the next page below it.
		 */
		int offset = 0;
		/**
		 * Queue of absolute target offsets; run() takes one entry per 20 ms loop.
		 */
		private List<Integer> offsetList = new ArrayList<Integer>();

		private Animations.IAnimation animation;

		private boolean invalidated = true;

		public DrawThread(DocumentGalleryView gallery) {
			super("DocumentGalleryView.DrawThread");
			this.gallery = gallery;
		}

		/** 画当前帧、前一帧、下一帧 */
		private void doDraw(Canvas canvas) {
			if (canvas != null) {
				// Local copy so all three rectangles use the same offset even if a touch changes
				// it mid-draw; with height 800 and offset 200, current covers 200..1000 and
				// previous covers -600..200.
				int offset = this.offset;
				Paint paint = new Paint();
				canvas.drawColor(Color.BLACK);
				ViewGroup.LayoutParams params = gallery.getLayoutParams();
				if (gallery.currentImageItem.bitmap != null) {
					Bitmap bitmap = gallery.currentImageItem.bitmap;
					// 显示当前帧
					canvas.drawBitmap(bitmap, new Rect(0, 0, params.width,
							params.height), new Rect(0, offset, params.width,
							params.height + offset), paint);
				}

				// 显示前一帧
				if (offset > 0) {
					if (gallery.currentImageItem.previous.bitmap != null) {
						Bitmap bitmap = gallery.currentImageItem.previous.bitmap;
						canvas.drawBitmap(bitmap, new Rect(0, 0, params.width,
								params.height), new Rect(0, offset - params.height,
								params.width, offset), paint);
					}
				}

				// 显示下一帧
				if (offset < 0) {
					if (gallery.currentImageItem.next.bitmap != null) {
						Bitmap bitmap = gallery.currentImageItem.next.bitmap;
						canvas.drawBitmap(bitmap, new Rect(0, 0, params.width,
								params.height), new Rect(0, params.height + offset,
								params.width, offset + params.height * 2), paint);
					}
				}

			}
		}

		/** 滚动到当前帧 */
		public synchronized void current() {
			increaseOffsetTo(0);
		}

		/**
		 * 在现有偏移值上增加N像素
		 * 
		 * @param offset 正数为向下偏移，负数为向上偏移
		 */
		public synchronized void increaseOffset(double offset) {
			if (0 == offset)
				return;
			// The double is added to an int field, so fractional pixels are truncated.
			this.offset += offset;
			boolean needDecode = false;
			int height = gallery.getLayoutParams().height;
			// 向上滑动
			if (this.offset <= -height) {
				gallery.currentImageItem = gallery.currentImageItem.next;
				needDecode = true;
			}
			// 向下滑动
			if (this.offset >= height) {
				gallery.currentImageItem = gallery.currentImageItem.previous;
				needDecode = true;
			}

			this.offset %= height;
			if (needDecode) {
				// The new current page needs its neighbours decoded and far pages recycled.
				gallery.currentImageItem.notifyDecode();
			}
			invalidated = true;
		}

		/**
		 * 设置成指定偏移像素值
		 */
		public void increaseOffsetTo(int offset) {
			// Splits the move into 12 steps: from 0 to -800 the queue holds -66, -133 ... -733,
			// then exactly -800, about 240 ms of frames; reaching -800 moves to the next node with
			// offset 0.
			double add = (offset - this.offset) / 12.0d;
			offsetList.clear();
			for (int i = 1; i < 12; i++) {
				offsetList.add((int) (this.offset + i * add));
			}
			offsetList.add(offset);
		}

		/** 滚动到下一帧 */
		public synchronized void next() {
			increaseOffsetTo(-gallery.getLayoutParams().height);
		}

		public void notifyDecodeOver() {
			// Called from DecodeThread after a bitmap loads, so the next loop repaints and the
			// element view is marked as working.
			invalidated = true;
			gallery.elementView.setState(ViewState.WORKING);
		}

		/** 滑动松开时，偏移距离超过中线， 则自动滑到下一页或上一页 */
		public void onUp() {

			// The threshold is half the layout width: with width 600, an offset of 350 snaps to
			// previous and 100 snaps back to the current page.
			if (offset > gallery.getLayoutParams().width / 2) {
				previous();
			} else if (offset < -gallery.getLayoutParams().width / 2) {
				next();
			} else {
				current();
			}
		}

		/** 滚动到上一帧 */
		public synchronized void previous() {
			increaseOffsetTo(gallery.getLayoutParams().height);
		}

		public synchronized void requestStop() {
			this.stopRequested = true;
			interrupt();
		}

		/**
		 * 构建图片循环链表，然后循环绘制画面、切换动画和滑动偏移
		 */
		@Override
		public void run() {
			// Holds the ring this thread built, so stopping destroys only that ring.
			ImageItem ring = null;
			try {
				ring = gallery.buildImageItemCircle(gallery.element);
				gallery.currentImageItem = ring;

				// With no images the element is marked working and the thread ends at once,
				// without the stop branch.
				if (gallery.currentImageItem == null) {
					gallery.elementView.setState(ViewState.WORKING);
					return;
				}
				gallery.currentImageItem.notifyDecode();

				if (gallery.changeCallback != null) {
					gallery.changeCallback.change(gallery.currentImageItem.index);
				}
			} catch (Exception ex) {
			}
			while (true) {
				if (!stopRequested) {
					// A touch cancels the automatic transition; the drag offset then drives
					// drawing.
					if (gallery.inTouching()) {
						setAnimation(null);
					}
					/** 画面需要重绘 */
					if (invalidated) {
						invalidated = false;

						SurfaceHolder holder = gallery.holder;
						Canvas canvas = null;
						try {
							// The holder lock keeps canvas locking and drawing in one block.
							synchronized (holder) {
								canvas = holder.lockCanvas();
								// 画前一帧、当前帧、下一帧
								doDraw(canvas);
							}
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							if (canvas != null) {
								// 提交画布
								holder.unlockCanvasAndPost(canvas);
							}
						}
					}

					// While an animation exists it is drawn every loop, over the static frame.
					if (animation != null) {
						SurfaceHolder holder = gallery.holder;
						Canvas canvas = null;
						try {
							synchronized (holder) {
								canvas = holder.lockCanvas();
								animation.draw(canvas);
							}
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							if (canvas != null) {
								holder.unlockCanvasAndPost(canvas);
							}
						}
						try {
							// When the animation reports no further frame, the gallery moves to
							// the next node and decodes around it.
							if (animation.next() == false) {
								setAnimation(null);
								gallery.currentImageItem = gallery.currentImageItem.next;
								gallery.currentImageItem.notifyDecode();
							}
						} catch (Exception ex) {
						}
					}
					try {
						synchronized (this) {
							// The queued absolute offset becomes a delta from the current offset,
							// so increaseOffset can still cross into a neighbour node.
							if (offsetList.size() > 0) {
								int offset = offsetList.get(0);
								offsetList.remove(0);
								offset -= this.offset;
								if (offset != 0) {
									increaseOffset(offset);
									invalidated = true;
								}
							}
						}
					} catch (Exception ex) {
					}

					try {
						Thread.sleep(20);
					} catch (InterruptedException e) {
						// 被中断后继续循环，由 stopRequested 决定是否退出
					}
				} else {
					// On stop, every bitmap in this thread's ring is recycled and the links are cut.
					if (ring != null) {
						try {
							ring.cleanAndDestroy();
							// After cleanAndDestroy every node of this ring has a null next, so
							// currentImageItem is cleared only when it belongs to this ring and
							// not to one built by a newer DrawThread.
							if (gallery.currentImageItem != null && gallery.currentImageItem.next == null) {
								gallery.currentImageItem = null;
							}
						} catch (Exception ex) {
						}
					}
					break;
				}
			}
		}

		/** 设置切换动画 */
		public void setAnimation(Animations.IAnimation animation) {
			this.animation = animation;
		}
	}

	/** 触屏事件 */
	static class GestureListener implements GestureDetector.OnGestureListener {

		final DocumentGalleryView gallery;

		GestureListener(DocumentGalleryView gallery) {
			this.gallery = gallery;
		}

		/** 按下时返回true，以便接收后续手势 */
		@Override
		public boolean onDown(MotionEvent e) {
			// Returning true on down lets the detector go on to deliver onScroll.
			return true;
		}

		/** 快速滑动后的事件 */
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {
		}

		/**
		 * 拖动时，调整图片相对画布偏移
		 */
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
				float distanceY) {
			try {
				// distanceY is the last y minus the new y, so dragging down 10 px gives -10 and
				// adds +10 to the offset, revealing the previous page.
				gallery.drawThread.increaseOffset(-distanceY);
			} catch (Exception ex) {
			}
			return true;
		}

		/** 显示按压 */
		@Override
		public void onShowPress(MotionEvent e) {

		}

		// 单击事件
		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}
	}

	/**
	 * 保存图片切换链表节点信息
	 */
	static class ImageItem {

		final DocumentGalleryView gallery;

		public ImageItem(DocumentGalleryView gallery) {
			this.gallery = gallery;
			// Default page time is 5000 ms until an "interval" value overrides it.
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
		/**
		 * Transition name passed to Animations.getAnimation when leaving this page.
		 */
		public String animation;

		public int index;

		/**
		 * Recycles and drops the bitmap; the next decodeBitmap loads it again.
		 */
		private void cleanBitmap() {
			if (bitmap != null) {
				try {
					bitmap.recycle();
					bitmap = null;
				} catch (Exception ex) {
				}
			}
		}
	
		/**
		 * Decodes only when no bitmap is held, sized to the layout params by the data provider,
		 * then asks the draw thread to repaint.
		 */
		final void decodeBitmap(){
		
			try{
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
			// Starts two nodes ahead and stops at this, next or previous; in a five-page ring A..E
			// seen from C it cleans E and A; with three pages or fewer nothing is cleaned.
			ImageItem temp = next.next;
			while (temp != this && temp != next && temp != previous) {
				temp.cleanBitmap();
				temp = temp.next;
			}
		}
	
	

		public void cleanAndDestroy() {
			Log.d(this.getClass().getName(), "cleanAndDestroy");
			cleanBitmap();
			// Walks once round the closed ring, cutting each node's links after reading its next;
			// this node's own links are cleared last so the walk can stop at it.
			ImageItem temp = next;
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
			// Interrupts the pending decode so only the newest position is decoded.
			if (gallery.task != null) {
				gallery.task.requestStop();
			}

			gallery.task = new DecodeThread(gallery);
			gallery.task.start();
		}
	}

	static class SurfaceHolderCallback implements SurfaceHolder.Callback {
		final DocumentGalleryView gallery;

		SurfaceHolderCallback(DocumentGalleryView gallery) {
			this.gallery = gallery;
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {
		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			// Starts the threads that start() created before the surface existed; any exception
			// from starting is swallowed.
			gallery.surfaceOk = true;
			if (gallery.startWhenSurfaceOk) {

				try {
					gallery.changeThread.start();
					gallery.drawThread.start();
				} catch (Exception ex) {
				}
			}
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			// The surface is gone, so both threads are stopped and dropped; start() has to be
			// called again to resume.
			gallery.surfaceOk = false;
			gallery.startWhenSurfaceOk = false;

			if (gallery.changeThread != null) {
				try {
					gallery.changeThread.requestStop();
					gallery.changeThread = null;
				} catch (Exception ex) {
				}
			}

			if (gallery.drawThread != null) {
				try {
					gallery.drawThread.requestStop();
					gallery.drawThread = null;
				} catch (Exception ex) {
				}
			}
		}
	}

}
