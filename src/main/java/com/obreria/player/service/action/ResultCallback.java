/*
 * Callback that receives a boolean outcome; ActionHandler subclasses implement it.
 */
package com.obreria.player.service.action;

public interface ResultCallback {
	public void onResult(boolean result);
}
