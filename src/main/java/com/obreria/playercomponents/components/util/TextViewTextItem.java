/*
 * Holds one rendered item: its bitmap and the scroll settings the draw thread reads, with
 * direction defaulting to "rl".
 */
package com.obreria.playercomponents.components.util;

import android.graphics.Bitmap;

class TextViewTextItem {

	final TextView textView;

	public Bitmap bitmap;
	public int speed;
	public int times;
	public String moveDirection;

	TextViewTextItem(TextView textView) {
		this.textView = textView;
		moveDirection = "rl";
	}
}
