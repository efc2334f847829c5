package com.obreria.playercomponents.components;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps every link a page follows inside the Flash WebView, as LocalWebViewClient does.
 */
class FlashWebViewClient extends WebViewClient {

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		view.loadUrl(url);
		return true;
	}

}
