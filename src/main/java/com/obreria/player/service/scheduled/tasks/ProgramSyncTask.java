/*
 * Downloads the program assignments for this device and hands them to the power service's program
 * handler. execute gets the context and endpoint from ServiceLocator, asks ProgramSendClient for
 * entries by device id, and passes a non-null array to applyPrograms. A null array is logged and
 * reported as a failure. isReady waits up to 5000 ms for the endpoint.
 */
package com.obreria.player.service.scheduled.tasks;

import android.content.Context;

import com.obreria.models.db.ProgramSendModel;
import com.obreria.player.data.PlayerContext;
import com.obreria.player.data.ServiceRegistry;
import com.obreria.player.service.monitor.PowerService;
import com.obreria.player.data.ServerEndpoint;
import com.obreria.player.runtime.ServiceLocator;
import com.obreria.player.service.action.ActionTask;
import com.obreria.player.device.DeviceUtils;
import com.obreria.player.remote2.ProgramSendClient;

import lombok.SneakyThrows;

/**
 * Fetches the programs sent to this player and hands them on for playback.
 */
@SuppressWarnings("FieldCanBeLocal")
public final class ProgramSyncTask extends ActionTask {

    private String logTag = getClass().getSimpleName();

    @Override
    public boolean isReady() {
        final ServerEndpoint se = (ServerEndpoint)
                ServiceLocator.getService(8);
        return se.waitReady(5000);
    }

    @SneakyThrows
    @Override
    public boolean execute() {
        boolean isSuccess = false;
        try {
            final Context c = ((PlayerContext)
                    ServiceLocator.getService(1)).getContext();
            final ServerEndpoint se = (ServerEndpoint)
                    ServiceLocator.getService(8);
            String deviceId = DeviceUtils.getDeviceId(c);
            String baseUrl = se.getUrl();
            ProgramSendClient client = new ProgramSendClient(baseUrl);
            ProgramSendModel[] ps = client.findByDeviceId(deviceId);
            // An empty array is still non-null, so it is applied and counts as success; only null
            // fails.
            if (ps != null) {
                super.log(logTag + ":programSet length " + ps.length);
                final PowerService ser = ((ServiceRegistry)
                        ServiceLocator.getService(7)).getPowerService();
                ser.getProgramHandler().applyPrograms(ps);
                isSuccess = true;
            } else {
                super.log(logTag + ":programSet==null");
            }
            super.log(logTag + ":sync program " + isSuccess);
        } catch (Exception ex) {
            super.log("Exception in " + logTag + ":" + ex.toString());
            ex.printStackTrace();
        }
        super.notifyResult(isSuccess);
        return isSuccess;
    }
}
