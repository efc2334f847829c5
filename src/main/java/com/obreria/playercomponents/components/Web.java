/*
 * Player element that cycles a web view through the URLs in its item list, showing each for its
 * len in seconds (5 s by default). play creates a Timer and calls playOne. playOne advances index,
 * posts the URL to PlaybackHandler, and schedules PlayNextTask for the item's duration; while
 * offline it retries the same item after one minute. pause and stop cancel the timer, drop pending
 * messages and disable the handler. prepare must run first, because it builds the web view, its
 * settings and the optional toolbar that the client and listener classes share.
 */
package com.obreria.playercomponents.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.obreria.models.programdata.ActionData;
import com.obreria.models.programdata.ItemData;
import com.obreria.playercomponents.R;
import com.obreria.playercomponents.annotation.ElementTypeAttribute;
import com.obreria.playercomponents.core.ViewState;
import com.obreria.playercomponents.implement.BaseElementView;

import java.util.List;
import java.util.Timer;

@ElementTypeAttribute(id = "h", type = "web")
public class Web extends BaseElementView {
	WebView webView;
	
	/**
	 * Position of the next item to play. playOne increments it modulo the item count when it posts
	 * a URL, and stop resets it to 0.
	 */
	int index = 0;
	/**
	 * Created by play and cancelled and set to null by pause and stop. A cancelled Timer cannot
	 * schedule again, so each play makes a new one.
	 */
	Timer timer = null;
	
	Handler handler = new PlaybackHandler(this);
	/**
	 * Checked by PlaybackHandler, so a message already being handled after pause or stop loads
	 * nothing.
	 */
	boolean handlerEnabled = false;

	/**
	 * These exist only when prepare found v1 true; other classes check toolBar for null before
	 * touching the buttons.
	 */
	LinearLayout toolBar = null;
	Button btnHome = null;
	Button btnBackward = null;
	Button btnForward = null;
	
	private Button btnMove = null;

	public Web(Context context) {
		super(context);
	}

	@Override
	public boolean doAction(ActionData data) {
		return false;
	}

