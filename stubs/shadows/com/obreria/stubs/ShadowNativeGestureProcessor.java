/*
 * Stand-in for the gesture side of the face engine's native libraries (not in the tree) behind
 * com.weltarix.processor.NativeGestureProcessor. Its licence server config accepts the address it
 * is given and remembers it; nothing is called over the network.
 */
package com.obreria.stubs;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.weltarix.processor.NativeGestureProcessor")
public class ShadowNativeGestureProcessor {
    public static volatile String licenceHost;
    public static volatile int licencePort;

    @Implementation
    protected static boolean LicenseServerConfig(String address, int port) {
        licenceHost = address;
        licencePort = port;
        return true;
    }

    /** Called by tests before each run: the state lives in statics. */
    public static void reset() {
        licenceHost = null;
        licencePort = 0;
    }
}
