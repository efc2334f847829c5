/*
 * Enqueues a fresh NameUpdateTask on every onResult call, whatever the flag, without throttling or
 * a result listener.
 */
package com.obreria.player.service.scheduled.tasks;

import com.obreria.player.service.action.ActionHandler;
import com.obreria.player.service.action.ActionQueue;

public final class NameUpdateScheduler extends ActionHandler {
	public NameUpdateScheduler(ActionQueue queue) {
		super(queue);
	}

	@Override
	public final void onResult(boolean successful) {
		NameUpdateTask task = new NameUpdateTask();
		super.queue.enqueue(task);
		
	}
}
