/*
 * Key-to-bitmap map that a Cover uses to keep overlay images ready to show.
 */
package com.obreria.playercomponents;

import android.graphics.Bitmap;

import java.util.HashMap;

class BitmapCache
{
    final Cover owner;
    private HashMap<String, Bitmap> caches;
    
    BitmapCache(Cover cover)
    {
        this.owner = cover;
        caches = new HashMap<String, Bitmap>();
    }
    
    public boolean exists(String key)
    {
        return caches.containsKey(key);
    }
    
    public Bitmap get(String key)
    {
        return caches.get(key);
    }
    
    public void put(String key, Bitmap value)
    {
        // Null bitmaps are ignored. Once there are 25 entries no put happens, not even one that
        // would replace an existing key.
        if (value != null && caches.size()<25)
            caches.put(key, value);
    }
}
