/*
 * Timer task that asks the web element to play its next item.
 */
package com.obreria.playercomponents.components;

import java.util.TimerTask;

class PlayNextTask extends TimerTask {

	final Web web;
	
	PlayNextTask(Web web) {
		this.web = web;
	}
	
	@Override
	public void run() {
		web.playOne();
	}

}
