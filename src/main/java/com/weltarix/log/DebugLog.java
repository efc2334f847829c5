/*
 * Forwards debug messages to Android's Log.d only while the shared enabled flag is true.
 */
package com.weltarix.log;

import android.util.Log;

public final class DebugLog {
    public static Boolean enabled = false;

    public static final void debug(String tag, String msg) {
        if (enabled) {
            Log.d(tag, msg);
        }
    }
}
