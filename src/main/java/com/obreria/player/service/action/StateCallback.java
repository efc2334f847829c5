/*
 * Callback for a boolean state change, fired by ActionTask.notifyResult.
 */
package com.obreria.player.service.action;

public interface StateCallback {
	public void onStateChanged(boolean result);
}
