/*
 * Stand-in for the device firmware's system provider content://com.obreria.provider.QHProvider.
 * Registered by the start and by tests (Robolectric.setupContentProvider). It answers with the
 * device id and work directory it is given, keeps the time and volume it is sent, and has no
 * screenshot (the player then draws its own views).
 */
package com.obreria.stubs;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class QHProvider extends CallProvider {
    public static final String AUTHORITY = "com.obreria.provider.QHProvider";

    public static volatile String deviceId = "00:11:22:33:44:55";
    public static volatile String workDirectory;
    public static volatile String volume = "50|50";
    public static volatile String dateTime;
    /** Every call as "method arg", in order. */
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<>());

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        calls.add(method + " " + arg);
        Bundle result = new Bundle();
        switch (method) {
            case "getDeviceId":
                result.putString("result", deviceId);
                break;
            case "getWorkDirectory":
                result.putString("result", workDirectory);
                break;
            case "setDateTime":
                dateTime = arg;
                result.putBoolean("result", true);
                break;
            case "getVolume":
                result.putString("result", volume);
                break;
            case "setVolume":
                volume = arg;
                result.putBoolean("result", true);
                break;
            case "shouldClean":
            case "shouldExitWhenShutdown":
                result.putBoolean("result", false);
                break;
            default:
                break;
        }
        return result;
    }
}
