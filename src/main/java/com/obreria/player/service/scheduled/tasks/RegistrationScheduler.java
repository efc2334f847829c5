/*
 * Enqueues a new RegistrationTask for every result it receives, success or failure, with no time
 * gate. It does not register itself as the task's result listener.
 */
package com.obreria.player.service.scheduled.tasks;

import com.obreria.player.service.action.ActionHandler;
import com.obreria.player.service.action.ActionQueue;
import com.obreria.player.service.action.ActionTask;
import com.obreria.player.service.action.ResultCallback;

public final class RegistrationScheduler
        extends ActionHandler
        implements ResultCallback {

    public RegistrationScheduler(ActionQueue q) {
        super(q);
    }

    @Override
    public void onResult(boolean isSuccess) {
        ActionTask task = new RegistrationTask();
        queue.enqueue(task);
    }
}
