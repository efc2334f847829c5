/*
 * Translucent surface, kept above the window, that owns a DateUIDrawThread and runs it only while
 * the surface exists. start makes a new thread and runs it at once if the surface is ready;
 * otherwise it flags the thread to start in surfaceCreated. stop, which surface destruction also
 * calls, ends the thread and clears the reference.
 */
package com.obreria.playercomponents.components;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

class DateUIInnerSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
	SurfaceHolder holder;
	private DateUIDrawThread thread;
	private boolean surfaceOk = false;
	private boolean startWhenSurfaceOK = false;
	final DateUI owner;
	public DateUIInnerSurfaceView(DateUI owner, Context context) {
		super(context);
		this.owner = owner;
		setZOrderOnTop(true);
		holder = getHolder();
		holder.setFormat(PixelFormat.TRANSLUCENT);
		holder.addCallback(this);
	}
	
	public void start() {
		thread = new DateUIDrawThread(this);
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
	public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder surfaceHolder) {
		surfaceOk = true;
		// The null check stops a recreated surface from starting a thread that stop has already
		// discarded.
		if (startWhenSurfaceOK && thread != null) {
			thread.start();
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceHolder) {

		surfaceOk = false;
		stop();
	}

}
