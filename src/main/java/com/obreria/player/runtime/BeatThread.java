/*
 * Heartbeat thread that marks the device online every 10 seconds while a PlayerContext holding a
 * Context exists. It runs until requestStop sets the stopped flag and interrupts it.
 */
package com.obreria.player.runtime;

import android.content.Context;

import com.obreria.player.data.PlayerContext;
import com.obreria.player.device.DeviceUtils;

/**
 * 心跳线程
 */
final class BeatThread extends Thread {
	final BeatThreadManager owner;
	private volatile boolean stopped = false;

	public BeatThread(BeatThreadManager manager) {
		super("PlayerBeatThread");
		this.owner = manager;
	}

	public synchronized final void requestStop() {
		this.stopped = true;
		this.interrupt();
	}

	@Override
	public final void run() {
		for (;;) {
			if (this.stopped) {
				break;
			}

			try {
				PlayerContext context = (PlayerContext) ServiceLocator
						.getService(1);
				if (context != null) {
					Context ctx = context.getContext();
					if (ctx != null) {
						DeviceUtils.setTimeOnline(ctx, true);
						// If no Context is available yet, the loop repeats at once without
						// sleeping.
						Thread.sleep(10000);
					}
				}
			} catch (InterruptedException e) {
				// The interrupt from requestStop ends the loop even in the middle of the sleep.
				break;
			} catch (Exception e) {
				// keep beating on other errors
			}
		}
	}
}
