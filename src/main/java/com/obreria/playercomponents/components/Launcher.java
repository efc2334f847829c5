/*
 * Shows an element's items in a LauncherGalleryView and, on a single tap, starts the activity
 * named in the element's component attribute through LauncherGestureListener. Lifecycle calls map
 * onto the gallery: play sizes, shows and starts it, pause and stop forward to it, and release
 * frees its surface and detaches it; the gallery reports each item it moves to through change,
 * which logs it. Touches go to a GestureDetector built in the constructor. topMost returns true,
 * unlike Document, Flash and LangoInput.
 */
package com.obreria.playercomponents.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.obreria.models.programdata.ActionData;
import com.obreria.models.programdata.ItemData;
import com.obreria.playercomponents.annotation.ElementTypeAttribute;
import com.obreria.playercomponents.components.util.LauncherGalleryView;
import com.obreria.playercomponents.components.util.LauncherGalleryView.IChangeCallback;
import com.obreria.playercomponents.core.Element;
import com.obreria.playercomponents.core.ViewState;
import com.obreria.playercomponents.implement.BaseElementView;

import java.util.List;

@ElementTypeAttribute(id = "t", type = "launcher")
public class Launcher extends BaseElementView implements IChangeCallback {

	/**
	 * Only child; hidden until play and given the same Element as this view through setElement.
	 */
	LauncherGalleryView gallery;

	public Launcher(Context context) {
		super(context);
		gallery = new LauncherGalleryView(context);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.FILL_PARENT);
		lp.setMargins(0, 0, 0, 0);
		gallery.setLayoutParams(lp);
		this.addView(gallery);
		gallery.setVisibility(View.GONE);
		gallery.setElementView(this);

		// The listener holds this view so a tap can read the element's data and this view's
		// context.
		gesture = new GestureDetector(context, new LauncherGestureListener(
				this));
	}

	@Override
	public void changeVolume(float percentage) {
	}

	@Override
	public boolean doAction(ActionData action) {
		return false;
	}

	@Override
	public void drawSnapshot(Canvas canvas) {
		// Draws the gallery at this view's window position over the target canvas; skipped before
		// play and after stop, and any failure, e.g. non-positive layout sizes, leaves the canvas
		// untouched. It uses an opaque RGB_565 bitmap, unlike getSnapshot.
		try {
			if ((state == ViewState.STOPPED) || (state == ViewState.INITIAL))
				return;
			ViewGroup.LayoutParams rootlp = this.getLayoutParams();
			Bitmap bitmap = Bitmap.createBitmap(rootlp.width, rootlp.height,
					Bitmap.Config.RGB_565);
			Canvas tc = new Canvas(bitmap);
			this.gallery.doScreenPrt(tc);
			int[] pos = new int[2];
			this.getLocationInWindow(pos);
			Rect dst = new Rect(pos[0], pos[1], pos[0] + rootlp.width,
					pos[1] + rootlp.height);
			Rect src = new Rect(0, 0, rootlp.width, rootlp.height);
			canvas.drawBitmap(bitmap, src, dst, new Paint());
			bitmap.recycle();
		} catch (Exception ex) {
		}
	}

	@Override
	public Bitmap getSnapshot() {
		if ((state == ViewState.STOPPED) || (state == ViewState.INITIAL))
			return null;
		// Returns null if createBitmap fails and the partly drawn bitmap if only the painting
		// fails.
		Bitmap bitmap = null;
		try {
			ViewGroup.LayoutParams rootlp = this.getLayoutParams();
			bitmap = Bitmap.createBitmap(rootlp.width, rootlp.height,
					Bitmap.Config.ARGB_8888);
			Canvas tc = new Canvas(bitmap);
			// Cleared to transparent so pixels the gallery leaves unpainted stay see-through in
			// the returned bitmap.
			tc.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
			this.gallery.doScreenPrt(tc);
		} catch (Exception ex) {
		}
		return bitmap;
	}

	private GestureDetector gesture;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The detector's result decides whether this view keeps receiving the gesture; the
		// listener's onDown returning true keeps it, so taps are seen.
		return gesture.onTouchEvent(event);
	}

	@Override
	public void pause() {
		gallery.pause();
		state = ViewState.PAUSED;
	}

	@Override
	public void play() {
		setVisibility(View.VISIBLE);
		// Repeat play calls while running only re-show the view; the gallery is started once.
		if ((ViewState.PLAYING != state) && (ViewState.WORKING != state)) {
			ViewGroup.LayoutParams rootlp = this.getLayoutParams();
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
					rootlp.width, rootlp.height);
			lp.setMargins(0, 0, 0, 0);
			gallery.setLayoutParams(lp);

			gallery.setChangeCallback(this);
			gallery.setVisibility(View.VISIBLE);
			gallery.start();
		}
		state = ViewState.PLAYING;
	}

	@Override
	public void prepare() {
		state = ViewState.PREPARING;
	}

	@Override
	public void release() {
		try {
			// Failure to free the gallery's surface is ignored so the views are still removed and
			// the state reset.
			gallery.getHolder().getSurface().release();
		} catch (Exception ex) {
		}
		this.removeAllViews();
		state = ViewState.INITIAL;
	}

	@Override
	public void change(int index) {
		try {
			// The length is read from the item's len attribute in seconds, e.g. "3" gives 3000 ms,
			// else 5000 ms, and the item's src is logged as its id. Any failure, such as an
			// out-of-range index, skips the log.
			List<ItemData> data = element.getData().getItems();
			ItemData item = data.get(index);
			String id = item.get("src");
			String interval = item.get("len");
			int len = 5000;
			if ((interval != null) && (!TextUtils.isEmpty(interval))) {
				try {
					double d = Double.parseDouble(interval);
					len = (int) (d * 1000);
				} catch (Exception ex) {
					len = 5000;
				}
			}
			super.sendLog("launcher", element.getData().get("id"), id, len);
		} catch (Exception ex) {
		}
	}

	@Override
	public void resumeVolume() {
	}

	@Override
	public void setElement(Element element) {
		super.setElement(element);
		gallery.setElement(element);
	}

	@Override
	public void stop() {
		// After stop the state is no longer PLAYING, so a later play starts the gallery again.
		setVisibility(View.GONE);
		gallery.stop();
		gallery.setVisibility(View.GONE);
		state = ViewState.STOPPED;
	}

	@Override
	public boolean topMost() {
		return true;
	}

}
