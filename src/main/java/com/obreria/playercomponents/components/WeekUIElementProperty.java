/*
 * Holds the style settings WeekUI parses from the element data once and reuses on later renders.
 */
package com.obreria.playercomponents.components;

class WeekUIElementProperty {
	final WeekUI weekUI;
	
	public WeekUIElementProperty(WeekUI weekUI) {
		this.weekUI = weekUI;
	}

	String format;
	String fontName;
	float fontSize;
	
	int backColor;
	int foreColor;
	boolean transparent;
	boolean bold;
	boolean italic;
}
