/*
 * Toolbar home button handler: steps back once per entry before the current index, returning to
 * the first page of the history.
 */
package com.obreria.playercomponents.components;

import android.view.View;

class HomeClickListener implements View.OnClickListener {

	final Web web;
	
	HomeClickListener(Web web) {
		this.web = web;
	}
	
	@Override
	public void onClick(View v) {
		int len = web.webView.copyBackForwardList().getCurrentIndex();
		for (int i = len; i > 0; i--) {
			web.webView.goBack();
		}
	}

}
