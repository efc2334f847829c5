/*
 * Keeps every link inside the WebView, records each page's URL for the JavaScript bridge, and
 * retries a failed load once from the cache.
 */
package com.obreria.playercomponents.components.hybrid;

import android.graphics.Bitmap;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class HybridLocalWebViewClient extends WebViewClient {
	final HybridLocalWeb web;

	HybridLocalWebViewClient(HybridLocalWeb web) {
		this.web = web;
	}

	@Override
	public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
		super.doUpdateVisitedHistory(view, url, isReload);
	}

	@Override
	public void onLoadResource(WebView view, String url) {
		super.onLoadResource(view, url);
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		// pageUrl decides whether the bridge answers getPlayerAttribute, so it is set as each load
		// begins.
		web.pageUrl = url;
		super.onPageStarted(view, url, favicon);
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		view.getSettings().setBlockNetworkImage(false);
		super.onPageFinished(view, url);
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		// Example: a load fails in default mode and the URL is reloaded cache-only; if that fails
		// too, the mode returns to default and nothing more is tried.
		if (view.getSettings().getCacheMode() == WebSettings.LOAD_CACHE_ONLY) {
			// The cached copy failed as well; go back to normal loading without retrying.
			view.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
			return;
		}
		view.stopLoading();
		// Cache-only mode is reset when a later link is opened or when this retry fails too.
		view.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ONLY);
		view.loadUrl(failingUrl);
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Network images stay blocked until onPageFinished lifts the block; returning true skips
		// default handling because the link is loaded here.
		view.getSettings().setBlockNetworkImage(true);
		view.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		view.loadUrl(url);
		return true;
	}

}
