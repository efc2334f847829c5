/*
 * A background loop repaints the inner surface with the weekday bitmap from WeekUI. It checks
 * every ten seconds and draws only when the day of the year differs from the last successful draw.
 * stopEx sets a flag and interrupts the sleep, so the loop ends promptly.
 */
package com.obreria.playercomponents.components;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;

import java.util.Calendar;

class WeekUIDrawThread extends Thread {
	final WeekUIInnerSurfaceView surfaceView;
	private volatile boolean requestStop = false;
	
	public WeekUIDrawThread(WeekUIInnerSurfaceView surfaceView) {
		super();
		
		this.surfaceView = surfaceView;
		super.setName(WeekUIDrawThread.class.getSimpleName() + "WeekUI");
	}

	@Override
	public void run() {
		// -1 is never a day of the year, so the first pass always draws.
		int lastDay = -1;
		while (!requestStop) {
			// redraw only when the day has changed
			int day = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
			if(day != lastDay){
				Canvas canvas = null;
				try{
					synchronized (surfaceView.holder) {
						canvas = surfaceView.holder.lockCanvas();
						canvas.drawColor(0, PorterDuff.Mode.CLEAR);
						
						Bitmap bmp = surfaceView.weekUI.buildBitmap();
						canvas.drawBitmap(bmp, 0, 0, new Paint());
						
						// Updated only after a successful draw, so a failed pass is retried ten
						// seconds later.
						lastDay = day;
					}
				}
				catch(Exception e){
					e.printStackTrace();
				}
				finally {
					if (canvas != null) {
						// The canvas is posted even when drawing threw, which releases the surface
						// lock.
						surfaceView.holder.unlockCanvasAndPost(canvas);
					}
				}
			}

	    	try {
	    		sleep(10000L);
	    	} catch (InterruptedException e) {
	    		e.printStackTrace();
	    	}
		}
	}

	public synchronized void stopEx() {
		requestStop = true;
		interrupt();
    }
}
