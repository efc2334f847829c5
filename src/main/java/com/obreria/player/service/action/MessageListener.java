/*
 * Receives text log lines; ActionRoutine implements it for thread and task logging.
 */
package com.obreria.player.service.action;

public interface MessageListener {
	public void onMessage(String log);
}
