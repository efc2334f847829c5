/*
 * Repeats a loop that repaints a date surface, checking every 10 seconds whether the day of year
 * has changed and redrawing only then. A redraw clears the locked canvas to transparent, draws a
 * freshly built bitmap at the origin and posts it. The loop runs until stopEx is called.
 */
package com.obreria.playercomponents.components;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;

import java.util.Calendar;

class DateUIDrawThread extends Thread {
	
	final DateUIInnerSurfaceView surfaceView;
	public DateUIDrawThread(DateUIInnerSurfaceView surfaceView) {
		this.surfaceView = surfaceView;
		this.setName(DateUIDrawThread.class.getSimpleName() + "DateUI");
	}
	@Override
	public void run() {
		// -1 never matches a day of year, so the first pass always draws.
		int lastDay = -1;
		while (!requestStop) {
			// redraw only when the day changes; a failed draw is retried on the next pass
			int day = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
			if (day != lastDay) {
				Canvas c = null;
				try {
					synchronized (surfaceView.holder) {
						c = surfaceView.holder.lockCanvas();
						c.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
						Bitmap image = surfaceView.owner.buildBitmap();
						Paint paint = new Paint();
						c.drawBitmap(image, 0, 0, paint);
						lastDay = day;
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (c != null) {
						surfaceView.holder.unlockCanvasAndPost(c);
					}
				}
			}
			try {
				// A day change can show up as much as 10 seconds late; the interrupt from stopEx
				// cuts this wait short.
				Thread.sleep(10 * 1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	
	private volatile boolean requestStop = false;
	/**
	 * The flag is set before the interrupt, so the woken loop sees the stop request at its next
	 * check.
	 */
	public synchronized void stopEx() {
		requestStop = true;
		interrupt();
	}
}
