package com.obreria.playercomponents.components.util;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.view.ViewGroup;

import com.obreria.playercomponents.core.ViewState;

import java.util.ArrayList;
import java.util.List;

/**
 * Paint loop ticking every ~20 ms. It plays a transition when one is set. Otherwise it redraws the
 * slide strip only when invalidated. It applies one queued offset step per tick.
 */
class DrawThread extends Thread {
	final PictureGalleryView gallery;
	
	private volatile boolean stopRequested = false;
	
	/**
	 * Drag offset in pixels, kept within (-width, width). Positive reveals the previous slide on
	 * the left; negative reveals the next one on the right.
	 */
	private int offset = 0;
	private List<Integer> offsetList = new ArrayList<Integer>();
	
	private Animations.IAnimation animation;
	
	private boolean invalidated = true;
	
	public DrawThread(PictureGalleryView gallery) {
		super("PictureGalleryView.DrawThread");
		this.gallery = gallery;
	}
	
	private void doDraw(Canvas c){
		if(c!=null){
			int offset = this.offset;
			int i = 0;
			Paint p = new Paint();
			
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
			
			// The previous slide fills the gap opened on the left by a rightward drag.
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
			
			// The next slide fills the gap opened on the right by a leftward drag.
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
		offsetList.clear();
		
		// Example: offset 0 to -1200 gives steps -100 … -1100, then -1200 exactly, about 240 ms.
		// The target is appended separately because the int cast truncates.
		double bu = (to-offset)/12d;
		for(int i=1;i<12;i++){
			offsetList.add((int)(offset+i*bu));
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
	 * switches to next and leaves -50. Fractions of i are truncated. A zero width throws from %.
	 */
	public void increaseOffset(double i) {
		if(0 != i){
			offset += i;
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
	
	public void notifyDecodeOver() {
		invalidated=true;
		//解码成功后，设置视图状态为工作中
		gallery.elementView.setState(ViewState.WORKING);
	}
	
	public void onUp(){
		// Past half the width, a release completes the page change; otherwise it springs back.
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
		try {
			// The ring is rebuilt on this thread at every start, so currentImageItem is null until
			// then.
			this.gallery.currentImageItem = this.gallery.buildImageItemCircle(this.gallery.element);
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
			// A touch cancels the running transition so drag drawing takes over.
			if(gallery.inTouching()){
				setAnimation(null);
			}
			
			if(animation!=null){
				Canvas c = null;
				try{
					synchronized(this.gallery.holder){
						c = this.gallery.holder.lockCanvas();
						animation.draw(c);
					}
				}catch(Exception e){
					e.printStackTrace();
				}finally{
					// Posting in finally keeps the surface from staying locked when drawing
					// throws.
					if(c!=null){
						this.gallery.holder.unlockCanvasAndPost(c);
					}
				}
				try{
					if(!animation.next()){
						setAnimation(null);
					}
				}catch(Exception e){}
			}else{
				if(invalidated){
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
					invalidated=false;
				}
			}
			
			try{
				if(offsetList.size()>0){
					int i = offsetList.get(0);
					offsetList.remove(0);
					// Steps are applied as deltas through increaseOffset, so animated moves switch
					// pages the same way drags do.
					int cha = i-offset;
					if(cha!=0){
						this.increaseOffset(cha);
						invalidated = true;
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
		if(this.gallery.currentImageItem!=null){
			try{
				this.gallery.currentImageItem.cleanAndDestroy();
				this.gallery.currentImageItem=null;
			}catch(Exception e){}
		}
	}

	public synchronized void setAnimation(Animations.IAnimation animation) {
		this.animation = animation;
	}

}
