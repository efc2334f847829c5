package com.obreria.player.service.monitor;

import android.util.Log;

import com.obreria.player.listener.LoadListener;
import com.obreria.player.service.action.ActionManager;

/**
 * Pokes the periodic schedulers (web info, time sync, player report, registration, player update,
 * program sync, APK update, log upload) with onResult(false) once a minute; the gap each scheduler
 * keeps decides whether its task runs.
 */
public final class ClockService implements LoadListener {
	static final int[] CODES = {10, 1, 3, 4, 2, 5, 6, 9};
	static final long PERIOD = 60 * 1000;

	private Thread thread;

	@Override
	public synchronized void onLoadStart() {
		if (thread != null) {
			return;
		}
		thread = new Thread("ClockService") {
			@Override
			public void run() {
				while (!isInterrupted()) {
					for (int code : CODES) {
						try {
							ActionManager.getInstance().getAction(code).onResult(false);
						} catch (Exception e) {
							Log.e("ClockService", "poke " + code, e);
						}
					}
					try {
						Thread.sleep(PERIOD);
					} catch (InterruptedException e) {
						break;
					}
				}
			}
		};
		thread.start();
	}

	@Override
	public synchronized void onLoadEnd() {
		if (thread != null) {
			thread.interrupt();
			thread = null;
		}
	}
}
