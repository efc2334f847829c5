/*
 * Drives full screen through the view's system-UI visibility, computing its masks once in the
 * constructor from the inherited flags. UiVisibilityListener reads and writes the package-visible
 * fields.
 */
package com.obreria.player.fullscreen;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.view.View;

/**
 * 全屏控制器
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public final class HoneycombFullScreenController extends
		LegacyFullScreenController {

	boolean uiVisible = true;
	private View.OnSystemUiVisibilityChangeListener visibilityListener = new UiVisibilityListener(
			this);
	int hiddenFlags = 0;

	private int fullscreenFlags = 1;

	int listenMask = 1;

	protected HoneycombFullScreenController(Activity activity, View view) {
		super(activity, view);

		// With the base flags of 6, both branches run: hiddenFlags ends as 0x600, fullscreenFlags
		// as 1|0x404|0x202 = 0x607, and listenMask as 3.
		if ((flags & 0x2) != 0) {
			this.hiddenFlags |= 0x400;
			this.fullscreenFlags |= 0x404;
		}
		if ((flags & 0x6) != 0) {
			this.hiddenFlags |= 0x200;
			fullscreenFlags |= 0x202;
			this.listenMask |= 2;
		}
	}

	@Override
	public final void exitFullScreen() {
		this.view.setOnSystemUiVisibilityChangeListener(this.visibilityListener);
	}

	@Override
	public final void enterFullScreen() {
		this.view.setSystemUiVisibility(fullscreenFlags);
	}

}
