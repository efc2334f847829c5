/*
 * Runnable that runs one LogBuffer flush on its own thread; addLine starts it.
 */
package com.obreria.player.data;

final class LogFlusher implements Runnable {
    final LogBuffer buffer;

    LogFlusher(LogBuffer buffer) {
        this.buffer = buffer;
    }

    @Override
    public final void run() {
        buffer.flush();
    }
}
