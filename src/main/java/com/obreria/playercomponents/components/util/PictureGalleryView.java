/*
 * Shows a looping gallery of pictures taken from the element's item data, one at a time, with
 * automatic rotation, swipes, flings and index selection. The items are linked into a circular
 * doubly linked ring of ImageItem nodes, and currentImageItem is the cursor that the change
 * thread, the draw thread, the touch handlers and playIndex all move. The change thread advances
 * the cursor by each item's duration, or by wall-clock position in synchronized mode. The draw
 * thread renders transitions or the dragged offset about every 20 ms, and each cursor move starts
 * a fresh decode thread that loads the current picture and its two neighbours. Threads run only
 * while the surface exists: start() defers them until surfaceCreated, and surfaceDestroyed stops
 * them.
 */
package com.obreria.playercomponents.components.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.obreria.constant.TransitType;
import com.obreria.models.programdata.ItemData;
import com.obreria.playercomponents.core.Element;
import com.obreria.playercomponents.core.ViewState;
import com.obreria.playercomponents.implement.BaseElementView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PictureGalleryView extends SurfaceView {
	
	// Attributes of the parent view.
	Element element;
	BaseElementView elementView;

	boolean surfaceOk = false;		// Flag of surface created.
	/**
	 * Set by start() when the surface is not ready yet, so surfaceCreated starts the prepared
	 * threads; cleared again when the surface is destroyed.
	 */
	boolean startWhenSurfaceOk = false;
	
	/**
	 * When true, the change thread picks the item from the wall clock modulo totalTime instead of
	 * counting each item's own length.
	 */
	boolean sync = false;
	
	/**
	 * Sum of all item lengths in milliseconds; each item's startTime is this running total before
	 * it was added.
	 */
	long totalTime = 0;

	/**
	 * While this is less than 30 seconds old, automatic rotation waits and running transitions are
	 * dropped; a value in the future extends that hold.
	 */
	private volatile Date lastTouchTime = new Date(0);
	
	SurfaceHolder holder;
	ChangeThread changeThread; // 小循环线程, 负责定时切换
	DecodeThread decodeThread; // 解码线程, 负责解码当前和相邻
	DrawThread drawThread; // 大循环任务, 负责动画帧更新和绘制
	
	private GestureDetector gesture;
	
	/**
	 * Read and replaced from the UI thread, the change thread and the draw thread without a common
	 * lock; null until the draw thread builds the ring.
	 */
	ImageItem currentImageItem = null;
	
	private int listLength;

	IChangeCallback changeCallback; //切换后回调
	
	/**
	 * Once any apiV1 call is made this stays true, so every later playIndex holds rotation off for
	 * an hour plus the 30 second touch window.
	 */
	private boolean apiV1Mode = false;
	
	/**
	 * Registers the callback that starts and stops the worker threads with the surface, and a
	 * gesture detector fed from onTouchEvent.
	 */
	public PictureGalleryView(Context context) {
		super(context);
		
		holder = getHolder();
		holder.addCallback(new SurfaceHolderCallback(this));
		
		gesture = new GestureDetector(context, new GestureListener(this));
	}

	/**
	 * 生成ImageItem环状链表.
	 * @param data 元素数据
	 * @return 列表头
	 */
	final ImageItem buildImageItemCircle(Element element) {
		// Rebuilt from scratch on each draw thread start. For three items with len "2", "0" and
		// "x", lengths become 2000, 5000 and 5000, startTimes 0, 2000 and 7000, and totalTime
		// 12000. An empty list returns null because the dummy head's next is never set.
		totalTime=0;
		
		// 使用虚拟头用于转化为环状链表
		ImageItem result = new ImageItem(this);
		ImageItem last = result;
		
		List<ItemData> items = element.getData().getItems();
		for (int i = 0; i < items.size(); i++) {
			ItemData item = items.get(i);
			ImageItem current = new ImageItem(this);
			current.index = i;
			current.url = item.get("src");
			current.animation = item.get("animation");
			current.startTime = (int)totalTime;
			last.next = current;
			current.previous = last;
			// Closes the ring from the last item back to the first real item; with a single item
			// it links to itself in both directions.
			if ((i == items.size() - 1)) {
				current.next = result.next;
				result.next.previous = current;
			}
			int duration = 5000;
			try {
				// len is in seconds and is truncated to whole milliseconds; zero, negative or
				// unparsable values fall back to 5 seconds.
				duration = (int) (1000 * Double.parseDouble(item.get("len")));
				if (duration <= 0) {
					duration = 5000;
				}
			} catch (Exception e) {
			}
			current.length = duration;
			totalTime += current.length;
			last = current;
		}
		listLength = items.size();
		return result.next;
	}

	final boolean inTouching() {
		Date now = new Date();
		return ((now.getTime() - lastTouchTime.getTime()) < (30 * 1000));
	}
	
	/**
	 * Select takes the item index as a decimal string; out-of-range or non-numeric data leaves the
	 * display as it is. Replay only switches on API v1 mode.
	 */
	public void apiV1(int func, String data){
		apiV1Mode = true;
		if(TransitType.ApiV1Replay==func){
			//TODO: Show/Hide
		}else if(TransitType.ApiV1Select==func){
			try {
				final int index = Integer.parseInt(data);
				if(index>=0 && index<listLength){
					playIndex(index);
				}else{
					//TODO: 越界处理
				}
			} catch (Exception e) {
				e.printStackTrace();
				//TODO: 非整数处理
			}
		}
	}
	
	/**
	 * Draws the decoded current bitmap unscaled at the canvas origin; nothing is drawn until that
	 * item is decoded.
	 */
	public void doScreenPrt(Canvas canvas){
		if(currentImageItem.bitmap!=null){
			canvas.drawBitmap(currentImageItem.bitmap, 0, 0, new Paint());
		}
	}
	
	/**
	 * 下一页
	 */
	public void next(){
		
		// Recording the touch time holds automatic rotation for 30 seconds so it does not compete
		// with the slide the draw thread now animates.
		lastTouchTime = new Date();
		
		if (drawThread!=null){
			drawThread.next();
		}
	}

	/**
	 * 触屏手势处理
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		lastTouchTime = new Date();
		boolean up = ( (event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP );
		boolean handled = gesture.onTouchEvent(event);
		// An up the detector did not consume, such as the end of a slow drag, lets the draw thread
		// either finish the slide or spring back.
		if((up) && !handled){
			try{
				drawThread.onUp();
			}catch(Exception e){}
		}
		return handled;
	}

	/**
	 * Only rotation is paused; drawing, gestures and decoding continue. A new change thread
	 * created by start() begins unpaused.
	 */
	public void pause() {
		if(changeThread!=null){
			changeThread.setPaused(true);
		}
	}
	
	/**
	 * Searches forward around the ring for the item with this index, giving up after one full
	 * loop. If index is the current one, the loop never runs and the same item is shown again with
	 * a transition to itself.
	 */
	public void playIndex(int index){
		if(index<0 || index>=listLength || currentImageItem==null){
			//TODO: 越界处理
			return;
		}
		
		ImageItem target = currentImageItem;
		while(index!=target.index){
			target = target.next;
			if(target==currentImageItem){
				target = null;
				break;
			}
		}
		
		if(target!=null){
			ImageItem pre = currentImageItem;
			currentImageItem = target;
			lastTouchTime = new Date();
			if(apiV1Mode){
				//api1模式时，60分钟内不触发轮换
				lastTouchTime = new Date(lastTouchTime.getTime()+(60 * 60 * 1000));
			}
			// The transition is chosen by the outgoing item's animation name; layout params must
			// already be set.
			ViewGroup.LayoutParams lp = getLayoutParams();
			if(drawThread!=null){
				drawThread.setAnimation(Animations.getAnimation(pre.animation, lp.width, lp.height, pre.bitmap, currentImageItem.bitmap,20));
			}
			if(changeCallback!=null){
				changeCallback.change(currentImageItem.index);
			}
			
			// A new decode thread loads the target and its neighbours; notifyDecodeOver then
			// forces a redraw and marks the element view as working.
			currentImageItem.notifyDecode();
			
			if(drawThread!=null){
				drawThread.notifyDecodeOver();
			}
		}
	}
	
	/**
	 * 上一页
	 */
	public void previous(){
		lastTouchTime = new Date();
		if (drawThread!=null){
			drawThread.previous();
		}
	}

	public void setChangeCallback(IChangeCallback changeCallback) {
		this.changeCallback = changeCallback;
	}

	/**
	 * 设置数据
	 */
	public void setElement(Element element) {
		// Must happen before start(), since the draw thread builds the ring from this element and
		// decoding reads its data provider; a failure reading mode leaves sync unchanged.
		this.element = element;
		try{
			sync = "synchronized".equals(this.element.getData().get("mode"));
		}catch(Exception e){}
	}

	public void setElementView(final BaseElementView elementView){
		// Needed before any decode finishes or an empty ring is built, since both set this view's
		// state.
		this.elementView = elementView;
	}
	
	/**
	 * 现将当前所有线程停止(如果有的话)
	 * 但surface还尚未创建好, 所以必须等待surface准备好后才能够正常启动两个工作线程.
	 */
	public void start() {
		// Resetting to the epoch lets rotation begin at once. Old threads are only asked to stop,
		// and each old draw thread still frees its own ring when its loop ends.
		lastTouchTime = new Date(0);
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
		if(surfaceOk){
			changeThread.start();
			drawThread.start();
		}else{
			startWhenSurfaceOk = true;
		}
	}

	/**
	 * Also interrupts the decode thread, so the neighbour decodes and clean-up that remain after
	 * its current step are skipped.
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
		if(decodeThread!=null){
			decodeThread.requestStop();
			decodeThread = null;
		}
	}

	/**
	 * Receives the new index whenever rotation, playIndex or the initial ring build moves the
	 * cursor, on whichever thread made the move; a swipe that crosses a page does not call it.
	 */
	public interface IChangeCallback {
		/**
		 * 切换回调
		 */
		public void change(int toIndex);
	}

	/**
	 * Sleeps for the interval returned by the mode-specific step. While paused, touched or without
	 * a ring it keeps resetting lastChangeTime, so an item's full length is counted again once
	 * rotation resumes.
	 */
	static class ChangeThread extends Thread {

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
		private int normalChange(){
			// Checked once a second, so lengths round up to the next check: a 2500 ms item
			// switches on the third check, about 3 seconds after the last change.
			Date now = new Date();
			if(now.getTime()-lastChangeTime.getTime()>=gallery.currentImageItem.length){
				lastChangeTime = new Date();
			
				ImageItem pre = gallery.currentImageItem;
				gallery.currentImageItem = gallery.currentImageItem.next;
			
				ViewGroup.LayoutParams lp = gallery.getLayoutParams();
				gallery.drawThread.setAnimation(Animations.getAnimation(pre.animation, lp.width, lp.height, pre.bitmap, gallery.currentImageItem.bitmap,20));
			
				if(gallery.changeCallback!=null){
					gallery.changeCallback.change(gallery.currentImageItem.index);
				}

				gallery.currentImageItem.notifyDecode();
			}
		
			return 1000;
		}
	
		/**
		 * 同步模式轮换
		 */
		private int syncChange(){
			// The position in the cycle is the clock in milliseconds modulo totalTime. With
			// lengths 2000, 5000 and 5000, a remainder of 7500 selects the item starting at 7000.
			// The sleep lasts until the next whole second, for example 250 ms when the clock ends
			// in 750.
			if(gallery.totalTime>0){
				Date now = new Date();
				long remainder = now.getTime()%gallery.totalTime;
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
				
					// A transition needs both bitmaps; with only the new one decoded the picture
					// is simply redrawn, and with none, drawing waits for the decode to report.
					if(gallery.currentImageItem.bitmap!=null && pre.bitmap!=null){
						ViewGroup.LayoutParams lp = gallery.getLayoutParams();
						gallery.drawThread.setAnimation(Animations.getAnimation(pre.animation, lp.width, lp.height, pre.bitmap, gallery.currentImageItem.bitmap,20));
					}else if(gallery.currentImageItem.bitmap!=null){
						gallery.drawThread.invalidated = true;
					}
					if(gallery.changeCallback!=null){
						gallery.changeCallback.change(gallery.currentImageItem.index);
					}
					gallery.currentImageItem.notifyDecode();
				}
			
				return sleepTime;
			}
			return 1000;
		}
	
		/**
		 * The interrupt cuts the current sleep short so the loop sees the flag at once.
		 */
		public synchronized void requestStop() {
			stopRequested = true;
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
				
					// The mode is read on every pass, so setElement can switch it while the thread
					// runs.
					sleep(gallery.sync ? syncChange() : normalChange());
				
				} catch (Exception e) {}
			}
		}

		public synchronized void setPaused(boolean paused) {
			this.paused = paused;
		}

	}

	/**
	 * Re-reads the cursor at each step, decoding current, then next, then previous. It checks for
	 * interruption between steps because every cursor move replaces this thread with a new one.
	 */
	static class DecodeThread extends Thread {
		final PictureGalleryView gallery;
	
		public DecodeThread(PictureGalleryView gallery) {
			super("PictureGalleryView.DecodeThread");
			this.gallery = gallery;
		}

		/**
		 * There is no stop flag here; run ends through its interruption checks or by finishing.
		 */
		public void requestStop() {
			interrupt();
		}
	
		@Override
		public void run() {
			try{
				//解码当前图像
				gallery.currentImageItem.decodeBitmap();
			
				if(isInterrupted()){return;}
			
				//解码上一张和下一张图像
				gallery.currentImageItem.next.decodeBitmap();
			
				if(isInterrupted()){return;}
			
				gallery.currentImageItem.previous.decodeBitmap();

				if(isInterrupted()){return;}
			
				// Reached only when all three decodes ran uninterrupted; with a ring of three or
				// fewer items the walk stops at once and nothing is freed.
				gallery.currentImageItem.notifyCleanAllButNeighbours();
			}catch(Exception e){
				e.printStackTrace();
			}
		}

	}

	/**
	 * Builds the ring when started, then on every pass either plays one frame of the pending
	 * transition or redraws when invalidated. Swipe positions are queued in offsetList by the UI
	 * thread and consumed one per pass.
	 */
	static class DrawThread extends Thread {
		final PictureGalleryView gallery;
	
		private volatile boolean stopRequested = false;
	
		/**
		 * Horizontal shift of the current picture in pixels: positive reveals the previous item on
		 * the left, negative the next one on the right. increaseOffset keeps it within (-width,
		 * width).
		 */
		private int offset = 0;
		private List<Integer> offsetList = new ArrayList<Integer>();
	
		private Animations.IAnimation animation;
	
		/**
		 * Cleared before drawing, so a change made during a draw triggers another redraw.
		 */
		private boolean invalidated = true;
	
		public DrawThread(PictureGalleryView gallery) {
			super("PictureGalleryView.DrawThread");
			this.gallery = gallery;
		}
	
		/**
		 * Copies the top-left width x height region of each bitmap. With width 1000 and offset
		 * -300, the current picture covers x -300..700 and the next one 700..1700, clipped by the
		 * canvas.
		 */
		private void doDraw(Canvas c){
			if(c!=null){
				int offset = this.offset;
				int i = 0;
				Paint p = new Paint();
			
				// Clears to transparent so areas no bitmap covers do not keep the previous frame.
				c.drawColor(0, PorterDuff.Mode.CLEAR);

				ViewGroup.LayoutParams lp = gallery.getLayoutParams();
			
				// [0,0,viewWidth,viewHeight]
				if(gallery.currentImageItem.bitmap!=null){
					c.drawBitmap(gallery.currentImageItem.bitmap, 
							new Rect(0, 0, 
								lp.width,
								lp.height),
							new Rect(offset, 0, // [offset, 0,
								lp.width+offset, // offset+viewWidth,
								lp.height),
							p);
				}
			
				if(offset>0 && gallery.currentImageItem.previous.bitmap!=null){
					c.drawBitmap(gallery.currentImageItem.previous.bitmap, 
							new Rect(0, 0, 
								lp.width,
								lp.height),
							new Rect(i+offset-lp.width, 0, //[offset-viewWidth,0,
								i+offset, // offset,
								lp.height),
							p);
				}
			
				if(offset<0 && gallery.currentImageItem.next.bitmap!=null){
					c.drawBitmap(gallery.currentImageItem.next.bitmap, 
							new Rect(0, 0,
								lp.width,
								lp.height),
							new Rect(i+lp.width+offset, 0, //viewWidth+offset,0,
								offset+lp.width*2, //viewWidth+ (offset+viewWidth),
								lp.height),
							p);
				}
			}
		}
	
		/**
		 * 分12步将offset移动到目标值.
		 * 正值表示画面右移(显示上一张)
		 * 负值表示画面左移(显示下一张)
		 * @param to 目标offset
		 */
		private void increaseOffsetTo(int to){
			// Replaces any queued steps. From 0 to -1000 the queue is -83, -166, ... -916, then
			// exactly -1000, which wraps to the next page; at one entry per 20 ms pass a slide
			// lasts about 240 ms.
			offsetList.clear();
		
			double step = (to-offset)/12d;
			for(int i=1;i<12;i++){
				offsetList.add((int)(offset+i*step));
			}
			offsetList.add(to);
		}
	
		/**
		 * 回到当前页
		 */
		public synchronized void current(){
			increaseOffsetTo(0);
		}
	
		/**
		 * Crossing a full width moves to the neighbour and wraps offset. With width 1000, offset -1050
		 * switches to next and leaves -50. Fractions of delta are truncated. A zero width throws from %.
		 */
		public synchronized void increaseOffset(double delta) {
			if(0 != delta){
				offset += delta;
				boolean switched = false;
				int w = gallery.getLayoutParams().width;
				if(offset <= -w){
					gallery.currentImageItem = gallery.currentImageItem.next;
					switched = true;
				}
				if(offset >= w){
					gallery.currentImageItem = gallery.currentImageItem.previous;
					switched = true;
				}
				offset = offset%w;
				if(switched){
					// A page switch makes a new neighbour visible, so decoding restarts around the
					// new cursor.
					gallery.currentImageItem.notifyDecode();
				}
				invalidated = true;
			
				//TODO: 返回切换通知
			}
		}
	
		/**
		 * 下一页
		 */
		public synchronized void next(){
			increaseOffsetTo(-gallery.getLayoutParams().width);
		}
	
		/**
		 * Called from decode threads and playIndex.
		 */
		public void notifyDecodeOver() {
			invalidated=true;
			//解码成功后，设置视图状态为工作中
			gallery.elementView.setState(ViewState.WORKING);
		}
	
		/**
		 * The release point decides: with width 1000, offset 600 goes to previous, -400 springs
		 * back to 0, and -600 goes to next.
		 */
		public void onUp(){
			if(offset>gallery.getLayoutParams().width/2){
				previous();
			}else if(offset<-gallery.getLayoutParams().width/2){
				next();
			}else{
				current();
			}
		}
	
		/**
		 * 上一页
		 */
		public synchronized void previous(){
			increaseOffsetTo(gallery.getLayoutParams().width);
		}

		public synchronized void requestStop() {
			stopRequested = true;
			interrupt();
		}

		@Override
		public void run() {
			//生成图片环状链表并开始解码
			ImageItem ring = null;
			try {
				ring = this.gallery.buildImageItemCircle(this.gallery.element);
				this.gallery.currentImageItem = ring;
				// With no items the view is marked working and the thread exits; the change thread
				// then idles because the cursor stays null.
				if(this.gallery.currentImageItem==null){
					//无有效数据时直接设置为工作状态
					this.gallery.elementView.setState(ViewState.WORKING);
					return;
				}
			
				this.gallery.currentImageItem.notifyDecode();
		
				if(this.gallery.changeCallback!=null){
					this.gallery.changeCallback.change(this.gallery.currentImageItem.index);
				}
			
			} catch (Exception e1) {
			}
		
			while (!stopRequested) {
				// A touch within the last 30 seconds cancels the transition so the dragged offset
				// is drawn instead.
				if(gallery.inTouching()){
					setAnimation(null);
				}
			
				if(animation!=null){
					Canvas c = null;
					try{
						// Every canvas obtained is posted in finally, even when drawing throws, as
						// SurfaceHolder requires.
						synchronized(this.gallery.holder){
							c = this.gallery.holder.lockCanvas();
							animation.draw(c);
						}
					}catch(Exception e){
						e.printStackTrace();
					}finally{
						if(c!=null){
							this.gallery.holder.unlockCanvasAndPost(c);
						}
					}
					try{
						// Each pass advances one frame; when next() reports the end, the animation
						// is dropped and offset redraws resume once invalidated is set.
						if(!animation.next()){
							setAnimation(null);
						}
					}catch(Exception e){}
				}else{
					if(invalidated){
						invalidated=false;
						Canvas c = null;
						try{
							synchronized(this.gallery.holder){
								c = this.gallery.holder.lockCanvas();
								doDraw(c);
							}
						}catch(Exception e){
							e.printStackTrace();
						}finally{
							if(c!=null){
								this.gallery.holder.unlockCanvasAndPost(c);
							}
						}
					}
				}
			
				try{
					synchronized(this){
						// The delta is taken against the live offset, so a queued slide overrides
						// scroll movement instead of adding to it.
						if(offsetList.size()>0){
							int target = offsetList.get(0);
							offsetList.remove(0);
							int delta = target-offset;
							if(delta!=0){
								this.increaseOffset(delta);
								invalidated = true;
							}
						}
					}
				}catch(Exception e){}
				try {
					sleep(20);//TODO: 性能优化
				} catch (InterruptedException e) {
					// 中断不结束循环, 只有stopRequested才结束
				}
			}
			// After stopping, every bitmap in the ring is recycled and its links are cut.
			// Only this thread's ring is released; a ring built by a newer thread stays in place.
			if(ring!=null){
				try{
					ring.cleanAndDestroy();
					// A cursor that belongs to the freed ring now has next == null and is cleared;
					// a cursor in a newer ring keeps its links.
					if(this.gallery.currentImageItem!=null && this.gallery.currentImageItem.next==null){
						this.gallery.currentImageItem=null;
					}
				}catch(Exception e){}
			}
		}

		/**
		 * Called from the change thread, the UI thread and this loop; null stops the current
		 * transition.
		 */
		public synchronized void setAnimation(Animations.IAnimation animation) {
			this.animation = animation;
		}

	}

	static class ImageItem {
		final PictureGalleryView gallery;
	
		ImageItem(PictureGalleryView gallery){
			this.gallery = gallery;
			// Default of 5 seconds; buildImageItemCircle sets the real value.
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
			// Dropping the reference lets decodeBitmap load the picture again when this item
			// becomes current or a neighbour.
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
			// Loads only when no bitmap is held, so repeated requests are cheap. The path is the
			// provider's file prefix plus url, decoded at the view's layout size; a failure leaves
			// bitmap null for the next request to retry.
			try{
				if(this.bitmap==null){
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
			// Starts two steps ahead and walks forward until it meets this item or one of its
			// neighbours.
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
			// Nulls each node's links while walking and this node's links last, so next can still
			// be followed back to here. Afterwards every node of the ring has next == null.
			Log.d(getClass().getName(), "cleanAndDestroy");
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
			// Only the latest request reaches the clean-up step, and the new thread decodes around
			// the cursor at the time it runs, not necessarily around this item.
			if(gallery.decodeThread!=null){
				gallery.decodeThread.requestStop();
			}
			gallery.decodeThread = new DecodeThread(gallery);
			gallery.decodeThread.start();
		}

	}

	static class SurfaceHolderCallback implements SurfaceHolder.Callback {
		final PictureGalleryView gallery;
	
		SurfaceHolderCallback(PictureGalleryView gallery){
			this.gallery = gallery;
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {
		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			// Calling start on an already started thread throws IllegalThreadStateException, which
			// is caught here.
			gallery.surfaceOk = true;
			if(gallery.startWhenSurfaceOk){
				try{
					gallery.changeThread.start();
					gallery.drawThread.start();
				}catch(Exception e){}
			}
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			// Clearing the deferred flag means nothing restarts when the surface returns until
			// start() is called again.
			gallery.surfaceOk = false;
			gallery.startWhenSurfaceOk = false;
			if (gallery.changeThread != null) {
				try{
					gallery.changeThread.requestStop();
					gallery.changeThread = null;
				}catch(Exception e){}
			}
			if (gallery.drawThread != null) {
				try{
					gallery.drawThread.requestStop();
					gallery.drawThread = null;
				}catch(Exception e){}
			}
		}

	}

	static class GestureListener implements GestureDetector.OnGestureListener {
		final PictureGalleryView gallery;
	
		GestureListener(PictureGalleryView gallery){
			this.gallery = gallery;
		}

		@Override
		public boolean onDown(MotionEvent e) {
			// Returning true on down makes the detector report the scroll and fling that follow.
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			float v = Math.abs(velocityX);
			// Flings faster than 800 px/s switch pages, leftward to next; slower ones return false
			// so onTouchEvent settles the drag through onUp.
			if(v>800){
				try{
					if(velocityX<0){
						gallery.drawThread.next();
					}else{
						gallery.drawThread.previous();
					}
				}catch(Exception e){}
				return true;
			}
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
				float distanceY) {
			try{
				// distanceX runs opposite to the finger, so it is negated: dragging right by 30 px
				// adds 30 to offset and reveals the previous item.
				gallery.drawThread.increaseOffset(0-distanceX);
			}catch(Exception e){}
			return true;
		}

		@Override
		public void onShowPress(MotionEvent e) {
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			// A tap is not consumed, so its up reaches onUp and settles any partial offset.
			return false;
		}

	}

}
