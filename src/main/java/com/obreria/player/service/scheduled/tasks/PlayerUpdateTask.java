/*
 * Pulls this device's player record from the server and applies it locally. It reconciles the
 * display name between settings and server and turns the "switch" attribute list into a power
 * schedule. It mirrors every attribute into the AttributeStore, forwards the "displaytime" list to
 * a content provider, and installs the server's register code as the signature when it differs
 * from the stored authorization. Success is reported only when a record came back and no exception
 * escaped; errors from the provider call are swallowed and do not count.
 */
package com.obreria.player.service.scheduled.tasks;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.obreria.models.db.PlayerAttributeModel;
import com.obreria.models.db.PlayerModel;
import com.obreria.models.dutytime.DutyTimeGroup;
import com.obreria.models.network.AuthorizationModel;
import com.obreria.player.data.AttributeStore;
import com.obreria.player.data.PlayerContext;
import com.obreria.player.data.PlayerSettings;
import com.obreria.player.data.ServiceRegistry;
import com.obreria.player.service.monitor.PowerService;
import com.obreria.player.data.ServerEndpoint;
import com.obreria.player.runtime.ServiceLocator;
import com.obreria.player.service.action.ActionTask;
import com.obreria.player.device.DeviceUtils;
import com.obreria.player.remote2.PlayerClient;
import com.obreria.validate.SoftValidate;

import java.util.ArrayList;

import lombok.SneakyThrows;

/**
 * Fetches the player record from the server and applies its name, attributes,
 * schedules and registration code locally.
 */
@SuppressWarnings("FieldCanBeLocal")
public final class PlayerUpdateTask extends ActionTask {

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
            final PlayerSettings s = (PlayerSettings)
                    ServiceLocator.getService(2);
            final PlayerContext pc = (PlayerContext)
                    ServiceLocator.getService(1);
            final Context c = pc.getContext();
            final ServerEndpoint se = (ServerEndpoint)
                    ServiceLocator.getService(8);
            PlayerModel player;
            final String mac = DeviceUtils.getDeviceId(c);
            final String baseUrl = se.getUrl();
            PlayerClient client = new PlayerClient(baseUrl);
            player  = client.findByDeviceId(mac);
            if (null != player) {
                String name = player.getName();
                // A null server name is treated as empty so the equals checks below cannot throw.
                if (name == null)
                    name = "";
                super.log(logTag + "name:" + name);
                String localName = s.getLocalName();
                String remoteName = s.getRemoteName();
                // There are three cases. If the server name equals the local name, it is just
                // recorded as the remote name. If it equals the last recorded remote name, the
                // local name is pushed and recorded only when updateName succeeds. Otherwise the
                // server name is adopted both locally and as the remote name. For example, local
                // "Lobby", remote "Hall" and server "Hall" cause the server to be renamed to
                // "Lobby".
                if (name.equals(localName)) {
                    s.setRemoteName(name, c);
                } else if (name.equals(remoteName)) {
                    if (client.updateName(mac, localName)) {
                        s.setRemoteName(localName, c);
                    }
                } else {
                    s.setLocalName(name, c);
                    s.setRemoteName(name, c);
                }
                // The values of the "switch" attribute form a DutyTimeGroup, which is applied as
                // the device power schedule.
                ArrayList<String> switchList = player.GetAttributeList("switch");
                DutyTimeGroup group = new DutyTimeGroup();
                group.setList(switchList);
                DeviceUtils.applyPowerSchedule(group);
                final AttributeStore as = (AttributeStore)
                        ServiceLocator.getService(10);
                ArrayList<String> attrNameList = new ArrayList<>();
                ArrayList<PlayerAttributeModel> list = player.getAttributes();
                for (PlayerAttributeModel item : list) {
                    // Names are lowercased before storing, so names that differ only in case map
                    // to one key.
                    String itemName = item.getName().toLowerCase();
                    String itemValue = item.getValue();
                    as.setAttribute(itemName, itemValue);
                    attrNameList.add(itemName);
                }
                // Runs only after every received attribute is stored, and is passed the full list
                // of received names.
                AttributeStore.removeStaleAttributes(attrNameList);
                ArrayList<String> listSwitch = player.GetAttributeList("displaytime");
                Context context = pc.getContext();
                // An exception from the provider call is printed only and does not change the
                // result.
                try {
                    Uri uri= Uri.parse("content://com.obreria.switchscreen.provider.TransferProvider");
                    Bundle bundle= new Bundle();
                    bundle.putStringArrayList("list", listSwitch);
                    context.getContentResolver().call(uri, "switchWithList", null, bundle);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                String picodeName = "registercode";
                String picode = player.GetAttributeString(picodeName);/*注册码*/
                String macodeName = "machinecode";
                String macode = player.GetAttributeString(macodeName);/*机器码*/
                if (picode == null) {
                    // Treating a missing register code as empty lets the equals check below run
                    // without a null check.
                    picode = "";
                }
                SoftValidate sv =  SoftValidate.instance();
                AuthorizationModel authorization = sv.getAuthorization(macode, c);
                // The signature is rewritten when no authorization exists for the server's machine
                // code or its content differs from the server's register code. The license handler
                // is told only when setSignature returns true.
                if ((null == authorization) || (!picode.equals(authorization.content))) {
                    if (sv.setSignature(picode, macode, c)) {
                        PowerService ps = ((ServiceRegistry)
                                ServiceLocator.getService(7)).getPowerService();
                        ps.getLicenseHandler().onSignatureChanged();
                    }
                }
                isSuccess = true;
            } else {
                super.log(logTag + ":player==null");
            }
            super.log(logTag + ":get player " + isSuccess);
        } catch (Exception ex) {
            super.log("Exception in " + logTag + ":" + ex.toString());
            ex.printStackTrace();
        }
        super.notifyResult(isSuccess);
        return isSuccess;
    }
}
