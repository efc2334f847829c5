/*
 * Reacts to system-UI visibility changes for a HoneycombFullScreenController and records in the
 * owner's uiVisible whether the system bars are showing.
 */
package com.obreria.player.fullscreen;

import android.os.Build;
import android.view.View;
import android.view.WindowManager;

/**
 * 全屏控制
 */
final class UiVisibilityListener implements View.OnSystemUiVisibilityChangeListener {
	final HoneycombFullScreenController owner;

	UiVisibilityListener(HoneycombFullScreenController controller) {
		owner = controller;
	}

	@Override
	public final void onSystemUiVisibilityChange(int visibility) {
		// Any bit shared by the visibility value and listenMask (3 by default) counts as hidden.
		// Otherwise hiddenFlags is applied to the view again.
		if ((owner.listenMask & visibility) != 0) {
			// Below API 16, the action bar and FLAG_FULLSCREEN are changed by hand to match the
			// hidden or shown state.
			if (Build.VERSION.SDK_INT < 16) {
				owner.activity.getActionBar().hide();
				owner.activity.getWindow().setFlags(
						(WindowManager.LayoutParams.FLAG_FULLSCREEN),
						(WindowManager.LayoutParams.FLAG_FULLSCREEN));
			}
			FullScreenStrategy strategy = owner.strategy;
			owner.uiVisible = false;
		} else {
			owner.view.setSystemUiVisibility(owner.hiddenFlags);
			if (Build.VERSION.SDK_INT < 16) {
				owner.activity.getActionBar().show();
				owner.activity.getWindow().setFlags(0,
						(WindowManager.LayoutParams.FLAG_FULLSCREEN));
			}

			FullScreenStrategy strategy = owner.strategy;

			owner.uiVisible = true;
		}
	}
}
