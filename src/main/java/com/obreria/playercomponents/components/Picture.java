/*
 * Wraps a PictureGalleryView that fills this frame and starts hidden, and forwards playback,
 * navigation and API calls to it. play() resizes the gallery to this view's layout size, registers
 * this object as its change callback and picture-change listener, and starts it. pause, stop and
 * release move the shared state field through PAUSED, STOPPED and INITIAL. Each gallery change
 * arrives in change(), which logs the shown item's source and duration. Snapshots render the
 * gallery into an RGB_565 bitmap while the state is neither STOPPED nor INITIAL.
 */
package com.obreria.playercomponents.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.obreria.models.programdata.ActionData;
import com.obreria.models.programdata.ItemData;
import com.obreria.playercomponents.annotation.ElementTypeAttribute;
import com.obreria.playercomponents.components.util.PictureGalleryView;
import com.obreria.playercomponents.core.Element;
import com.obreria.playercomponents.core.ViewState;
import com.obreria.playercomponents.implement.BaseElementView;

@ElementTypeAttribute(type="picture", id="a")
public class Picture extends BaseElementView implements PictureGalleryView.IChangeCallback, BaseElementView.PicChange {

	PictureGalleryView gallery;

	public Picture(Context context) {
		super(context);
		gallery = new PictureGalleryView(context);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		params.setMargins(0, 0, 0, 0);
		gallery.setLayoutParams(params);
		addView(gallery);
		// Stays hidden until play() shows it, so nothing is drawn before playback starts.
		gallery.setVisibility(GONE);
		gallery.setElementView(this);

	}

	@Override
	public void apiV1(int code, String data) {
		gallery.apiV1(code, data);
	}

	@Override
	public void change(int index) {
		try{
			// Any failure here, such as an index outside the item list or missing element data,
			// lands in the outer catch, and no log entry is sent.
			ItemData item = element.getData().getItems().get(index);
			String src = item.get("src");
			// The default is 5000 ms. len holds seconds as a decimal, so "2.5" gives 2500 ms, and
			// a value that fails to parse keeps the default.
			int durationms = 5000 ;
			String len=item.get("len");
			if(len!=null&&!TextUtils.isEmpty(len)) {
				try{
					durationms = (int)(Double.parseDouble(len)*1000);
				} catch(Exception ee) {}
			}
			super.sendLog("picture", element.getData().get("id"), src,durationms);
		}catch(Exception ex){

		}
	}

	@Override
	public void changePicture(int position) {
		// Positions arrive 1-based and the gallery is 0-based, so changePicture(1) plays index 0.
		gallery.playIndex(position - 1);
	}

	@Override
	public void changeVolume(float volume) {

	}

	@Override
	public boolean doAction(ActionData action) {
		String type = action.get("type");
		boolean ok = true;
		if ("play".equals(type)) {
			play();
		} else if ("pause".equals(type)) {
			pause();
		} else if ("previous".equals(type)) {
			gallery.previous();
		} else if ("next".equals(type)) {
			gallery.next();
		} else {
			ok = false;
		}
		return ok;
	}

	@Override
	public void drawSnapshot(Canvas canvas) {
		try{
			if(state!=ViewState.STOPPED&&state!=ViewState.INITIAL) {
		ViewGroup.LayoutParams lp = getLayoutParams();
		// The bitmap is sized from the layout params, so they must hold positive pixel sizes. A
		// MATCH_PARENT or WRAP_CONTENT value is negative, so createBitmap throws and the catch
		// skips the snapshot.
		Bitmap b = Bitmap.createBitmap(lp.width, lp.height,
				Bitmap.Config.RGB_565);
		Canvas cc = new Canvas(b);
		gallery.doScreenPrt(cc);
		int[] xy = new int[2];
		getLocationInWindow(xy);
		int x1 = xy[0];
		int y1 = xy[1];
		int x2 = x1 + lp.width;
		int y2 = y1 + lp.height;
		// The destination is this view's position in the window, so the canvas is expected to
		// cover the whole window.
		Rect rect = new Rect(x1, y1, x2, y2);
		canvas.drawBitmap(b, new Rect(0, 0, lp.width, lp.height), rect,
				new Paint());
		b.recycle();
			}
		}catch(Exception ex) {

		}
	}

	@Override
	public Bitmap getSnapshot() {
		Bitmap snap = null;
		// Returns null while STOPPED or INITIAL, or when the bitmap cannot be made.
		if(state!=ViewState.STOPPED&&state!=ViewState.INITIAL)
		try {
			ViewGroup.LayoutParams lp = this.getLayoutParams();
			snap = Bitmap.createBitmap(lp.width, lp.height,Bitmap.Config.RGB_565);
			Canvas cc=new Canvas(snap);
			gallery.doScreenPrt(cc);
		} catch(Exception ex) {

		}
		return snap;
	}

	@Override
	public void nextPicture() {
		gallery.next();
	}

	@Override
	public void pause() {
		gallery.pause();
		this.state = ViewState.PAUSED;
	}

	@Override
	public void play() {
		setVisibility(VISIBLE);
		// Any state other than PLAYING or WORKING, PAUSED included, starts the gallery again.
		// Visibility is set in every case.
		if (ViewState.PLAYING != this.state && ViewState.WORKING != this.state) {
			ViewGroup.LayoutParams lp = getLayoutParams();
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					lp.width, lp.height);
			params.setMargins(0, 0, 0, 0);
			gallery.setLayoutParams(params);
			gallery.setChangeCallback(this);
			gallery.setVisibility(VISIBLE);
			gallery.start();
			setPicChange(this);
		}

		this.state = ViewState.PLAYING;

	}

	@Override
	public void prepare() {
		this.state = ViewState.PREPARING;

	}

	@Override
	public void previousPicture() {
		gallery.previous();
	}

	@Override
	public void release() {
		try {
			gallery.getHolder().getSurface().release();
		} catch (Exception ex) {

		}
		removeAllViews();
		this.state = ViewState.INITIAL;
	}

	@Override
	public void resumeVolume() {

	}

	@Override
	public void setElement(Element ele) {
		super.setElement(ele);
		gallery.setElement(ele);
	}

	public void stop() {
		setVisibility(GONE);
		gallery.stop();
		gallery.setVisibility(GONE);
		this.state = ViewState.STOPPED;
	}

	@Override
	public boolean topMost() {
		return false;
	}

}
