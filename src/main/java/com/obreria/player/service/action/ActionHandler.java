/*
 * Base for result callbacks that keep the ActionQueue passed at construction.
 */
package com.obreria.player.service.action;

public abstract class ActionHandler implements ResultCallback {

	protected ActionQueue queue =null;
	public ActionHandler(ActionQueue queue){
		this.queue = queue ;
	}
	
}
