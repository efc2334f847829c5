/*
 * Keeps the program sync task cycling. onResult enqueues a new ProgramSyncTask whose result
 * listener is this scheduler, so each outcome triggers onResult again, and onStateChanged(false)
 * resets lastRun to the epoch so that the following result enqueues even on failure.
 */
package com.obreria.player.service.scheduled.tasks;

import com.obreria.player.service.action.ActionHandler;
import com.obreria.player.service.action.ActionQueue;
import com.obreria.player.service.action.ActionTask;
import com.obreria.player.service.action.StateCallback;

import java.util.Date;

public final class ProgramSyncScheduler
        extends ActionHandler
        implements StateCallback {

    private volatile Date lastRun = new Date(0);

    public ProgramSyncScheduler(ActionQueue q) {
        super(q);
    }

    @Override
    public void onResult(boolean isSuccess) {
        Date currTime = new Date();
        Date threshold = new Date(currTime.getTime() - 1000 * 60 * 60);
        // On failure, the task is enqueued only once lastRun is more than 3,600,000 ms (one hour)
        // in the past.
        if (isSuccess || threshold.compareTo(lastRun) > 0) {
            lastRun = currTime;
            ActionTask task = new ProgramSyncTask();
            task.setResultListener(this);
            queue.enqueue(task);
        }
    }

    @Override
    public void onStateChanged(boolean successful) {
        if (!successful) {
            lastRun = new Date(0);
        }
    }
}
