/*
 * Repeats a loop that repaints a countdown surface once per second until stopEx is called. Each
 * pass clears the locked canvas to transparent, draws a freshly built bitmap at the origin and
 * posts it. It then sleeps until the next whole-second boundary of the wall clock.
 */
package com.obreria.playercomponents.components;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;

import java.util.Date;

class CountDownDrawThread extends Thread {

	final CountDownInnerSurfaceView surfaceView;
	public CountDownDrawThread(CountDownInnerSurfaceView surfaceView) {
		this.surfaceView = surfaceView;
		this.setName(CountDownDrawThread.class.getSimpleName() + "TimeUI");
	}
	@Override
	public void run() {
		while (!requestStop) {
			Canvas c = null;
			try {
				// A null canvas from lockCanvas fails at drawColor and is caught, so that pass is
				// skipped without posting.
				synchronized (surfaceView.holder) {
					c = surfaceView.holder.lockCanvas();
					c.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
					Bitmap image = surfaceView.owner.buildBitmap();
					Paint paint = new Paint();
					c.drawBitmap(image, 0, 0, paint);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (c != null) {
					surfaceView.holder.unlockCanvasAndPost(c);
				}
			}
			try {
				// For example, at 250 ms past a second it sleeps 750 ms, which keeps redraws lined
				// up with second ticks.
				Thread.sleep(1000 - (new Date().getTime() % 1000));
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	private volatile boolean requestStop = false;
	/**
	 * The flag is set before the interrupt, so a sleep cut short returns to a loop check that sees
	 * the stop request.
	 */
	public synchronized void stopEx() {
		requestStop = true;
		interrupt();
	}
}
