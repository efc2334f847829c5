/*
 * Exposes methods that the WebView page calls through the "QH" object. They read string settings
 * from the element's data provider, check network availability, and start an HTTP JSON fetch whose
 * result returns through a named callback. The WebView calls these methods on a background thread,
 * not the UI thread. Each getter returns an empty string when the stored value is missing or is
 * not a String.
 */
package com.obreria.playercomponents.components;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.JavascriptInterface;

class LocalWebJsInterface {
    final LocalWeb localWeb;

    LocalWebJsInterface(LocalWeb localWeb) {
        this.localWeb = localWeb;
    }

    @JavascriptInterface
    public String getDeviceId() {
        String value = "";

        Object obj = this.localWeb.element.getDataProvider().getData("device_id");
        if (obj instanceof String) {
            value = (String) obj;
        }

        return value;
    }

    @JavascriptInterface
    public String getServerIp() {
        String value = "";

        Object obj = this.localWeb.element.getDataProvider().getData("server_ip");
        if (obj instanceof String) {
            value = (String) obj;
        }

        return value;
    }

    @JavascriptInterface
    public String getServerWebPort() {
        String value = "";

        Object obj = this.localWeb.element.getDataProvider().getData("server_web_port");
        if (obj instanceof String) {
            value = (String) obj;
        }

        return value;
    }

    @JavascriptInterface
    public String getPlayerAttribute(String key) {
        String value = "";

        Object obj = this.localWeb.element.getDataProvider().getData("player_attribute", key);
        if (obj instanceof String) {
            value = (String) obj;
        }

        return value;
    }

    @JavascriptInterface
    public boolean isNetworkOk() {
        boolean ok = false;

        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) this.localWeb.getContext()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            // Returns null when no network is active; the resulting exception is caught and
            // reported as false.
            NetworkInfo info = connectivityManager.getActiveNetworkInfo();
            if (info.isAvailable()) {
                ok = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            ok = false;
        }

        return ok;
    }

    @JavascriptInterface
    public void httpGetJson(String httpUrl, String callback) {

        new HttpJsonThread(this, httpUrl, callback).start();
    }
}
