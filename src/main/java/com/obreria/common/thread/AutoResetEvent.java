/*
 * Emulates an auto-reset event with a semaphore whose free permit stands for the signaled state.
 * Each waitOne call consumes the permit, so one set() lets one waiter through and leaves the event
 * unsignaled again.
 */
package com.obreria.common.thread;

import android.util.Log;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * 自动重置事件
 */
public class AutoResetEvent {
    private Semaphore semaphore;
    private String tag = com.obreria.common.thread.AutoResetEvent.class.getSimpleName();

    public AutoResetEvent(boolean initialState) {
        semaphore = new Semaphore(initialState ? 1 : 0);
    }

    public void reset() {
        int permits = semaphore.availablePermits();
        if (permits > 0) {
            try {
                // A zero wait means the call either takes every counted permit at once, or takes
                // none and returns without blocking.
                semaphore.tryAcquire(permits, 0, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                Log.d(tag, "reset() InterruptedException");
            }
        }
    }

    public synchronized void set() {
        // The synchronized check-then-release keeps repeated set() calls from pushing the count
        // above one.
        if (semaphore.availablePermits() == 0) {
            semaphore.release();
        }
    }

    public boolean waitOne() throws InterruptedException {
        try {
            // Acquiring consumes the permit, which is the automatic reset; an interrupt is logged
            // and then rethrown.
            semaphore.acquire();
            return true;
        } catch (InterruptedException e) {
            Log.d(tag, Thread.currentThread().getName() + " waitOne() InterruptedException");
            throw e;
        }
    }

    public boolean waitOne(int timeout) throws InterruptedException {
        try {
            return semaphore.tryAcquire(timeout, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Log.d(tag, Thread.currentThread().getName() + " waitOne(int) InterruptedException");
            throw e;
        }
    }
}
