/*
 * Holds a server's address (host, web port, device port, path, timeout) together with two
 * manual-reset events. The events let other threads wait until the server is running and until it
 * is ready. setRunning(false) also clears ready, so readiness must be signalled again after each
 * restart. getUrl blocks until ready is set.
 */
package com.obreria.player.data;

import com.obreria.common.thread.ManualResetEvent;

public class ServerEndpoint {
    private String host;
    private int port;
    private int devicePort;
    private int timeout;
    private String path;

    private ManualResetEvent ready = new ManualResetEvent(false);
    private ManualResetEvent running = new ManualResetEvent(false);

    public final String getHost() {
        return host;
    }

    public final void setTimeout(int value) {
        timeout = value;
    }

    public final void setHost(String value) {
        host = value;
    }

    public final void setReady(boolean value) {
        if (value) {
            ready.set();
        } else {
            ready.reset();
        }
    }

    public final int getTimeout() {
        return timeout;
    }

    public final void setPort(int value) {
        port = value;
    }

    /**
     * Adds a leading slash when it is missing, so "api" becomes "/api" and the path joins directly
     * after the port in getUrl.
     */
    public final void setPath(String value) {
        this.path = value;
        if (this.path != null && !this.path.startsWith("/")) {
            this.path = "/" + this.path;
        }
    }

    public final void setRunning(boolean value) {
        if (value) {
            running.set();
        } else {
            running.reset();
            setReady(false);
        }
    }

    public final int getPort() {
        return port;
    }

    /**
     * The device server's TCP port (time, web information, token); getPort is the web port.
     */
    public final int getDevicePort() {
        return devicePort;
    }

    public final void setDevicePort(int value) {
        devicePort = value;
    }

    /**
     * A timeout of zero or less waits with no limit; otherwise the given value bounds the wait,
     * independent of the timeout field.
     */
    public final boolean waitReady(int timeout) {
        if (timeout <= 0) {
            return ready.waitOne();
        } else {
            return ready.waitOne(timeout);
        }
    }

    public final String getUrl() {
        waitReady(0);
        return "http://" + host + ":" + port + path;

    }

    public final boolean waitRunning(int timeout) {
        if (timeout <= 0) {
            return running.waitOne();
        } else {
            return running.waitOne(timeout);
        }
    }
}
