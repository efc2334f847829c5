/*
 * Toolbar forward button handler: moves the shared web view forward one page when history allows
 * it.
 */
package com.obreria.playercomponents.components;

import android.view.View;

class ForwardClickListener implements View.OnClickListener {

	final Web web;
	
	ForwardClickListener(Web web) {
		this.web = web;
	}
	
	@Override
	public void onClick(View v) {
		if (web.webView.canGoForward())
			web.webView.goForward();
	}

}
