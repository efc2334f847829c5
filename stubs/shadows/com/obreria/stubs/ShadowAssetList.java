/*
 * Stand-in for the device's asset folder listing. On Android AssetManager.list(folder) names the
 * folder's own files and subfolders; Robolectric's asset manager (binary resources) names every file
 * below the folder by its path from there ("default/icon.png"). This keeps the first part of each
 * name, once, as the device does, so code that walks asset folders (weather icon styles) finds them.
 */
package com.obreria.stubs;

import android.content.res.AssetManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowArscAssetManager10;
import org.robolectric.shadows.ShadowArscAssetManager14;

import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.Set;

@Implements(AssetManager.class)
public class ShadowAssetList extends ShadowArscAssetManager14 {
    @Implementation
    protected static String[] nativeList(long ptr, String path) throws IOException {
        String[] names = ShadowArscAssetManager10.nativeList(ptr, path);
        if (names == null) {
            return null;
        }
        Set<String> own = new LinkedHashSet<>();
        for (String name : names) {
            int slash = name.indexOf('/');
            own.add(slash < 0 ? name : name.substring(0, slash));
        }
        return own.toArray(new String[0]);
    }
}
