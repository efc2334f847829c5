/*
 * Callback that hands one untyped result object back to its caller.
 */
package com.obreria.player.callback;

public interface ResultCallback {
	public void onResult(Object result);
}
