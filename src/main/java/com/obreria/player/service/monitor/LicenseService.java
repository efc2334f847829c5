package com.obreria.player.service.monitor;

import android.content.Context;
import android.util.Log;

import com.obreria.common.thread.AutoResetEvent;
import com.obreria.models.network.AuthorizationModel;
import com.obreria.player.data.FileLogger;
import com.obreria.player.data.PlayerContext;
import com.obreria.player.device.DeviceUtils;
import com.obreria.player.runtime.ServiceLocator;
import com.obreria.validate.SoftValidate;

/**
 * Runs ValidateThread. The status comes from SoftValidate: 0 registered, 1 trial, 2 expired.
 * signal wakes the check early (a changed signature).
 */
public final class LicenseService {
	final AutoResetEvent signal = new AutoResetEvent(false);
	private ValidateThread thread;
	private long lastCheck = 0;

	public static void log(String str) {
		Log.d("LicenseService", str);
		((FileLogger) ServiceLocator.getService(5)).logTagged("LicenseService", str);
	}

	/**
	 * 0 registered (a verified permanent licence, as PlayerReportTask reads it), 1 trial (the
	 * seconds counted since the last check have not used up SoftValidate's time: its default for
	 * a player without licence, or a timed licence's days), anything else expired.
	 */
	static int getLicenseStatus(LicenseService service) {
		Context context = ((PlayerContext) ServiceLocator.getService(1)).getContext();
		SoftValidate sv = SoftValidate.instance();
		AuthorizationModel model = sv.getAuthorization(sv.getCode(DeviceUtils.getDeviceId(context)), context);
		long now = System.currentTimeMillis();
		int elapsed = service.lastCheck == 0 ? 0 : (int) ((now - service.lastCheck) / 1000);
		service.lastCheck = now;
		if (model != null && model.isPermanent && sv.isRegistered(model, context)) {
			return 0;
		}
		return sv.isExpired(elapsed, context) ? 2 : 1;
	}

	public synchronized void start() {
		if (thread == null) {
			thread = new ValidateThread(this);
			thread.start();
		}
	}

	public synchronized void stop() {
		if (thread != null) {
			thread.shutdown();
			thread = null;
		}
	}
}
