/*
 * A player element that hosts an RssView filling its frame and drives it through the element
 * lifecycle: play shows and starts the view, pause and stop pass through, and release frees the
 * view's surface and removes it. Snapshots come from the RssView and are skipped while stopped or
 * initial. Each item change reported by the RssView is sent as a log entry with that item's url.
 */
package com.obreria.playercomponents.components.rss;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.obreria.models.programdata.ActionData;
import com.obreria.playercomponents.annotation.ElementTypeAttribute;
import com.obreria.playercomponents.core.Element;
import com.obreria.playercomponents.core.ViewState;
import com.obreria.playercomponents.implement.BaseElementView;

@ElementTypeAttribute(id = "r", type = "rss")
public class Rss extends BaseElementView implements RssView.IChangeCallback{

	public Rss(Context context) {
		super(context);
		rssView = new RssView(context);
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		layoutParams.setMargins(0, 0, 0, 0);
		this.addView(rssView, layoutParams);
		// Stays hidden until play sizes and starts it.
		rssView.setVisibility(View.GONE);
		
 	}
	RssView rssView = null;

	/**
	 * Called back by RssView with the shown item's index; that item's url is logged under the
	 * element's id, and any lookup failure, such as an index out of range, is ignored.
	 */
	public void change(int index) {
		try {
			String url = this.element.getData().getItems().get(index).get("url");
			super.sendLog("rss", this.element.getData().get("id"), url, 1);
		}catch(Exception e) {
		}
	}


	
	public void changeVolume(float proportion) {
		//没有声音
	}

	public boolean doAction(ActionData data) {
		return false;
	}

	public void drawSnapshot(Canvas screen) {
		if(state == ViewState.STOPPED || state == ViewState.INITIAL ) {
			return;
		}
		try {
			Bitmap bitmap = rssView.getSnapshot();
			if(bitmap != null) {
				ViewGroup.LayoutParams params = this.getLayoutParams();
				int[] location = new int[2];
				this.getLocationInWindow(location);
				Rect r = new Rect(location[0], location[1], location[0] + params.width, location[1] + params.height);
				// Draws the snapshot at this view's position in the window, taking the
				// layout-sized top-left area of the bitmap, then recycles it.
				screen.drawBitmap(bitmap, new android.graphics.Rect(0, 0, params.width, params.height), r, new Paint());
				bitmap.recycle();
			}
		}catch(Exception e) {
		}
		
	}
	public Bitmap getSnapshot() {
		Bitmap bitmap = null;
		if(state == ViewState.STOPPED || state == ViewState.INITIAL ) {
			return null;
		}
		try {
			bitmap = rssView.getSnapshot();
		}catch(Exception e) {
		}
		return bitmap;
	}

	public void pause() {
		rssView.pause();
		state = ViewState.PAUSED;
	}

	public void play() {
		this.setVisibility(View.VISIBLE);
		// Setup and start run only when coming from a state other than playing or working, so
		// repeated play calls just keep the view visible.
		if(ViewState.PLAYING != state && ViewState.WORKING != state) {
			ViewGroup.LayoutParams params = this.getLayoutParams();
			android.widget.FrameLayout.LayoutParams layoutParams = new android.widget.FrameLayout.LayoutParams(params.width, params.height);
			layoutParams.setMargins(0, 0, 0, 0);
			rssView.setLayoutParams(layoutParams);
			rssView.setChangeCallback(this);
			rssView.setVisibility(View.VISIBLE);
			rssView.start();
		}
		state = ViewState.WORKING;
	}

	public void prepare() {
		state = ViewState.PREPARING;
	}

	public void release() {
		try {
			rssView.getHolder().getSurface().release();
		}catch(Exception e) {
		}
		this.removeAllViews();
		// Back to INITIAL, so later snapshot requests return nothing.
		state = ViewState.INITIAL;
	}

	public void resumeVolume() {
		//没有声音
	}
	
	@Override
	public void setElement(Element element) {
		super.setElement(element);
		rssView.setElement(element);
	}

	public void stop() {
		this.setVisibility(View.GONE);
		rssView.stop();
		rssView.setVisibility(View.GONE);
		state = ViewState.STOPPED;
	}
	public boolean topMost() {
		return true;
	}
}
