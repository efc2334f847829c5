/*
 * Toolbar move button handler: flips the toolbar between the bottom-right and top-right corners,
 * keeping a 10-pixel gap from the right edge and from the nearer vertical edge.
 */
package com.obreria.playercomponents.components;

import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

class MoveClickListener implements View.OnClickListener {

	final Web web;
	
	MoveClickListener(Web web) {
		this.web = web;
	}
	
	@Override
	public void onClick(View v) {
		FrameLayout.LayoutParams tlps = (FrameLayout.LayoutParams) web.toolBar.getLayoutParams();
		if (tlps.gravity == (Gravity.RIGHT | Gravity.BOTTOM)) {
			tlps.gravity = Gravity.RIGHT | Gravity.TOP;
			tlps.setMargins(0, 10, 10, 0);
		} else {
			tlps.gravity = Gravity.RIGHT | Gravity.BOTTOM;
			tlps.setMargins(0, 0, 10, 10);
		}
		web.toolBar.setLayoutParams(tlps);
		web.toolBar.invalidate();
	}

}
