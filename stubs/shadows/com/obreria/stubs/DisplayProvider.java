/*
 * Stand-in for the display controller's provider content://nbdd.obreria.provider.Provider, which
 * switches the screen on and off. Registered by the start and by tests
 * (Robolectric.setupContentProvider). "controlDisplay" keeps the value it is sent as the display
 * state and answers with that state.
 */
package com.obreria.stubs;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

public class DisplayProvider extends ContentProvider {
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

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
