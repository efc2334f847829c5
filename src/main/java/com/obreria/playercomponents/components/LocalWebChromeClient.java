/*
 * Forwards WebView page-load progress to the default WebChromeClient behaviour and adds nothing of
 * its own.
 */
package com.obreria.playercomponents.components;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

class LocalWebChromeClient extends WebChromeClient {

    final LocalWeb localWeb;

    LocalWebChromeClient(LocalWeb localWeb) {
        this.localWeb = localWeb;
    }

    @Override
    public void onProgressChanged(WebView view, int progress) {

        super.onProgressChanged(view, progress);
    }

}
