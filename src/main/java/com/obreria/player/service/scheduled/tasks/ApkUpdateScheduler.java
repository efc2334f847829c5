/*
 * Throttles how often ApkUpdateTask is queued. onResult enqueues a new task when forced by a true
 * flag or when the previous enqueue is more than two hours old. It registers this scheduler as the
 * task's result listener. onStateChanged with false clears the timestamp, so the next onResult
 * enqueues at once.
 */
package com.obreria.player.service.scheduled.tasks;

import com.obreria.player.service.action.ActionHandler;
import com.obreria.player.service.action.ActionQueue;
import com.obreria.player.service.action.ActionTask;
import com.obreria.player.service.action.StateCallback;

import java.util.Date;

public final class ApkUpdateScheduler extends ActionHandler implements StateCallback {
	/**
	 * Time of the last enqueue. It starts at the epoch, so the first onResult always enqueues. It
	 * is volatile so writes from either callback are visible across threads.
	 */
	private volatile Date lastRun = new Date(0);

	public ApkUpdateScheduler(ActionQueue queue) {
		super(queue);
	}

	@Override
	public final void onResult(boolean successful) {
		Date now = new Date();
		// 120 minutes is 7,200,000 ms. With lastRun at 10:00, an unforced call at 11:59 is skipped
		// and one at 12:01 enqueues.
		Date threshold = new Date(now.getTime() - 1000 * 60 * 120);
		// run when forced or when the last run is older than two hours
		if (successful || threshold.compareTo(lastRun) > 0) {
			lastRun = now;
			ActionTask task = new ApkUpdateTask();
			task.setResultListener(this);
			super.queue.enqueue(task);
		}
	}

	@Override
	public final void onStateChanged(boolean successful) {
		if (!successful) {
			lastRun = new Date(0);
		}
	}
}
