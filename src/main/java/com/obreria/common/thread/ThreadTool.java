/*
 * Turns the current thread's interrupt flag into an InterruptedException. isInterrupted reads the
 * flag without clearing it.
 */
package com.obreria.common.thread;

/**
 * 线程辅助类
 */
public class ThreadTool {
    /**
     * 检查运行线程是否被中断 被中断抛出异常
     */
    public static void checkInterruped() throws InterruptedException {
        if (Thread.currentThread().isInterrupted()) {
            // sneakyThrow throws the exception itself; the return type only lets this throw
            // statement compile.
            throw sneakyThrow(new InterruptedException());
        }
    }

    /**
     * 抛出受检异常而无需在方法上声明
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
