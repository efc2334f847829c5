/*
 * Buffers log lines per tag in memory and writes them out through a FileLogger. addLine queues
 * each line and registers its tag. Once more than 500 lines wait, it starts a LogFlusher thread
 * that calls flush. flush takes the shared FileLogger write lock, drains the queue down to 50
 * lines with collectGroups, and writes one debug file entry per tag. All queue access is
 * synchronized on the buffer, so addLine blocks while a flush runs.
 */
package com.obreria.player.data;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

final class LogBuffer {
    final FileLogger logStore;

    public LogBuffer(FileLogger parent) {
        logStore = parent;
        pending = new LinkedList<>();
        groups = new ArrayList<>();
    }

    private LinkedList<Map<String, String>> pending;

    private ArrayList<Map<String, Object>> groups;

    private synchronized int pendingCount() {
        return pending.size();
    }

    final synchronized void flush() {
        Log.v("HERE", "debugLogs size:" + pendingCount());

        try {
            FileLogger.writeLock.acquire();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Successive addLine calls can start several flusher threads. With this recheck, threads
        // running after the first drain find about 50 lines and do nothing.
        if (pendingCount() > 500) {
            // Goal 450 drains until 500 minus the pending count is at least 450: from 501 lines it
            // polls 451 and leaves 50.
            int tail = 450;
            for (Map obj : collectGroups(tail)) {
                logStore.writeDebugFile(obj.get("tag").toString(), obj.get("content").toString());
            }
        }
        FileLogger.writeLock.release();
    }

    /**
     * Joins the logline values of the newest 50 queued entries, oldest first, with no separator.
     * Lines already drained by a flush are not included.
     */
    public final synchronized String getRecentLog() {
        StringBuilder content = new StringBuilder();

        int start = 0;
        if (pending.size() > 50) {
            start = pending.size() - 50;
        }

        for (Map<String, String> entry : pending.subList(start, pending.size())) {
            String line = entry.get("logline");
            if (line != null && !line.equals("")) {
                content.append(line);
            }
        }

        return content.toString();
    }

    // Drains pending lines into the per-tag buffers; -1 drains everything,
    // otherwise stops once at least `goal` slots of the 500-line buffer are free.
    public final synchronized ArrayList<Map<String, Object>> collectGroups(int goal) {
        // Each tag's content is reset first, so a call returns only the lines drained now. Tags
        // with no drained lines come back with empty content and are still written by flush.
        for (Map<String, Object> map : groups) {
            map.put("content", new StringBuilder());
        }

        while (true) {
            Map<String, String> temp = pending.poll();
            if (temp == null) {
                return groups;
            }
            for (Map<String, Object> collect : groups) {
                if (collect.get("tag").equals(temp.get("tag"))) {
                    ((StringBuilder) collect.get("content")).append(temp.get("logline"));
                }
            }
            if (goal == -1) {
                if (pendingCount() == 0) {
                    return groups;
                }
            } else if (500 - pendingCount() >= goal) {
                return groups;
            }
        }
    }

    public final synchronized void addLine(String tag, String logline) {
        boolean find = false;
        for (Map<String, Object> item : groups) {
            if (item.get("tag").equals(tag)) {
                find = true;
                break;
            }
        }

        if (!find) {
            Map<String, Object> group = new HashMap<>();
            group.put("tag", tag);
            groups.add(group);
        }

        Map<String, String> line = new HashMap<>();
        line.put("tag", tag);
        line.put("logline", logline);

        pending.add(line);

        if (pendingCount() > 500) {
            Thread t = new Thread(new LogFlusher(this));
            t.start();
        }
    }
}
