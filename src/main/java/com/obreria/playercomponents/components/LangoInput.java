/*
 * Reserves an area on screen for an external video input and drives that input only through
 * broadcast intents with start, pause and stop actions. play does not broadcast start itself but
 * schedules LangoInputStartTask, which repeatedly sends the area's window position and size and
 * the configured input source; stop cancels that task and broadcasts stop. No snapshot is
 * produced: getSnapshot returns null and drawSnapshot draws nothing.
 */
package com.obreria.playercomponents.components;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.obreria.models.programdata.ActionData;
import com.obreria.playercomponents.annotation.ElementTypeAttribute;
import com.obreria.playercomponents.core.ViewState;
import com.obreria.playercomponents.implement.BaseElementView;

import java.util.Timer;

@ElementTypeAttribute(id = "B", type = "videosignal")
public class LangoInput extends BaseElementView {
	Context context;
	/**
	 * Blank full-size placeholder; the start task reads its window location to tell the receiver
	 * where the input goes.
	 */
	View view;

	public LangoInput(Context context) {
		super(context);
		this.context = context;
		view = new View(context);
		FrameLayout.LayoutParams wl = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.FILL_PARENT);
		wl.setMargins(0, 0, 0, 0);
		this.addView(view, wl);
	}

	@Override
	public void changeVolume(float percentage) {
	}

	@Override
	public boolean doAction(ActionData action) {
		return false;
	}

	@Override
	public void drawSnapshot(Canvas canvas) {
	}

	@Override
	public Bitmap getSnapshot() {
		return null;
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);
	}

	@Override
	public void pause() {
		Intent intent = new Intent();
		intent.setAction("com.obreria.langoinput.pause");
		context.sendBroadcast(intent);
		state = ViewState.PAUSED;
	}

	/**
	 * Counts start broadcasts made by the current task; reset by play and read by the task to
	 * cancel itself after the third.
	 */
	int times = 0;
	/**
	 * Set here and nulled by the start task from the timer thread.
	 */
	Timer timer;
	private final int RESENDTIMES = 2;

	@Override
	public void play() {
		setVisibility(View.VISIBLE);
		final ViewGroup.LayoutParams rw = this.getLayoutParams();
		FrameLayout.LayoutParams wlp = new FrameLayout.LayoutParams(rw.width,
				rw.height);
		wlp.setMargins(0, 0, 0, 0);
		state = ViewState.WORKING;
		// vga is kept only when the data lookup throws; otherwise whatever get returns for input,
		// null included, becomes the source.
		String input = "vga";
		try {
			input = element.getData().get("input");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		times = 0;
		timer = new Timer();
		// First run after 1000 ms, then at a 500 ms period on the timer's single thread.
		timer.schedule(new LangoInputStartTask(this, rw, input), 1000, 500);
	}

	@Override
	public void prepare() {
		super.prepare();
		state = ViewState.PREPARING;
	}

	@Override
	public void release() {
		Intent intent = new Intent();
		intent.setAction("com.obreria.langoinput.stop");
		context.sendBroadcast(intent);
		this.removeAllViews();
		state = ViewState.INITIAL;
	}

	@Override
	public void resumeVolume() {
	}

	@Override
	public void stop() {
		// Read into a local because the start task may set the field to null from the timer thread
		// between the check and the cancel.
		Timer t = timer;
		if (t != null) {
			t.cancel();
		}
		// The stop broadcast goes out even if no start was ever sent.
		Intent intent = new Intent();
		intent.setAction("com.obreria.langoinput.stop");
		context.sendBroadcast(intent);
		setVisibility(View.GONE);
		state = ViewState.STOPPED;
	}

	@Override
	public boolean topMost() {
		return false;
	}
}
