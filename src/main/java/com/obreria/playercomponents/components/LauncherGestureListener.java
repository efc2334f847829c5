/*
 * Gesture callbacks for Launcher in which only a single tap acts, launching the activity given by
 * the element's component attribute and then telling the data provider to hide the player.
 */
package com.obreria.playercomponents.components;

import android.content.ComponentName;
import android.content.Intent;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;

class LauncherGestureListener implements GestureDetector.OnGestureListener {

	final Launcher launcher;

	LauncherGestureListener(Launcher launcher) {
		this.launcher = launcher;
	}

	/**
	 * Returning true claims the gesture at ACTION_DOWN; otherwise the view would get no later
	 * events and onSingleTapUp would never fire.
	 */
	@Override
	public boolean onDown(MotionEvent e) {
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent event) {
		try {
			// The attribute must be exactly two comma-separated parts, package then class; e.g. "
			// a.b , a.b.Main " gives package a.b and class a.b.Main after trimming. Any other
			// shape leaves both empty and nothing is started.
			String component = this.launcher.element.getData().get("component");
			String pkg = "";
			String cls = "";
			if (component != null) {
				String parts[] = component.split(",");
				if (parts != null && parts.length == 2) {
					pkg = parts[0].trim();
					cls = parts[1].trim();
				}
			}
			if (!TextUtils.isEmpty(pkg) && !TextUtils.isEmpty(cls)) {
				// Start the configured activity and hide the player
				ComponentName cn = new ComponentName(pkg, cls);
				Intent intent = new Intent();
				intent.setComponent(cn);
				// NEW_TASK is needed when the view's context is not an Activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				this.launcher.getContext().startActivity(intent);
				// Hidden only after startActivity returns; if it throws, e.g. for an unknown
				// component, the exception is printed and the player stays visible.
				this.launcher.element.getDataProvider().notifyPlayerHide();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// Returns false whether or not an activity was started.
		return false;
	}

}
