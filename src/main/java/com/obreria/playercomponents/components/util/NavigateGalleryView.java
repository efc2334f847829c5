package com.obreria.playercomponents.components.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.obreria.models.programdata.ItemData;
import com.obreria.playercomponents.core.Element;
import com.obreria.playercomponents.implement.BaseElementView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a ring of images, each owning a time slot. ChangeThread picks the current slot from the
 * wall clock, DecodeThread loads bitmaps, and DrawThread paints the surface.
 */
public class NavigateGalleryView extends SurfaceView {

	public interface IChangeCallback {
		public void change(int index);
	}

	ChangeThread changeThread;
	DrawThread drawThread;
	/**
	 * Threads may only start once the surface exists. A start() call made earlier sets
	 * startWhenSurfaceOk, and surfaceCreated starts them then.
	 */
	boolean surfaceOk = false,startWhenSurfaceOk=false;
	ImageItem currentImageItem = null;
	private List<ImageItem> imageItemList = new ArrayList<ImageItem>();
	long totalTime = 0;

	Element element;
	BaseElementView elementView;
	DecodeThread task;
	IChangeCallback changeCallback;

	public NavigateGalleryView(Context context) {
		super(context);
		holder = getHolder();
		holder.addCallback(new SurfaceHolderCallback(this));
		setZOrderOnTop(true);
		// The translucent format lets the CLEAR in DrawThread leave pixels transparent.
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
			// startTime is the sum of earlier lengths. For example, lengths 5 s and 3 s give
			// starts 0 and 5000, and totalTime 8000.
			tempItem.startTime = (int) this.totalTime;
			last.next=tempItem;
			tempItem.previous=last;
			last=tempItem;
			// Closing the ring on the last item. With a single item, its next and previous are
			// itself.
			if (i == data.size() - 1) {
				tempItem.next = head.next;
				head.next.previous=tempItem;
			}
			// len is in seconds, so "2.5" becomes 2500 ms. A missing or unparsable value keeps the
			// constructor default length.
			String len = d.get("len");
			if (len != null && !TextUtils.isEmpty(len)) {
				try {
					tempItem.length = (int) (Double.parseDouble(len) * 1000);
					this.totalTime += tempItem.length;
				} catch (Exception e) {

				}
			}
		}
		// With no items, head.next is null, so currentImageItem stays null. DrawThread checks for
		// that.
		this.currentImageItem = head.next;
	}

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
	 * Any running threads are stopped and replaced, so only one pair is ever active.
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

}
