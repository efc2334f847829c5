/*
 * Base for full-screen toggling that chooses its implementation by API level. Honeycomb and later
 * get HoneycombFullScreenController; older devices get LegacyFullScreenController. Subclasses read
 * the shared activity, view, flags and strategy fields.
 */
package com.obreria.player.fullscreen;

import android.app.Activity;
import android.os.Build;
import android.view.View;

/**
 * 全屏控制器
 */
public abstract class FullScreenController {
	private static FullScreenStrategy defaultStrategy = new NoOpFullScreenStrategy();
	protected Activity activity;
	protected View view;
	protected int flags;
	protected FullScreenStrategy strategy;

	protected FullScreenController(Activity activity, View view) {
		this.strategy = defaultStrategy;
		this.activity = activity;
		this.view = view;
		// The mask 6 sets bits 0x2 and 0x4 and leaves 0x1 clear. Subclasses test these bits to
		// choose window and view flags.
		this.flags = 6;
	}

	public static FullScreenController create(Activity activity, View view) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			return new HoneycombFullScreenController(activity, view);
		} else {
			return new LegacyFullScreenController(activity, view);
		}
	}

	public abstract void exitFullScreen();

	public abstract void enterFullScreen();

}
