/*
 * Registers this device with the server and then reports its properties as name/value attributes.
 * execute takes settings, context and the endpoint from ServiceLocator, registers a PlayerModel
 * carrying the device id and trimmed local name, and updates the IP for that id. Only after both
 * succeed does it build the attribute list and send it in one updateAttributes call. The early
 * failure returns and the normal end both call notifyResult, which reaches any scheduler that set
 * itself as listener.
 */
package com.obreria.player.service.scheduled.tasks;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.StatFs;
import android.text.format.Formatter;

import com.obreria.models.db.PlayerAttributeModel;
import com.obreria.models.db.PlayerModel;
import com.obreria.models.network.AuthorizationModel;
import com.obreria.player.data.PlayerContext;
import com.obreria.player.data.PlayerSettings;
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
 * Registers the player on the server and reports its version, system,
 * storage and registration attributes.
 */
@SuppressWarnings("FieldCanBeLocal")
public final class PlayerReportTask extends ActionTask {

    private String logTag = getClass().getSimpleName();

    @Override
    public boolean isReady() {
        final ServerEndpoint se = (ServerEndpoint)
                ServiceLocator.getService(8);
        // Blocks for up to 5000 ms waiting for the endpoint and returns that wait's outcome.
        return se.waitReady(5000);
    }

    @SneakyThrows
    @Override
    public boolean execute() {
        // Starts false, so an exception caught below is reported as a failure.
        boolean isSuccess = false;
        try {
            final PlayerSettings s = (PlayerSettings)
                    ServiceLocator.getService(2);
            final Context c = ((PlayerContext)
                    ServiceLocator.getService(1)).getContext();
            final ServerEndpoint se = (ServerEndpoint)
                    ServiceLocator.getService(8);
            final PlayerModel play = new PlayerModel();
            final String baseUrl = se.getUrl();
            final PlayerClient client = new PlayerClient(baseUrl);
            final String mac = DeviceUtils.getDeviceId(c);
            play.setDeviceId(mac);
            // A null local name would throw on trim; the outer catch turns that into a false
            // result.
            play.setName(s.getLocalName().trim());
            // Registration and the IP update must both succeed before any attribute is built;
            // either failure reports false and returns at once.
            isSuccess = client.register(play);
            if (!isSuccess) { super.notifyResult(false); return false; }/*注册失败*/
            isSuccess = client.updateIp(mac);
            if (!isSuccess) { super.notifyResult(false); return false; }/*更新IP地址失败*/
            ArrayList<PlayerAttributeModel> updateList = new ArrayList<>();
            String appVersion = "";
            try {
                PackageManager manager = c.getPackageManager();
                PackageInfo packageInfo = manager.getPackageInfo(c.getPackageName(), 0);
                appVersion = packageInfo.versionName;/*应用程序版本号*/
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            {
                PlayerAttributeModel item = new PlayerAttributeModel();
                item.setName("version");
                item.setValue(appVersion);
                updateList.add(item);
            }
            {
                PlayerAttributeModel item = new PlayerAttributeModel();
                item.setName("os");
                item.setValue("android");
                updateList.add(item);
            }
            {
                PlayerAttributeModel item = new PlayerAttributeModel();
                item.setName("osversion");
                // The OS release and the device model are joined by one space.
                item.setValue(Build.VERSION.RELEASE + " " + Build.MODEL);
                updateList.add(item);
            }
            {
                PlayerAttributeModel item = new PlayerAttributeModel();
                item.setName("mac");
                item.setValue(DeviceUtils.getMacAddress());
                updateList.add(item);
            }
            SoftValidate sv =  SoftValidate.instance();
            // The machine code comes from the same device id used to register, and it is reused
            // below to look up the stored authorization.
            String macode = sv.getCode(mac);
            {
                PlayerAttributeModel item = new PlayerAttributeModel();
                item.setName("machinecode");
                item.setValue(macode);
                updateList.add(item);
            }
            {
                PlayerAttributeModel item = new PlayerAttributeModel();
                item.setName("storage");
                String mountPath = ((PlayerSettings)
                        ServiceLocator.getService(2)).getMountPath();
                // Sizes are block count times block size. For example, 1000 blocks of 4096 bytes
                // give 4,096,000 bytes, which Formatter renders as a readable size.
                StatFs stat = new StatFs(mountPath);
                long blockSize = stat.getBlockSize();
                long totalBlocks = stat.getBlockCount();
                long availableBlocks = stat.getAvailableBlocks();
                item.setValue(String.format("[total:%s]/[available:%s]",
                        Formatter.formatFileSize(c, totalBlocks * blockSize),
                        Formatter.formatFileSize(c, blockSize * availableBlocks)));
                updateList.add(item);
            }
            AuthorizationModel authorization = sv.getAuthorization(macode, c);
            // The device counts as registered only if an authorization exists, is permanent and
            // passes isRegistered. The short-circuit && keeps a null authorization away from
            // isRegistered.
            boolean regstd = (null != authorization) && authorization.isPermanent && sv.isRegistered(authorization, c);
            PlayerAttributeModel item = new PlayerAttributeModel();
            item.setName("registered");
            // Locale.ENGLISH keeps the sent "true" or "false" independent of the device locale.
            item.setValue(String.valueOf(regstd).toLowerCase(Locale.ENGLISH));
            updateList.add(item);
            // The authorization content is sent as the register code only when registered;
            // otherwise the list has no registercode entry.
            if (regstd) {
                String piCode = authorization.content;
                PlayerAttributeModel picode = new PlayerAttributeModel();
                picode.setName("registercode");
                picode.setValue(piCode);
                updateList.add(picode);
            }
            // The final result reflects only this call, because registration and the IP update
            // have already succeeded.
            isSuccess = client.updateAttributes(mac, updateList);
            super.log(logTag + ":report player " + isSuccess);
        } catch (Exception ex) {
            super.log("Exception in " + logTag + ":" + ex.toString());
            ex.printStackTrace();
        }
        super.notifyResult(isSuccess);
        return isSuccess;
    }
}
