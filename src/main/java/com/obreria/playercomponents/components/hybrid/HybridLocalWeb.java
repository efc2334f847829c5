/*
 * Hosts a WebView that loads one local page and talks to it through JavaScript. Calls into the
 * page go through window.Program, and the page answers through the bridge object QH, which sets
 * the volatile flags rendering and hasData. The schedule thread reads these flags from its own
 * thread, while WebView calls made from it are posted to the main looper. setData must come before
 * startEx, which loads the stored file URL; stopEx hides the view and replaces the page with a
 * small placeholder.
 */
package com.obreria.playercomponents.components.hybrid;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.obreria.playercomponents.core.IDataProvider;

public class HybridLocalWeb extends FrameLayout {

	/**
	 * 数据提供者
	 */
	IDataProvider provider;

	/**
	 * 当前文件路径
	 */
	private String url;

	/**
	 * {@link WebView}
	 */
	WebView webView;

	/**
	 * The schedule thread asks the page through this, since a WebView takes calls only on the UI
	 * thread.
	 */
	private final Handler uiHandler = new Handler(Looper.getMainLooper());

	/**
	 * 是否正在渲染网页
	 */
	volatile boolean rendering = false;
	/**
	 * 是否有数据
	 */
	volatile boolean hasData = false;
	/**
	 * 当前加载页面地址
	 */
	volatile String pageUrl;

	@SuppressLint("SetJavaScriptEnabled")
	public HybridLocalWeb(Context context) {
		super(context);

		// 默认webView
		webView = new WebView(context);
		LayoutParams l = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		l.setMargins(0, 0, 0, 0);
		addView(webView, l);
		WebSettings webSetting = webView.getSettings();
		webSetting.setBuiltInZoomControls(true);
		webSetting.setDisplayZoomControls(false);
		webSetting.setJavaScriptEnabled(true);
		webSetting.setEnableSmoothTransition(true);
		webSetting.setPluginState(WebSettings.PluginState.ON);
		webSetting.setAllowFileAccess(true);
		webView.addJavascriptInterface(new HybridLocalWebJSInterface(this), "QH");
		webView.setWebChromeClient(new HybridLocalWebChromeClient(this));
		webView.setWebViewClient(new HybridLocalWebViewClient(this));
	}

	/**
	 * rendering is set before posting, so the schedule thread sees it at once and waits until the
	 * page calls endRender; a call while already rendering posts nothing.
	 */
	public void beginRender() {
		if (!rendering) {
			rendering = true;
			uiHandler.post(new Runnable() {
				public void run() {
					webView.loadUrl("javascript:window.Program.beginRender()");
				}
			});
		}
	}

	/**
	 * 获得当前文本显示快照
	 *
	 * @return {@link Bitmap}
	 */
	public Bitmap getSnapshot() {
		Bitmap bmp = null;
		try {
			ViewGroup.LayoutParams lp = this.getLayoutParams();
			bmp = Bitmap.createBitmap(lp.width, lp.height, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bmp);
			webView.draw(canvas);
		} catch (Exception e) {
			bmp = null;
		}
		return bmp;
	}

	/**
	 * The answer arrives later through setHasData or setNoData, so this returns an earlier answer,
	 * false until the page first reports.
	 */
	public boolean hasData() {
		uiHandler.post(new Runnable() {
			public void run() {
				webView.loadUrl("javascript:window.Program.hasData()");
			}
		});

		// 网页通过JS接口异步更新hasData，这里返回当前记录的值
		return hasData;
	}

	public boolean rendering() {
		return rendering;
	}

	public void setData(String src, IDataProvider provider) {
		this.provider = provider;
		this.url = "file://" + provider.getFilePrefix() + src;
	}

	public void startEx() {
		webView.clearHistory();
		webView.stopLoading();
		webView.setVisibility(View.VISIBLE);
		webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		webView.loadUrl(url);
	}

	public void stopEx() {
		webView.stopLoading();
		webView.setVisibility(View.GONE);
		webView.clearView();
		webView.loadData("abc", "text/html", "UTF-8");
		webView.freeMemory();
	}

}
