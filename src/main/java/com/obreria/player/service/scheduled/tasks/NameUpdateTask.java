/*
 * Sends the locally configured device name to the server for this device id. On acceptance, it
 * stores the name as the remote name in the settings. The result goes to notifyResult.
 */
package com.obreria.player.service.scheduled.tasks;

import android.content.Context;

import com.obreria.player.data.PlayerContext;
import com.obreria.player.data.PlayerSettings;
import com.obreria.player.data.ServerEndpoint;
import com.obreria.player.runtime.ServiceLocator;
import com.obreria.player.service.action.ActionTask;
import com.obreria.player.device.DeviceUtils;
import com.obreria.player.remote2.PlayerClient;

public final class NameUpdateTask extends ActionTask {
	private String tag;

	public NameUpdateTask() {
		this.tag = this.getClass().getSimpleName();
	}

	@Override
	public final boolean isReady() {
		ServerEndpoint endpoint = (ServerEndpoint) ServiceLocator.getService(8);
		// Waits up to 5,000 ms for the endpoint to report ready.
		return endpoint.waitReady(1000 * 5);
	}

	@Override
	public final boolean execute() throws InterruptedException {
		boolean successful = false;
		try {
			PlayerSettings appSettings = (PlayerSettings) ServiceLocator.getService(2);
			Context context = ((PlayerContext) ServiceLocator.getService(1)).getContext();
			ServerEndpoint endpoint = ((ServerEndpoint) ServiceLocator.getService(8));

			String macId = DeviceUtils.getDeviceId(context);
			// Surrounding whitespace is dropped, so "  Lobby " is sent and stored as "Lobby".
			String newName = appSettings.getLocalName().trim();
			super.log(tag + ":new name " + newName);

			String domain = endpoint.getUrl();
			PlayerClient playerClient = new PlayerClient(domain);
			successful = playerClient.updateName(macId, newName);
			if (successful) {
				// Only saved after the server accepts it, so a failed call leaves the previous
				// remote name in place.
				appSettings.setRemoteName(newName, context);
			}
			super.log(tag + ":update name " + successful);

		} catch (Exception e) {
			super.log("Exception in " + tag + ":" + e.toString());
			e.printStackTrace();
		}
		super.notifyResult(successful);
		return successful;
	}
}
