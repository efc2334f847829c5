/*
 * Pre-Honeycomb controller that sets window flags according to bits of the inherited flags value.
 */
package com.obreria.player.fullscreen;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;

/**
 * 全屏控制器
 */
public class LegacyFullScreenController extends FullScreenController {
	private boolean hidden = true;

	protected LegacyFullScreenController(Activity activity, View view) {
		super(activity, view);
	}

	@Override
	public void exitFullScreen() {
		// Bit 0x1 is clear in the default flags of 6, so this branch runs and sets the
		// layout-in-screen and no-limits window flags.
		if ((flags & 0x1) == 0) {
			activity.getWindow().setFlags(
					(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS),
					(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS));

		}
	}

	@Override
	public void enterFullScreen() {
		// Bit 0x2 is set by default, so the window's FLAG_FULLSCREEN is turned on.
		if ((flags & 0x2) != 0) {
			activity.getWindow().setFlags(
					(WindowManager.LayoutParams.FLAG_FULLSCREEN),
					(WindowManager.LayoutParams.FLAG_FULLSCREEN));
		}
		this.hidden = false;
	}

}
