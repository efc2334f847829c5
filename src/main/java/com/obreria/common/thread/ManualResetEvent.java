/*
 * Emulates a manual-reset event with a signaled flag plus a semaphore that holds one permit while
 * set. A waiter that acquires the permit puts it back while the flag is still true. Every waiter
 * therefore passes until reset() clears the flag and drains the permit.
 */
package com.obreria.common.thread;

import android.util.Log;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * 手动重置事件
 */
public class ManualResetEvent {
    private String tag = ManualResetEvent.class.getSimpleName();
    private Semaphore semaphore;
    private boolean signaled;

    public ManualResetEvent(boolean initialState) {
        signaled = initialState;
        semaphore = new Semaphore(initialState ? 1 : 0);
    }

    /**
     * Drains every free permit so later waiters block.
     */
    public synchronized void reset() {
        signaled = false;
        semaphore.drainPermits();
    }

    public synchronized void set() {
        signaled = true;
        if (semaphore.availablePermits() == 0) {
            semaphore.release();
        }
    }

    public boolean waitOne() {
        try {
            semaphore.acquire();
        }
        catch (InterruptedException e) {
            Log.d(tag, Thread.currentThread().getName() + " waitOne() InterruptedException");
            // sneakyThrow rethrows the checked InterruptedException unchanged, even though waitOne
            // does not declare it.
            throw sneakyThrow(e);
        }
        // The flag is checked under the same lock as set() and reset(). A reset between the
        // acquire and this block is therefore seen, and the permit is not returned.
        synchronized (this) {
            if (signaled) {
                semaphore.release();
            }
        }
        return true;
    }

    public boolean waitOne(int timeout) {
        boolean result;
        try {
            result = semaphore.tryAcquire(timeout, TimeUnit.MILLISECONDS);
        }
        catch (InterruptedException e) {
            Log.d(tag, Thread.currentThread().getName() + " waitOne(int) InterruptedException");
            throw sneakyThrow(e);
        }
        synchronized (this) {
            // Only a permit that was actually taken is handed back; on timeout nothing was
            // acquired.
            if (result && signaled) {
                semaphore.release();
            }
        }
        return result;
    }

    /**
     * 抛出受检异常而无需在方法上声明
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
