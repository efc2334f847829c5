/*
 * Chrome client that keeps a reference to its HybridLocalWeb and passes progress updates on
 * unchanged.
 */
package com.obreria.playercomponents.components.hybrid;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

class HybridLocalWebChromeClient extends WebChromeClient {
	final HybridLocalWeb web;

	HybridLocalWebChromeClient(HybridLocalWeb web) {
		this.web = web;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		super.onProgressChanged(view, newProgress);
	}
}
