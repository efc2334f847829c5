/*
 * Declares the gesture library's license server setup, with libraries loaded through
 * LibraryLoader.
 */
package com.weltarix.processor;

public class NativeGestureProcessor extends LibraryLoader {
    public static native boolean LicenseServerConfig(String address, int port);
}
