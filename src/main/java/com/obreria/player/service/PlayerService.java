/*
 * Runs the player's background work. onCreate points the server endpoint at the stored server
 * address and builds the routines and monitors. It registers the routines with ServiceRegistry and
 * starts each one through onLoadStart before starting the monitor and licence threads. onDestroy
 * undoes these steps: it stops the threads, removes exactly the listeners it added and calls
 * onLoadEnd on each of them.
 */
package com.obreria.player.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.obreria.player.data.PlayerSettings;
import com.obreria.player.data.ServerEndpoint;
import com.obreria.player.data.ServiceRegistry;
import com.obreria.player.listener.LoadListener;
import com.obreria.player.runtime.ServiceLocator;
import com.obreria.player.service.action.ActionRoutine;
import com.obreria.player.service.datarequest.DataRoutine;
import com.obreria.player.service.download.DownloadManager;
import com.obreria.player.service.led.LedRoutine;
import com.obreria.player.service.monitor.ClockService;
import com.obreria.player.service.monitor.LicenseService;
import com.obreria.player.service.monitor.MonitorService;
import com.obreria.player.service.monitor.PowerService;

import java.util.ArrayList;
import java.util.List;

/**
 * The player's background service, started by PlayerActivity. It points the server endpoint at
 * the configured server, hands the routines to the ServiceRegistry, starts them through their
 * LoadListener and runs the heartbeat and licence check. Android creates it once however often
 * it is started, so the threads start in onCreate and end in onDestroy.
 */
public class PlayerService extends Service {
	/**
	 * Tracks the routines this instance started, so onDestroy removes and ends those routines
	 * only.
	 */
	private final List<LoadListener> listeners = new ArrayList<LoadListener>();
	private MonitorService monitorService;
	private LicenseService licenseService;

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported, so clients can only start and stop the service.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		PlayerSettings settings = (PlayerSettings) ServiceLocator.getService(2);
		ServerEndpoint endpoint = (ServerEndpoint) ServiceLocator.getService(8);
		// Runs before the routines are created, so they see the configured host and device port.
		endpoint.setHost(settings.getServerIp());
		endpoint.setDevicePort(settings.getServerPort());

		monitorService = new MonitorService();
		licenseService = new LicenseService();
		ActionRoutine actions = new ActionRoutine();
		DownloadManager downloads = new DownloadManager();
		DataRoutine data = new DataRoutine();
		LedRoutine led = new LedRoutine();
		ClockService clock = new ClockService();

		ServiceRegistry registry = (ServiceRegistry) ServiceLocator.getService(7);
		registry.setActionRoutine(actions);
		registry.setDownloadManager(downloads);
		registry.setDataRoutine(data);
		registry.setLedRoutine(led);
		registry.setClockService(clock);
		// PowerService shares the LicenseService instance but is not a LoadListener here, so it
		// gets no start or end call.
		registry.setPowerService(new PowerService(licenseService));

		listeners.add(actions);
		listeners.add(downloads);
		listeners.add(data);
		listeners.add(led);
		listeners.add(clock);
		// Added to the registry before any routine starts.
		registry.getItems().addAll(listeners);
		for (LoadListener listener : listeners) {
			// Routines start in list order: actions, downloads, data, LED, then clock.
			listener.onLoadStart();
		}

		monitorService.start();
		licenseService.start();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Asks Android to restart the service after the system kills it; the restart passes a null
		// intent.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		// Stops the threads first, before the routines they may reach are ended.
		monitorService.stop();
		licenseService.stop();
		ServiceRegistry registry = (ServiceRegistry) ServiceLocator.getService(7);
		// Removes only this instance's listeners, leaving other registry items in place.
		registry.getItems().removeAll(listeners);
		for (LoadListener listener : listeners) {
			listener.onLoadEnd();
		}
		// Cleared so that a repeated onDestroy finds nothing left to end.
		listeners.clear();
		super.onDestroy();
	}
}
