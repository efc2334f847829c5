/*
 * A translucent surface kept above other windows hosts WeekUI's draw thread. start creates a new
 * thread and runs it at once if the surface exists; otherwise it defers the start until
 * surfaceCreated. Losing the surface stops the thread, so a later start creates another one.
 */
package com.obreria.playercomponents.components;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

class WeekUIInnerSurfaceView extends SurfaceView implements SurfaceHolder.Callback{
	final WeekUI weekUI;
	
	public WeekUIInnerSurfaceView(WeekUI weekUI, Context context) {
		super(context);
		this.weekUI = weekUI;

		setZOrderOnTop(true);

		holder = getHolder();
		// Translucent pixels let a transparent back colour show what lies beneath.
		holder.setFormat(PixelFormat.TRANSLUCENT);
		holder.addCallback(this);
	}

	private boolean surfaceOk = false;
	private boolean startWhenSurfaceOK = false;
	private WeekUIDrawThread thread;
	SurfaceHolder holder;

	public void start() {
		thread = new WeekUIDrawThread(this);

		if (surfaceOk) {
			thread.start();
		} else {
			startWhenSurfaceOK = true;
		}

	}

	public void stop() {
		if (thread != null) {
			thread.stopEx();
			thread = null;
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		surfaceOk = true;

		// The null check means a stop issued before the surface appears discards the deferred
		// thread instead of starting it.
		if (startWhenSurfaceOK && thread!=null) {
			thread.start();
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		surfaceOk = false;
		stop();
	}
}
