/*
 * Stand-in for the display controller's provider content://nbdd.obreria.provider.Provider, which
 * switches the screen on and off. Registered by the start and by tests
 * (Robolectric.setupContentProvider). "controlDisplay" keeps the value it is sent as the display
 * state and answers with that state.
 */
package com.obreria.stubs;

import android.os.Bundle;

public class DisplayProvider extends CallProvider {
    public static final String AUTHORITY = "nbdd.obreria.provider.Provider";

    public static volatile String state = "on";

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Bundle result = new Bundle();
        if ("controlDisplay".equals(method)) {
            state = arg;
            result.putString("result", state);
        }
        return result;
    }
}
