/*
 * Turns a box size in pixels into an ordered list of draw items.
 */
package com.obreria.playercomponents.components.weather;

import java.util.List;

interface IFragmentLayout {
	
	public List<DrawItem> doLayout(int boxwidth, int boxheight);
	
}
