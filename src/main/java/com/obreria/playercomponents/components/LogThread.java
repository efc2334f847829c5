/*
 * Background thread that reports one shown web item, its URL and display time in milliseconds,
 * through the element's sendLog, tagged with the element's id.
 */
package com.obreria.playercomponents.components;

class LogThread extends Thread {

	final PlaybackHandler handler;

	final String url;
	final int length;

	LogThread(PlaybackHandler handler, String url, int length) {
		this.handler = handler;
		this.url = url;
		this.length = length;
	}

	@Override
	public void run() {
		handler.web.sendLog("web", handler.web.element.getData().get("id"),
				url, length);
	}

}
