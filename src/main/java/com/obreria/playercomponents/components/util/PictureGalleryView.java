package com.obreria.playercomponents.components.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.obreria.models.programdata.ItemData;
import com.obreria.playercomponents.core.Element;
import com.obreria.playercomponents.implement.BaseElementView;

import java.util.Date;
import java.util.List;

/**
 * Picture carousel drawn on a SurfaceView. ChangeThread advances slides on a timer, DrawThread
 * animates and paints, and DecodeThread decodes the current slide and its two neighbours.
 */
public class PictureGalleryView extends SurfaceView {
	
	// Attributes of the parent view.
	Element element;
	BaseElementView elementView;

	boolean surfaceOk = false;		// Flag of surface created.
	/**
	 * Set by start() when the surface does not exist yet; SurfaceHolderCallback then starts the
	 * threads.
	 */
	boolean startWhenSurfaceOk = false;
	
	/**
	 * When true, the slide shown depends only on wall-clock time modulo totalTime, not on when
	 * playback started.
	 */
	boolean sync = false;
	
	long totalTime = 0;

	/**
	 * Time of the last user input. While it is under 30 s old, timed changes and running
	 * animations are held. Epoch means nothing is held.
	 */
	private volatile Date lastTouchTime = new Date(0);
	
	SurfaceHolder holder;
	ChangeThread changeThread; // 小循环线程, 负责定时切换
	DecodeThread decodeThread; // 解码线程, 负责解码当前和相邻
	DrawThread drawThread; // 大循环任务, 负责动画帧更新和绘制
	
	private GestureDetector gesture;
	
	ImageItem currentImageItem = null;
	
	private int listLength;

	IChangeCallback changeCallback; //切换后回调
	
	private boolean apiV1Mode = false;
	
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
	final ImageItem buildImageItemCircle(Element data) {
		// Builds a doubly linked ring. startTime is cumulative: lengths 5000 and 3000 give
		// startTimes 0 and 5000 and a totalTime of 8000. An empty item list returns null. A single
		// item links to itself both ways.
		totalTime=0;
		
		// 使用虚拟头用于转化为环状链表
		ImageItem result = new ImageItem(this);
		ImageItem cache = result;
		
		List<ItemData> items = data.getData().getItems();
		for (int i = 0; i < items.size(); i++) {
			ItemData item = items.get(i);
			ImageItem current = new ImageItem(this);
			current.index = i;
			current.url = item.get("src");
			current.animation = item.get("animation");
			current.startTime = (int)totalTime;
			cache.next = current;
			current.previous = cache;
			if ((i == items.size() - 1)) {
				// Closes the ring. This also replaces the dummy head as the first item's previous.
				current.next = result.next;
				result.next.previous = current;
			}
			// A missing, unparsable or non-positive "len" (seconds) falls back to 5 s; "2.5" gives
			// 2500 ms.
			int duration = 5000;
			try {
				duration = (int) (1000 * Double.parseDouble(item.get("len")));
				if (duration <= 0) {
					duration = 5000;
				}
			} catch (Exception e) {
			}
			current.length = duration;
			totalTime += current.length;
			cache = current;
		}
		listLength = items.size();
		return result.next;
	}

	final boolean inTouching() {
		Date now = new Date();
		return ((now.getTime() - lastTouchTime.getTime()) < (30 * 1000));
	}
	
	/**
	 * 10002 jumps to the index given as decimal text; out-of-range or non-integer data is ignored.
	 * Once this is called, every later playIndex holds rotation for an hour.
	 */
	public void apiV1(int func, String data){
		apiV1Mode = true;
		if(10001==func){
			//TODO: Show/Hide
		}else if(10002==func){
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
	
	public void doScreenPrt(Canvas canvas){
		if(currentImageItem.bitmap!=null){
			canvas.drawBitmap(currentImageItem.bitmap, 0, 0, new Paint());
		}
	}
	
	/**
	 * 下一页
	 */
	public void next(){
		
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
		// ACTION_MASK strips the pointer index bits, so a multi-touch up is matched too.
		boolean up = ( (event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP );
		boolean eveb = gesture.onTouchEvent(event);
		// An up not consumed as a fling lets DrawThread settle on the nearest page.
		if((up) && !eveb){
			try{
				drawThread.onUp();
			}catch(Exception e){}
		}
		return eveb;
	}

	public void pause() {
		if(changeThread!=null){
			changeThread.setPaused(true);
		}
	}
	
	public void playIndex(int index){
		if(index<0 || index>=listLength){
			//TODO: 越界处理
			return;
		}
		
		ImageItem target = currentImageItem;
		// Walks the ring once from the current item; target becomes null when the index is not
		// found.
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
			ViewGroup.LayoutParams lp = getLayoutParams();
			drawThread.setAnimation(Animations.getAnimation(pre.animation, lp.width, lp.height, pre.bitmap, currentImageItem.bitmap,20));
			if(changeCallback!=null){
				// Reports the index of the slide after the new current one, as timed changes do.
				changeCallback.change(currentImageItem.next.index);
			}
			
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
	public void setElement(Element data) {
		this.element = data;
		try{
			sync = "synchronized".equals(this.element.getData().get("mode"));
		}catch(Exception e){}
	}

	public void setElementView(final BaseElementView elementView){
		this.elementView = elementView;
	}
	
	/**
	 * 现将当前所有线程停止(如果有的话)
	 * 但surface还尚未创建好, 所以必须等待surface准备好后才能够正常启动两个工作线程.
	 */
	public void start() {
		// A restarted gallery rotates without waiting for an old touch window. Old threads are
		// stopped before replacements are made.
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
	 * Stopping DrawThread makes it recycle the whole ring after its loop ends.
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

	public interface IChangeCallback {
		/**
		 * 切换回调
		 */
		public void change(int toIndex);
	}

}
