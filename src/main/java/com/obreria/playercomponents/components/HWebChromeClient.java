/*
 * Browser chrome callbacks for the web element. Geolocation prompts are answered at once. Access
 * is granted only when the requesting origin matches the scheme, host and port of one of the
 * element's item URLs, and the decision is not remembered.
 */
package com.obreria.playercomponents.components;

import android.net.Uri;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.obreria.models.programdata.ItemData;

import java.util.List;

class HWebChromeClient extends WebChromeClient {

	final Web web;
	
	HWebChromeClient(Web web) {
		this.web = web;
	}
	
	@Override
	public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
		callback.invoke(origin, isItemOrigin(origin), false);
	    super.onGeolocationPermissionsShowPrompt(origin, callback);
	}

	private boolean isItemOrigin(String origin) {
		try {
			List<ItemData> items = web.element.getData().getItems();
			if (origin == null || items == null)
				return false;
			Uri o = Uri.parse(origin);
			for (ItemData item : items) {
				String url = item.get("url");
				if (url == null)
					continue;
				Uri u = Uri.parse(url.trim());
				if (o.getScheme() != null && o.getScheme().equalsIgnoreCase(u.getScheme())
						&& o.getHost() != null && o.getHost().equalsIgnoreCase(u.getHost())
						&& o.getPort() == u.getPort())
					return true;
			}
		} catch (Exception e) {
		}
		return false;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		super.onProgressChanged(view, newProgress);
	}

}