	/**
	 * Returns false when there is no active network, because getActiveNetworkInfo then returns
	 * null and the resulting exception is caught.
	 */
	final boolean isNetworkOk() {
		boolean isOk = false;
		try {
			ConnectivityManager cm = (ConnectivityManager) this.getContext()
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			isOk = cm.getActiveNetworkInfo().isAvailable();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isOk;
	}

	/**
	 * Reads the current item's url and len. Online, it hands the URL to the handler and advances
	 * index; offline, it keeps index and waits 60 s. Example: 3 items, index 2, len "7.5" gives
	 * index 0 and the next call in 7500 ms.
	 */
	final void playOne() {
		List<ItemData> items = this.element.getData().getItems();
		if (items == null || items.size() == 0)
			return;
		ItemData item = items.get(this.index);
		String url = item.get("url");
		if (url != null) {
			url = url.trim();
		}
		String len = item.get("len");
		int length = 5000;
		if (len != null && !TextUtils.isEmpty(len)) {
			try {
				length = (int) (Double.parseDouble(len) * 1000);
			} catch (Exception e) {
			}
		}
		boolean hasError = false;
		if (this.isNetworkOk()) {
			this.index += 1;
			this.index %= items.size();
			Message msg = new Message();
			msg.what = 0;
			msg.obj = url;
			this.handler.sendMessage(msg);
			hasError = false;
		} else {
			// no network: retry the same item after a minute
			hasError = true;
			length = 60000;
		}
		Timer t = this.timer;
		// A single item is rescheduled only after a network failure; otherwise it stays on screen
		// with no further timer task.
		if (t != null && (items.size() > 1 || hasError)) {
			try {
				t.purge();
				t.schedule(new PlayNextTask(this), length);
			} catch (IllegalStateException e) {
				// the timer was cancelled by pause or stop; nothing more to schedule
			}
		}
	}

	/**
	 * Renders the web view into a temporary bitmap the size of the element and draws it at the
	 * element's window position. It is skipped before play or after stop, and any failure, such as
	 * a non-positive layout size, leaves the canvas untouched.
	 */
	@Override
	public void drawSnapshot(Canvas canvas) {
		try {
			if (state != ViewState.STOPPED && state != ViewState.INITIAL) {
				ViewGroup.LayoutParams lps = this.getLayoutParams();
				Bitmap bmp = Bitmap.createBitmap(lps.width, lps.height,
						Bitmap.Config.ARGB_8888);
				Canvas bmc = new Canvas(bmp);
				webView.draw(bmc);
				int[] point = new int[2];
				this.getLocationInWindow(point);
				Rect rect = new Rect(point[0], point[1], point[0] + lps.width,
						point[1] + lps.height);
				canvas.drawBitmap(bmp, new Rect(0, 0, lps.width, lps.height),
						rect, new Paint());
				bmp.recycle();
			}
		} catch (Exception e) {
		}
	}

	@Override
	public Bitmap getSnapshot() {
		Bitmap bmp = null;
		if (state != ViewState.STOPPED && state != ViewState.INITIAL) {
			try {
				ViewGroup.LayoutParams lps = this.getLayoutParams();
				bmp = Bitmap.createBitmap(lps.width, lps.height,
						Bitmap.Config.ARGB_8888);
				Canvas bmc = new Canvas(bmp);
				webView.draw(bmc);
			} catch (Exception e) {
			}
		}
		return bmp;
	}

	@Override
	public void pause() {
		this.handlerEnabled = false;
		if (this.timer != null) {
			this.timer.purge();
			this.timer.cancel();
			this.timer = null;
		}
		handler.removeMessages(0);
		state = ViewState.PAUSED;
	}

	@Override
	public void play() {
		this.setVisibility(View.VISIBLE);
		this.webView.setVisibility(View.VISIBLE);
		if (ViewState.PLAYING != state && ViewState.WORKING != state) {
			this.handlerEnabled = true;
			handler.removeMessages(0);
			this.timer = new Timer("Web.timer");
			this.playOne();
		}
		state = ViewState.WORKING;
	}

	@Override
	public void prepare() {
		boolean hasBox = false;
		try {
			hasBox = Boolean.parseBoolean(this.element.getData().get("v1"));
		} catch (Exception e) {
		}
		boolean isPad = false;
		try {
			isPad = Boolean.parseBoolean(this.element.getData().get("v3"));
		} catch (Exception e) {
		}
		Context ctx = this.getContext();
		ViewGroup.LayoutParams lps = this.getLayoutParams();
		this.webView = new WebView(ctx);
		FrameLayout.LayoutParams wlps = new FrameLayout.LayoutParams(lps.width, lps.height);
		wlps.setMargins(0, 0, 0, 0);
		webView.setLayoutParams(wlps);
		this.addView(webView, wlps);
		// The geolocation permission database is kept in the app-private database directory.
		String dir = this.getContext().getDir("database", Context.MODE_PRIVATE)
				.getPath();
		final WebSettings settings = webView.getSettings();
		settings.setBuiltInZoomControls(true);
		settings.setDisplayZoomControls(false);
		settings.setJavaScriptEnabled(true);
		settings.setEnableSmoothTransition(true);
		settings.setPluginState(WebSettings.PluginState.ON);
		settings.setAllowFileAccess(true);
		settings.setDomStorageEnabled(true);
		settings.setDatabaseEnabled(true);
		settings.setGeolocationEnabled(true);
		settings.setGeolocationDatabasePath(dir);
		// Unless v3 is true, a fixed desktop browser user agent replaces the default one.
		if (!isPad) {
			settings.setUserAgentString("Mozilla/5.0 (Windows NT 6.3; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/34.0.1847.116 Safari/537.36");
		}
		webView.setWebChromeClient(new HWebChromeClient(this));
		webView.setWebViewClient(new HWebViewClient(this));
		if (hasBox) {
			toolBar = (LinearLayout) LayoutInflater.from(ctx).inflate(
					R.layout.web_toolbar, null);
			toolBar.setBackgroundColor(Color.WHITE);
			btnHome = toolBar.findViewById(R.id.webHome);
			btnBackward = toolBar.findViewById(R.id.webBackward);
			btnForward = toolBar.findViewById(R.id.webForward);
			btnMove = toolBar.findViewById(R.id.webMove);
			// The toolbar starts at bottom-right with 10 px gaps, the layout MoveClickListener
			// toggles from. Its buttons stay disabled until HWebViewClient sees history.
			FrameLayout.LayoutParams tlps = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.WRAP_CONTENT,
					FrameLayout.LayoutParams.WRAP_CONTENT);
			tlps.setMargins(0, 0, 10, 10);
			tlps.gravity = Gravity.RIGHT | Gravity.BOTTOM;
			this.addView(toolBar, tlps);
			btnHome.setEnabled(false);
			btnBackward.setEnabled(false);
			btnForward.setEnabled(false);

			btnHome.setOnClickListener(new HomeClickListener(this));
			btnBackward.setOnClickListener(new BackClickListener(this));
			btnForward.setOnClickListener(new ForwardClickListener(this));
			btnMove.setOnClickListener(new MoveClickListener(this));
		}
		state = ViewState.PREPARING;
	}

	@Override
	public void release() {
		this.removeAllViews();
		this.webView.destroy();
		state = ViewState.INITIAL;
	}

	@Override
	public void resumeVolume() {
	}

	@Override
	public void stop() {
		this.handlerEnabled = false;
		this.setVisibility(View.GONE);
		if (this.timer != null) {
			this.timer.purge();
			this.timer.cancel();
			this.timer = null;
		}
		this.handler.removeMessages(0);
		this.webView.stopLoading();
		this.webView.setVisibility(View.GONE);
		this.webView.clearView();
		this.webView.loadData("  ", "text/html", "UTF-8");
		this.webView.freeMemory();
		this.index = 0;
		state = ViewState.STOPPED;
	}

	@Override
	public boolean topMost() {
		return false;
	}

	@Override
	public void changeVolume(float percent) {
	}
}
