/*
 * Holds one shared name and bitmap in static fields, both null until assigned.
 */
package com.weltarix.detect;

import android.graphics.Bitmap;

public final class ImageCache {
    protected static String cachedName;
    protected static Bitmap cachedBitmap;
    static {
        cachedName = null;
        cachedBitmap = null;
    }
}
