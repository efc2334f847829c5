/*
 * Lists four playback states a component can be in.
 */
package com.obreria.playercomponents.components.util;

public enum State {
	NONE, PLAYING, PAUSED, STOPED
}
