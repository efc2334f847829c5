/*
 * Stores snapshot bitmaps by string key and shows a stored one at a position.
 */
package com.obreria.playercomponents.core;

import android.graphics.Bitmap;

public interface ICover {
	void show(String id, int x, int y);

	boolean cached(String id);

	void cache(String id, Bitmap bitmap);
}
