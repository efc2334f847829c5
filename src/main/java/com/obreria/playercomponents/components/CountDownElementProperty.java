/*
 * Holds the countdown settings that CountDown.buildBitmap parses once from element data and reuses
 * on every later redraw.
 */
package com.obreria.playercomponents.components;

import java.util.Date;

class CountDownElementProperty {
	final CountDown owner;
	CountDownElementProperty(CountDown owner) {
		this.owner = owner;
	}
	public String format;
	public int backColor;
	public int foreColor;
	public String fontName;
	public float fontSize;
	public boolean bold;
	public boolean italic;
	public boolean transparent;
	public Date end;
}
