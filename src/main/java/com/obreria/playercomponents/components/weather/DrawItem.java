/*
 * One drawing instruction; type decides which of the other fields toBitmap reads.
 */
package com.obreria.playercomponents.components.weather;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;

class DrawItem {
	public static final int DRAWTYPE_BITMAP = 1;
	public static final int DRAWTYPE_TEXT = 2;
	public static final int DRAWTYPE_LINE = 3;
	public static final int DRAWTYPE_POINT = 4;
	public int type;
	
	public Bitmap	bitmap;
	public String text = "";
	/**
	 * For text only left and top are read, as the baseline origin; a line runs from left-top to
	 * right-bottom.
	 */
	public Rect rect;
	public int color = Color.WHITE;
	public int size = 0;
}
