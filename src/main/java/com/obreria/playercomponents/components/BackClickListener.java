/*
 * Toolbar back button handler: moves the shared web view back one page when history allows.
 */
package com.obreria.playercomponents.components;

import android.view.View;

class BackClickListener implements View.OnClickListener {

	final Web web;
	
	BackClickListener(Web web) {
		this.web = web;
	}
	
	@Override
	public void onClick(View v) {
		if (web.webView.canGoBack())
			web.webView.goBack();
	}

}
