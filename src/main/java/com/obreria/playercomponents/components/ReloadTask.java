/*
 * Timer task scheduled after an offline load error; it calls playOne again on the client's
 * element.
 */
package com.obreria.playercomponents.components;

import java.util.TimerTask;

class ReloadTask extends TimerTask {

	final HWebViewClient client;
	
	ReloadTask(HWebViewClient client) {
		this.client = client;
	}
	
	@Override
	public void run() {
		client.web.playOne();
	}

}
