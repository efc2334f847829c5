/*
 * Mirrors the stored duty-time group to the server as a set of "switch" attributes for this
 * device. Each stored string becomes one attribute with that name. If the group is empty, it asks
 * the server to remove the "switch" group instead. The server's answer is passed to notifyResult.
 * Any exception counts as failure.
 */
package com.obreria.player.service.scheduled.tasks;

import android.content.Context;

import com.obreria.models.db.PlayerAttributeModel;
import com.obreria.player.data.DutyTimeStore;
import com.obreria.player.data.PlayerContext;
import com.obreria.player.data.ServerEndpoint;
import com.obreria.player.runtime.ServiceLocator;
import com.obreria.player.service.action.ActionTask;
import com.obreria.player.device.DeviceUtils;
import com.obreria.player.remote2.PlayerClient;

import java.util.ArrayList;
import java.util.List;

public final class ShutdownTimeTask extends ActionTask {
	private String tag;

	public ShutdownTimeTask() {
		this.tag = this.getClass().getSimpleName();
	}

	@Override
	public final boolean isReady() {
		ServerEndpoint endpoint = (ServerEndpoint) ServiceLocator.getService(8);
		return endpoint.waitReady(1000 * 5);
	}

	@Override
	public final boolean execute() throws InterruptedException {
		boolean successful = false;
		try {
			Context context = ((PlayerContext) ServiceLocator.getService(1)).getContext();
			ServerEndpoint endpoint = ((ServerEndpoint) ServiceLocator.getService(8));
			String macId = DeviceUtils.getDeviceId(context);

			ArrayList<PlayerAttributeModel> attrs = new ArrayList<PlayerAttributeModel>();
			// One attribute per stored entry, in list order; duplicates are sent as separate
			// attributes.
			List<String> timeGroup = ((DutyTimeStore)ServiceLocator.getService(6)).getGroup().getStringList();
			for(String time : timeGroup) {
				PlayerAttributeModel attr = new PlayerAttributeModel();
				attr.setName("switch");
				attr.setValue(time);
				attrs.add(attr);
			}

			String domain = endpoint.getUrl();
			PlayerClient playerClient = new PlayerClient(domain);
			// With two stored entries, two attributes are sent in one update. With none, the whole
			// "switch" group is removed rather than sending an empty list.
			if(attrs.size() > 0) {
				successful = playerClient.updateAttributeGroup(macId, attrs);				
			}
			else {
				successful = playerClient.removeAttributeGroup(macId, "switch");				
			}
			super.log(tag + ":update shutdown time " + successful);
		} catch (Exception e) {
			super.log("Exception in " + tag + ":" + e.toString());
			e.printStackTrace();
		}
		super.notifyResult(successful);
		return successful;
	}
}
