/*
 * Stand-in for loading the face engine's native libraries (libstlport_shared, libEnFaceProc,
 * libMatchImageProc, libEnAllProc; not in the tree) in com.weltarix.processor.LibraryLoader. Their
 * methods are answered by ShadowNativeFaceProcessor and ShadowNativeGestureProcessor, so nothing
 * is loaded.
 */
package com.obreria.stubs;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.weltarix.processor.LibraryLoader")
public class ShadowLibraryLoader {
    @Implementation
    protected static void __staticInitializer__() {
    }
}
