/*
 * Page-load callbacks for the web element. Link navigations are loaded in the same view with
 * network images blocked until the page finishes. The optional toolbar is kept in step with the
 * back/forward history. A load error while offline schedules a replay on the element's timer after
 * one minute.
 */
package com.obreria.playercomponents.components;

import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class HWebViewClient extends WebViewClient {

	final Web web;
	
	HWebViewClient(Web web) {
		this.web = web;
	}
	
	/**
	 * Home and back are enabled only when there is back history. The bar is shown only when either
	 * direction is available; otherwise it is hidden but still takes up layout space.
	 */
	private void updateToolBar(WebView view) {
		if (web.toolBar != null) {
			boolean visible = view.canGoBack() || view.canGoForward();
			web.btnHome.setEnabled(view.canGoBack());
			web.btnBackward.setEnabled(view.canGoBack());
			web.btnForward.setEnabled(view.canGoForward());
			if (visible) {
				web.toolBar.setVisibility(WebView.VISIBLE);
			} else {
				web.toolBar.setVisibility(WebView.INVISIBLE);
			}
		}
	}

	@Override
	public void doUpdateVisitedHistory(WebView view, String url,
			boolean isReload) {
		updateToolBar(view);
		super.doUpdateVisitedHistory(view, url, isReload);
	}

	@Override
	public void onLoadResource(WebView view, String url) {
		super.onLoadResource(view, url);
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		view.getSettings().setBlockNetworkImage(false);
		updateToolBar(view);
		super.onPageFinished(view, url);
	}

	@Override
	public void onReceivedError(WebView view, int errorCode,
			String description, String failingUrl) {
		try {
			view.stopLoading();
			if (!web.isNetworkOk()) {
				if (view.getUrl().equals(failingUrl)) {
					web.timer.purge();
					web.timer.schedule(new ReloadTask(this), 60000);
				}
			}
		} catch (Exception e) {
		}
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		Log.d("WEB", url);
		if (!url.startsWith("intent://") && !url.startsWith("tmall://")) {
			view.getSettings().setBlockNetworkImage(true);
			view.loadUrl(url);
			updateToolBar(view);
		}
		return true;
	}

}
