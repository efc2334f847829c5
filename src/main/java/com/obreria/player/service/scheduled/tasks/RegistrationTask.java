/*
 * Sends the device's registration state to the server as attributes. It derives the machine code
 * from the device id and looks up the stored authorization. It then posts "registered" and, when
 * registered, "registercode" in one updateAttributes call, and that call's outcome becomes the
 * task result. Unlike PlayerReportTask, it neither registers the player nor sends any other
 * attribute.
 */
package com.obreria.player.service.scheduled.tasks;

import android.content.Context;

import com.obreria.models.db.PlayerAttributeModel;
import com.obreria.models.network.AuthorizationModel;
import com.obreria.player.data.PlayerContext;
import com.obreria.player.data.ServerEndpoint;
import com.obreria.player.runtime.ServiceLocator;
import com.obreria.player.service.action.ActionTask;
import com.obreria.player.device.DeviceUtils;
import com.obreria.player.remote2.PlayerClient;
import com.obreria.validate.SoftValidate;

import java.util.ArrayList;
import java.util.Locale;

import lombok.SneakyThrows;

/**
 * Reports the local registration state of the player to the server.
 */
@SuppressWarnings("FieldCanBeLocal")
public final class RegistrationTask extends ActionTask {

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
            final ArrayList<PlayerAttributeModel> list = new ArrayList<>();
            final SoftValidate sv = SoftValidate.instance();
            final String deviceId = DeviceUtils.getDeviceId(c);
            String macode = sv.getCode(deviceId);
            AuthorizationModel authorization = sv.getAuthorization(macode, c);
            // True only for an existing, permanent authorization that isRegistered accepts. The
            // short-circuit && keeps a null authorization away from its fields and from
            // isRegistered.
            boolean regstd = (null != authorization) && authorization.isPermanent && sv.isRegistered(authorization, c);
            PlayerAttributeModel item = new PlayerAttributeModel();
            item.setName("registered");
            item.setValue(String.valueOf(regstd).toLowerCase(Locale.ENGLISH));
            list.add(item);
            // Only a registered device sends its authorization content; an unregistered one sends
            // just registered=false.
            if (regstd) {
                String piCode = authorization.content;
                PlayerAttributeModel picode = new PlayerAttributeModel();
                picode.setName("registercode");
                picode.setValue(piCode);
                list.add(picode);
            }
            String baseUrl = se.getUrl();
            final PlayerClient client = new PlayerClient(baseUrl);
            isSuccess = client.updateAttributes(deviceId, list);
            super.log(logTag + ":set registered " + isSuccess);
        } catch (Exception ex) {
            super.log("Exception in " + logTag + ":" + ex.toString());
            ex.printStackTrace();
        }
        super.notifyResult(isSuccess);
        return isSuccess;
    }
}
