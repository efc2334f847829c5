/*
 * Holds one rendered entry: its bitmap, pixels per frame and direction code, which defaults to rl.
 */
package com.obreria.playercomponents.components.rss;

import android.graphics.Bitmap;

class TextItem {

	final RssView rssView;
	public Bitmap bitmap;
	public int speed;
	public String moveDirection;

	TextItem(RssView rssView) {
		this.rssView = rssView;
		this.moveDirection = "rl";
	}

}
