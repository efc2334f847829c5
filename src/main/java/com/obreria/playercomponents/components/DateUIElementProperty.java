/*
 * Holds the date element settings that DateUI.buildBitmap parses once and reuses on later redraws.
 */
package com.obreria.playercomponents.components;

class DateUIElementProperty {

	final DateUI owner;
	DateUIElementProperty(DateUI owner) {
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
	
}
