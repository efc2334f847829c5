/*
 * Static helpers that query or command the device platform. Most calls go by method name to a
 * content provider's call and read a "result" entry from the returned Bundle, falling back to a
 * default when that fails. Reboot, shutdown, online-time and power-schedule requests are sent as
 * broadcasts instead. Emulator checks return fixed values without asking the provider, and
 * getMacAddress reads the network interfaces directly.
 */
package com.obreria.player.device;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;

import com.obreria.common.android.AndroidHelper;
import com.obreria.models.dutytime.DutyTimeGroup;
import com.obreria.player.data.DutyTimeStore;
import com.obreria.player.data.PlayerContext;
import com.obreria.player.data.PlayerSettings;
import com.obreria.player.runtime.ServiceLocator;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

public final class DeviceUtils {
    @SuppressLint("DefaultLocale")
    public static String getMacAddress() {
        // The emulator model name yields a fixed address instead of a scan of the interfaces.
        if (Build.MODEL.equalsIgnoreCase("sdk")) {
            return "00:11:22:33:44:55";
        } else {
            try {
                // Takes the first physical multicast interface, preferring an "eth" one
                NetworkInterface networkInterface = null;
                for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
                     en.hasMoreElements(); ) {
                    NetworkInterface intf = en.nextElement();
                    if (intf == null) continue;
                    byte[] mac = intf.getHardwareAddress();
                    if (mac == null || mac.length <= 1) continue;
                    if (intf.isVirtual()) continue;
                    if (intf.isLoopback()) continue;
                    if (!intf.supportsMulticast()) continue;
                    // The first interface that passes every filter is kept. Any later one whose
                    // name starts with "eth" replaces it, so the last such interface wins.
                    if (networkInterface == null) {
                        networkInterface = intf;
                        continue;
                    }
                    if (intf.getName().toLowerCase().startsWith("eth")) {
                        networkInterface = intf;
                        continue;
                    }
                }
                if (networkInterface == null) {
                    return "";
                }

                byte[] mac = networkInterface.getHardwareAddress();
                StringBuffer sb = new StringBuffer();
                // Formats the first six bytes as colon-separated uppercase hex pairs.
                sb.append(toHexByte(mac[0])).append(":")
                        .append(toHexByte(mac[1])).append(":")
                        .append(toHexByte(mac[2])).append(":")
                        .append(toHexByte(mac[3])).append(":")
                        .append(toHexByte(mac[4])).append(":")
                        .append(toHexByte(mac[5]));
                return sb.toString();
            } catch (SocketException e) {
                e.printStackTrace();
            }

            // Reached only after a SocketException; callers get an empty string, the same as when
            // no interface qualifies.
            return "";
        }
    }

    @SuppressLint("DefaultLocale")
    private static String toHexByte(byte num) {
        // Maps the signed byte to 0..255, then pads to two digits: -1 becomes 255, "ff", "FF"; 10
        // becomes "a", "0a", "0A".
        int value = num;
        if (value < 0) {
            value += 256;
        }
        String d = Integer.toHexString(value);
        while (d.length() < 2) {
            d = "0" + d;
        }

        return d.toUpperCase();
    }

    public static void reboot(Context context) {
        Intent intent = new Intent("qihang.intent.action.REBOOT");
        context.sendBroadcast(intent);
    }

    public static void setTimeOnline(Context context, boolean enable) {
        Intent intent = new Intent("qihang.intent.action.TIMEONLINE");
        intent.putExtra("enable", enable);
        context.sendBroadcast(intent);
    }

    /**
     * Saves the group through the DutyTimeStore held as service 6 before broadcasting, so getGroup
     * returns the new schedule even if nothing handles the broadcast. The schedule travels as the
     * group's string list under "power_string".
     */
    public static void applyPowerSchedule(DutyTimeGroup group) {
        Intent intentboot = new Intent("qihang.intent.action.POWER");
        DutyTimeStore store = (DutyTimeStore) ServiceLocator.getService(6);
        Context context = ((PlayerContext) ServiceLocator.getService(1)).getContext();

        store.setGroup(group);
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("power_string", group.getStringList());
        intentboot.putExtras(bundle);
        context.sendBroadcast(intentboot);
    }

    @SuppressLint("SimpleDateFormat")
    public static boolean setSystemTime(Context context, Date date) {
        boolean result = false;
        try {
            // In the string passed to the provider's setDateTime method, hyphens separate the time
            // fields, not colons.
            String dateString = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss").format(date);

            Uri uri = Uri.parse("content://com.obreria.provider.QHProvider");
            Bundle bundle = context.getContentResolver().call(uri, "setDateTime", dateString, null);
            // Any failure, including a null Bundle, leaves the result false.
            result = bundle.getBoolean("result", false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public static void shutdown(Context context) {
        context.sendBroadcast(new Intent("qihang.intent.action.SHUTDOWN"));
    }

    public static String getDeviceId(Context context) {
        String result = null;
        if (AndroidHelper.isEmulator()) {
            result = "00:11:22:33:44:55";
        } else {
            try {
                Uri uri = Uri.parse("content://com.obreria.provider.QHProvider");
                Bundle bundle = context.getContentResolver().call(uri, "getDeviceId", null, null);
                // Any exception is swallowed, so a failed call returns null.
                result = bundle.getString("result");
            } catch (Exception e) {
            }
        }

        return result;
    }

    public static String getVersionName(Context context) {
        // Returns an empty string when the package lookup fails.
        String result = "";
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            result = packInfo.versionName;
        } catch (Exception e) {
        }

        return result;
    }

    public static ArrayList<Map<String, String>> getWorkDirectories(Context context) {
        ArrayList<Map<String, String>> value = new ArrayList<>();

        // On the emulator, external storage serves as both name and path of a single entry.
        if (AndroidHelper.isEmulator()) {
            Map<String, String> map = new HashMap<>();
            map.put("name", Environment.getExternalStorageDirectory().getPath());
            map.put("path", Environment.getExternalStorageDirectory().getPath());
            value.add(map);
        } else {
            try {
                Uri uri = Uri.parse("content://com.obreria.provider.QHProvider");
                Bundle bundle = context.getContentResolver().call(uri, "getWorkDirectory", null, null);
                Object result = bundle.get("result");
                // The provider answers either with a single path String, used as both name and
                // path, or with a Bundle of parallel "name" and "path" arrays paired by index.
                if (result instanceof String) {
                    Map<String, String> map = new HashMap<>();
                    map.put("name", (String) result);
                    map.put("path", (String) result);
                    value.add(map);
                } else if (result instanceof Bundle) {
                    Bundle res = (Bundle) result;
                    String[] paths = res.getStringArray("path");
                    String[] names = res.getStringArray("name");
                    for (int i = 0; i < names.length; i++) {
                        Map<String, String> map = new HashMap<>();
                        map.put("name", names[i]);
                        map.put("path", paths[i]);
                        value.add(map);
                    }
                }
            } catch (Exception e) {
                // On failure the list keeps whatever entries were added before the exception,
                // possibly none.
                e.printStackTrace();
            }
        }

        return value;
    }

    public static boolean shouldClean(Context context) {
        boolean result = false;

        try {
            PlayerSettings setting = (PlayerSettings) ServiceLocator.getService(2);
            // Passes the PlayerSettings mount path (service 2) so the provider answers for that
            // storage; the result defaults to false on failure.
            String path = setting.getMountPath();

            Uri uri = Uri.parse("content://com.obreria.provider.QHProvider");
            Bundle bundle = context.getContentResolver().call(uri, "shouldClean", path, null);
            result = bundle.getBoolean("result", false);
        } catch (Exception e) {
        }

        return result;
    }

    public static boolean shouldExitOnShutdown(Context context) {
        boolean result = true;

        try {
            PlayerSettings setting = (PlayerSettings) ServiceLocator.getService(2);
            String path = setting.getMountPath();

            Uri uri = Uri.parse("content://com.obreria.provider.QHProvider");
            Bundle bundle = context.getContentResolver().call(uri, "shouldExitWhenShutdown", path, null);
            // Unlike shouldClean, this defaults to true both when the call fails and when the
            // Bundle lacks the key.
            result = bundle.getBoolean("result", true);
        } catch (Exception e) {
        }

        return result;
    }
}
