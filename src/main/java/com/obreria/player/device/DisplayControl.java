/*
 * Forwards a display command string to a separate content provider's "controlDisplay" method and
 * returns its "result" string. Returns null when the call throws or the Bundle is missing.
 */
package com.obreria.player.device;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

public final class DisplayControl {
    public static String controlDisplay(String value, Context context) {
        String result = null;
        try {
            Uri uri = Uri.parse("content://nbdd.obreria.provider.Provider");
            Bundle bundle = context.getContentResolver().call(uri, "controlDisplay", value, null);
            result = bundle.getString("result");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }
}
