/*
 * Plays an element's items one after another in a WebView, loading each item's file under the data
 * provider's file prefix and moving on after the item's length. A java.util.Timer waits out each
 * length off the UI thread and posts message 0 to the Handler, which calls playOne; playOne loads
 * the item, logs it and schedules the next tick on the same timer, forming a chain. pause and stop
 * break the chain by clearing handlerEnabled, cancelling and nulling the timer and dropping queued
 * messages, and play builds a new timer that fires at once. index is kept across pause but reset
 * by stop.
 */
package com.obreria.playercomponents.components;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.obreria.models.programdata.ActionData;
import com.obreria.models.programdata.ItemData;
import com.obreria.playercomponents.annotation.ElementTypeAttribute;
import com.obreria.playercomponents.core.ViewState;
import com.obreria.playercomponents.implement.BaseElementView;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

@ElementTypeAttribute(id = "j", type = "flash")
public class Flash extends BaseElementView {

	// Timer
	Timer timer = null;

	// Handler for triggering the next item.
	boolean handlerEnabled = false;
	/**
	 * Bound to the looper of the thread that builds this view, so WebView calls run there instead
	 * of on the timer thread; handlerEnabled drops ticks a timer task posts after pause or stop.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (!handlerEnabled)
				return;
			if (msg.what == 0) {
				// A tick arriving while PAUSED only resumes the web view and marks PLAYING,
				// without advancing to the next item.
				if (state == ViewState.PAUSED) {
					webView.onResume();
					state = ViewState.PLAYING;
				} else {
					playOne();
				}
			}
		}

	};

	WebView webView;

	@SuppressLint("SetJavaScriptEnabled")
	public Flash(Context context) {
		super(context);
		this.webView = new WebView(context);

		FrameLayout.LayoutParams wlp = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.FILL_PARENT);
		wlp.setMargins(0, 0, 0, 0);
		this.addView(this.webView, wlp);

		WebSettings webSettings = webView.getSettings();
		webSettings.setBuiltInZoomControls(true);
		webSettings.setDisplayZoomControls(false);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setEnableSmoothTransition(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setPluginsEnabled(true);
		webSettings.setPluginState(WebSettings.PluginState.ON);
		webSettings.setAllowContentAccess(true);
		webSettings.setAllowFileAccess(true);

		webView.setWebChromeClient(new FlashWebChromeClient());
		webView.setWebViewClient(new FlashWebViewClient());
	}

	/**
	 * Next item to play; wrapped modulo the item count in playOne and reset to 0 only by stop.
	 */
	int index = 0;

	/**
	 * Drives the WebView, so it runs on the handler's thread. With an empty or missing list it
	 * returns without scheduling anything, and the chain ends until play is called again.
	 */
	final void playOne() {
		List<ItemData> data = element.getData().getItems();
		if (data == null || data.size() == 0) {
			return;
		}
		// Wrapped before reading: with 3 items, index 3 becomes 0, so the list loops forever, and
		// a list that shrank is still indexed in range.
		index = index % data.size();
		ItemData item = data.get(index);
		index += 1;

		String file = item.get("src");
		file = "file://" + element.getDataProvider().getFilePrefix() + file;
		String len = item.get("len");

		webView.loadUrl(file);

		// Item length is the len attribute in seconds, e.g. "7.5" gives 7500 ms; missing, empty or
		// unparseable text gives 5000 ms.
		int duration = 5000;
		if ((len != null) && (!TextUtils.isEmpty(len))) {
			try {
				double d = Double.parseDouble(len);
				duration = (int) (d * 1000);
			} catch (Exception ex) {
				duration = 5000;
			}
		}
		super.sendLog("flash", element.getData().get("id"), file, duration);
		// timer is null after pause or stop, which is how the chain of ticks ends; purge drops
		// cancelled tasks from the timer's queue before the next one is added.
		if (timer != null) {
			timer.purge();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					handler.sendEmptyMessage(0);
				}
			}, duration);
		}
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
		// Same offscreen drawing as getSnapshot in ARGB_8888, placed at this view's window
		// position; skipped before play and after stop, and failures such as non-positive layout
		// sizes leave the canvas untouched.
		try {
			if ((state == ViewState.STOPPED) || (state == ViewState.INITIAL))
				return;
			ViewGroup.LayoutParams rootlp = this.getLayoutParams();
			Bitmap bitmap = Bitmap.createBitmap(rootlp.width, rootlp.height,
					Bitmap.Config.ARGB_8888);
			Canvas tc = new Canvas(bitmap);
			this.webView.draw(tc);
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
		Bitmap bitmap = null;
		try {
			ViewGroup.LayoutParams rootlp = this.getLayoutParams();
			bitmap = Bitmap.createBitmap(rootlp.width, rootlp.height,
					Bitmap.Config.ARGB_8888);
			Canvas tc = new Canvas(bitmap);
			this.webView.draw(tc);
		} catch (Exception ex) {
		}
		return bitmap;
	}

	@Override
	public void pause() {
		// Cleared first so a tick already queued or racing in from the timer thread is ignored.
		handlerEnabled = false;

		if (timer != null) {
			timer.purge();
			timer.cancel();
			timer = null;
		}

		webView.onPause();
		handler.removeMessages(0);

		state = ViewState.PAUSED;
	}

	@Override
	public void play() {
		setVisibility(View.VISIBLE);
		// The web view is resized and shown on every call, but a new timer is built only when not
		// already PLAYING or WORKING, so repeat calls do not start a second chain.
		ViewGroup.LayoutParams rootlp = this.getLayoutParams();
		FrameLayout.LayoutParams wlp = new FrameLayout.LayoutParams(
				rootlp.width, rootlp.height);
		wlp.setMargins(0, 0, 0, 0);
		webView.setLayoutParams(wlp);
		webView.setVisibility(VISIBLE);
		if ((ViewState.PLAYING != state) && (ViewState.WORKING != state)) {
			handler.removeMessages(0);
			webView.onResume();
			handlerEnabled = true;
			// A fresh timer each time because pause and stop cancel the old one and a cancelled
			// Timer accepts no new tasks; delay 0 plays an item as soon as the handler runs.
			timer = new Timer("Flash.timer");
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					handler.sendEmptyMessage(0);
				}
			}, 0);
		}
		// play leaves the state at WORKING; only the handler's PAUSED branch sets PLAYING.
		state = ViewState.WORKING;
	}

	@Override
	public void prepare() {
		state = ViewState.PREPARING;
	}

	@Override
	public void release() {
		this.removeAllViews();
		// Views are removed before destroy; the web view cannot be used after this.
		webView.destroy();
		state = ViewState.INITIAL;
	}

	@Override
	public void resumeVolume() {
	}

	@Override
	public void stop() {
		handlerEnabled = false;
		setVisibility(View.GONE);
		if (timer != null) {
			timer.purge();
			timer.cancel();
			timer = null;
		}
		handler.removeMessages(0);
		webView.setVisibility(GONE);
		// Loading about:blank replaces the current page so its content is not kept while stopped.
		webView.loadUrl("about:blank");
		webView.onPause();
		// Reset so the next play starts from the first item.
		index = 0;
		state = ViewState.STOPPED;
	}

	@Override
	public boolean topMost() {
		return false;
	}

}
