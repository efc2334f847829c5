/*
 * A surface view that shows one image at a time from a ring built out of element data. set builds
 * the ring and starts decoding, start launches a fresh draw thread, and play moves to the item
 * with a given source, cueing a transition or a redraw, then decodes around it. The current item,
 * surface flag and holder are shared with the draw and decode threads.
 */
package com.obreria.playercomponents.components.hybrid;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.obreria.models.programdata.ElementData;
import com.obreria.models.programdata.ItemData;
import com.obreria.playercomponents.components.util.Animations;
import com.obreria.playercomponents.core.IDataProvider;

import java.util.ArrayList;
import java.util.List;

class ImageQueueView extends SurfaceView {
	DrawThread drawThread;
	DecodeThread task;
	volatile boolean surfaceOk = false;
	ImageItem currentImageItem = null;
	private List<ImageItem> imageItemList = new ArrayList<ImageItem>();
	SurfaceHolder holder = null;
	private ElementData data = null;
	IDataProvider provider = null;
	
	public ImageQueueView(Context context) {
		super(context);
		this.holder = this.getHolder();
		this.holder.addCallback(new SurfaceHolderCallback(this));
	}
	
	private void buildImageItemCircle(ElementData data) {
		// first is a throwaway head: the ring closes on first.next, so first never belongs to it.
		// With no items first.next stays null, currentImageItem becomes null and play does
		// nothing.
		ImageItem first = new ImageItem(this), last = first;
		List<ItemData> items = data.getItems();
		for(int i = 0; i < items.size(); i++) {
			ItemData item = items.get(i);
			ImageItem next = new ImageItem(this);
			
			imageItemList.add(next);
			
			next.url = item.get("src");
			next.animation = item.get("animation");
			last.next = next;
			next.previous = last;
			last = next;
			// On the last item the ring closes back to the first real item; with a single item it
			// links to itself both ways.
			if(i == items.size() - 1) {
				last.next = first.next;
				first.next.previous = last;
			}
		}
		currentImageItem = first.next;
	}
	
	public void doScreenPrt(Canvas canvas) {
		if(this.currentImageItem.bitmap != null) {
			canvas.drawBitmap(this.currentImageItem.bitmap, 0.0f, 0.0f, new Paint());
		}
	}
	
	public void play(String url) {
		if(this.currentImageItem == null) {
			return;
		}
		
		//寻找新的可以显示的图片项目
		ImageItem nextItem = this.currentImageItem;
		while(true) {
			// Searches forward for one full lap from the current item; an unknown url leaves
			// nextItem null, and a match on the current item itself also changes nothing.
			if(nextItem.url.equals(url)) {
				break;
			}else {
				nextItem = nextItem.next;
			}
			//遍历了一轮
			if(nextItem == this.currentImageItem) {
				nextItem = null;
				break;
			}
		}
		if(nextItem != null && nextItem != this.currentImageItem) {
			ImageItem oldItem = this.currentImageItem;
			this.currentImageItem = nextItem;
			// A transition needs both bitmaps; otherwise an already decoded new image is just
			// redrawn, and an undecoded one is drawn when its decode calls notifyDecodeOver.
			if(this.currentImageItem.bitmap != null && oldItem.bitmap != null) {
				ViewGroup.LayoutParams params = this.getLayoutParams();
				drawThread.setAnimation(Animations.getAnimation(oldItem.animation, params.width, params.height, oldItem.bitmap, this.currentImageItem.bitmap, 20));
			} else if(this.currentImageItem.bitmap != null && drawThread != null) {
				drawThread.invalidate();
			}
			this.currentImageItem.notifyDecode();
		}
	}

	public void set(ElementData data, IDataProvider provider) {
		this.data = data;
		this.provider = provider;
		try {
			this.buildImageItemCircle(data);
			if(this.currentImageItem != null) {
				this.currentImageItem.notifyDecode();
			}
		}catch(Exception e) {
		}
	}

	public void start() {
		//先停掉原有的
		if(drawThread != null) {
			drawThread.requestStop();
			drawThread = null;
		}
		//再创建
		drawThread = new DrawThread(this);
		drawThread.start();
	}

	public void stop() {
		if(drawThread != null) {
			drawThread.requestStop();
			drawThread = null;
		}
	}
}
