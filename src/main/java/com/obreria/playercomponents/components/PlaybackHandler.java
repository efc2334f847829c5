/*
 * Message handler that performs the page switch requested by Web.playOne. It clears history,
 * resets the toolbar, loads the URL carried in msg.obj and logs the item on a separate thread.
 * Messages handled after pause or stop do nothing because handlerEnabled is false.
 */
package com.obreria.playercomponents.components;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.WebView;

import com.obreria.models.programdata.ItemData;

import java.util.List;

class PlaybackHandler extends Handler {
	
	final Web web;
	
	PlaybackHandler(Web web) {
		this.web = web;
	}
	
	@Override
	public void handleMessage(Message msg) {
		if (web.handlerEnabled) {
			String url = (String) msg.obj;
			web.webView.clearHistory();
			web.webView.stopLoading();
			web.webView.clearHistory();
			if (web.toolBar != null) {
				web.toolBar.setVisibility(WebView.INVISIBLE);
				web.btnHome.setEnabled(false);
				web.btnBackward.setEnabled(false);
				web.btnForward.setEnabled(false);
			}
			web.webView.loadUrl(url);
			List<ItemData> items = web.element.getData().getItems();
			if (items != null && items.size() != 0) {
				// the index was already advanced, so the shown item is the previous one
				int ind = web.index - 1;
				// Example: with 3 items and index already wrapped to 0, the shown item is item 2.
				if (ind < 0)
					ind += items.size();
				String len = items.get(ind).get("len");
				// Defaults to 5000 ms when len is missing or unparsable; len is in seconds, so
				// "2.5" gives 2500.
				int length = 5000;
				if (len != null && !TextUtils.isEmpty(len)) {
					try {
						length = (int) (Double.parseDouble(len) * 1000);
					} catch (Exception e) {
					}
				}
				new LogThread(this, url, length).start();
			}
		}
	}

}
