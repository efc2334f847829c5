/*
 * Shows an element's items through a DocumentGalleryView child and maps the player's lifecycle
 * calls onto it: play sizes, shows and starts the gallery, pause and stop forward to it, and
 * release frees its surface and detaches it. The gallery calls back into change with the index of
 * the item it moves to, and change turns that item into a play log entry. Snapshots are taken by
 * having the gallery paint itself into an offscreen bitmap sized from this view's layout params.
 * The state field decides which calls have effect: snapshots are skipped while STOPPED or INITIAL,
 * and play restarts the gallery only when not already PLAYING or WORKING.
 */
package com.obreria.playercomponents.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.obreria.models.programdata.ActionData;
import com.obreria.models.programdata.ItemData;
import com.obreria.playercomponents.annotation.ElementTypeAttribute;
import com.obreria.playercomponents.components.util.DocumentGalleryView;
import com.obreria.playercomponents.components.util.DocumentGalleryView.IChangeCallback;
import com.obreria.playercomponents.core.Element;
import com.obreria.playercomponents.core.ViewState;
import com.obreria.playercomponents.implement.BaseElementView;

import java.util.List;

@ElementTypeAttribute(id = "i", type = "document")
public class Document extends BaseElementView implements IChangeCallback {

	/**
	 * Only child and the one that does all the drawing; created in the constructor and given the
	 * same Element as this view through setElement.
	 */
	DocumentGalleryView gallery;

	public Document(Context context) {
		super(context);
		gallery = new DocumentGalleryView(context);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.FILL_PARENT);
		lp.setMargins(0, 0, 0, 0);
		gallery.setLayoutParams(lp);
		this.addView(gallery);
		// Kept hidden until play, so nothing shows between construction and the first play;
		// setElementView hands the gallery this view.
		gallery.setVisibility(View.GONE);
		gallery.setElementView(this);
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
		try {
			// Nothing is drawn before the first play or after stop. Everything here is best
			// effort: any exception, such as Bitmap.createBitmap rejecting a width or height of
			// zero or below, as MATCH_PARENT layout params would give, leaves the canvas
			// untouched.
			if ((state == ViewState.STOPPED) || (state == ViewState.INITIAL))
				return;
			ViewGroup.LayoutParams rootlp = this.getLayoutParams();
			// RGB_565 is opaque, so the gallery's output lands on the target as a solid rectangle.
			Bitmap bitmap = Bitmap.createBitmap(rootlp.width, rootlp.height,
					Bitmap.Config.RGB_565);
			Canvas tc = new Canvas(bitmap);
			this.gallery.doScreenPrt(tc);
			int[] pos = new int[2];
			// The copy is placed at this view's position in its window, e.g. a 400x300 view at
			// (100, 50) fills dst (100, 50)-(500, 350), so the target canvas is drawn in window
			// coordinates.
			this.getLocationInWindow(pos);
			Rect dst = new Rect(pos[0], pos[1], pos[0] + rootlp.width,
					pos[1] + rootlp.height);
			Rect src = new Rect(0, 0, rootlp.width, rootlp.height);
			canvas.drawBitmap(bitmap, src, dst, new Paint());
			// Recycled at once because the bitmap is only an intermediate copy.
			bitmap.recycle();
		} catch (Exception ex) {
		}
	}

	@Override
	public Bitmap getSnapshot() {
		if ((state == ViewState.STOPPED) || (state == ViewState.INITIAL))
			return null;
		// Returns null when createBitmap itself fails; if only the gallery's painting throws, the
		// bitmap is returned as far as it was drawn. It is not recycled here.
		Bitmap bitmap = null;
		try {
			ViewGroup.LayoutParams rootlp = this.getLayoutParams();
			bitmap = Bitmap.createBitmap(rootlp.width, rootlp.height,
					Bitmap.Config.RGB_565);
			Canvas tc = new Canvas(bitmap);
			this.gallery.doScreenPrt(tc);
		} catch (Exception ex) {
		}
		return bitmap;
	}

	@Override
	public void pause() {
		gallery.pause();
		state = ViewState.PAUSED;
	}

	@Override
	public void play() {
		setVisibility(View.VISIBLE);
		// A repeated play while already running only re-shows this view, so the gallery is not
		// restarted; on a real start the gallery takes this view's explicit width and height
		// instead of the FILL_PARENT set in the constructor.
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
			// the state reset; after this the gallery is no longer a child.
			gallery.getHolder().getSurface().release();
		} catch (Exception ex) {
		}
		this.removeAllViews();
		state = ViewState.INITIAL;
	}

	@Override
	public void change(int index) {
		try {
			// Called by the gallery with the index of the item now shown. The length comes from
			// the item's interval attribute in seconds: "2.5" gives 2500 ms, while missing, empty
			// or unparseable text gives 5000 ms. A bad index or missing data skips the log without
			// error.
			List<ItemData> data = element.getData().getItems();
			ItemData item = data.get(index);
			String file = item.get("src");
			String interval = item.get("interval");
			int len = 5000;
			if ((interval != null) && (!TextUtils.isEmpty(interval))) {
				try {
					double d = Double.parseDouble(interval);
					len = (int) (d * 1000);
				} catch (Exception ex) {
					len = 5000;
				}
			}
			super.sendLog("document", element.getData().get("id"), file, len);
		} catch (Exception ex) {
		}
	}

	@Override
	public void resumeVolume() {
	}

	@Override
	public void setElement(Element element) {
		super.setElement(element);
		// The gallery gets the same Element so it can read the item list itself.
		gallery.setElement(element);
	}

	@Override
	public void stop() {
		setVisibility(View.GONE);
		gallery.stop();
		gallery.setVisibility(View.GONE);
		state = ViewState.STOPPED;
	}

	@Override
	public boolean topMost() {
		return false;
	}

}
