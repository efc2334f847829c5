/*
 * Enqueues a fresh ShutdownTimeTask on every onResult call, whatever the flag, with no throttling
 * and no result listener set on the task.
 */
package com.obreria.player.service.scheduled.tasks;

import com.obreria.player.service.action.ActionHandler;
import com.obreria.player.service.action.ActionQueue;
import com.obreria.player.service.action.ResultCallback;

public final class ShutdownTimeScheduler extends ActionHandler implements ResultCallback {
	public ShutdownTimeScheduler(ActionQueue queue) {
		super(queue);
	}

	@Override
	public final void onResult(boolean successful) {
		ShutdownTimeTask task = new ShutdownTimeTask();
		super.queue.enqueue(task);
		
	}
}
