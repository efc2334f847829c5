/*
 * Chrome client for the Flash web view that passes progress updates to the default handling
 * unchanged.
 */
package com.obreria.playercomponents.components;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

class FlashWebChromeClient extends WebChromeClient {

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		super.onProgressChanged(view, newProgress);
	}

}
