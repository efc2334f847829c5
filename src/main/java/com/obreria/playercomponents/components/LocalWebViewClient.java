/*
 * Keeps link navigation inside the WebView, holds back network images until a page finishes, and
 * retries a failed load once from the cache.
 */
package com.obreria.playercomponents.components;

import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class LocalWebViewClient extends WebViewClient {
    final LocalWeb localWeb;

    LocalWebViewClient(LocalWeb localWeb) {
        this.localWeb = localWeb;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {

        // Images stay blocked while the new page loads; onPageFinished lifts the block.
        view.getSettings().setBlockNetworkImage(true);
        view.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

        view.loadUrl(url);
        // Returning true after loading the URL here keeps the navigation in this same WebView.
        return true;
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
    public void onPageFinished(WebView view, String url) {

        view.getSettings().setBlockNetworkImage(false);
        super.onPageFinished(view, url);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        try {
            // A second failure during the cache-only retry restores normal caching and stops, so
            // each failure is retried at most once.
            if (view.getSettings().getCacheMode() == WebSettings.LOAD_CACHE_ONLY) {
                view.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
                return;
            }
            view.stopLoading();
            view.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ONLY);
            view.loadUrl(failingUrl);
        } catch (Exception e) {
        }
    }
}
