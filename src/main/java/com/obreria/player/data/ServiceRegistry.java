/*
 * Plain holder for the player's service objects (action, clock, download, data, LED and power) and
 * a list of LoadListener entries, filled through setters and read back through getters. It does no
 * wiring or lifecycle work itself. Each reference stays null until its setter is called, and a
 * later call simply overwrites the earlier reference.
 */
package com.obreria.player.data;

import com.obreria.player.listener.LoadListener;
import com.obreria.player.service.monitor.ClockService;
import com.obreria.player.service.monitor.PowerService;
import com.obreria.player.service.action.ActionRoutine;
import com.obreria.player.service.datarequest.DataRoutine;
import com.obreria.player.service.download.DownloadManager;
import com.obreria.player.service.led.LedRoutine;

import java.util.ArrayList;
import java.util.List;

public class ServiceRegistry {
    /**
     * Returns the live list itself, so callers that add or remove listeners change the registry's
     * contents directly.
     */
    public final List<LoadListener> getItems() {
        return items;
    }

    List<LoadListener> items = new ArrayList<>();

    ActionRoutine actionRoutine;
    ClockService clockService;
    DownloadManager downloadManager;

    DataRoutine dataRoutine;
    LedRoutine ledRoutine;
    PowerService powerService;

    public final void setActionRoutine(ActionRoutine actionRoutine) {
        this.actionRoutine = actionRoutine;
    }

    public final void setClockService(ClockService clockService) {
        this.clockService = clockService;
    }

    public final void setDownloadManager(DownloadManager service) {
        downloadManager = service;
    }

    public final void setDataRoutine(DataRoutine service) {
        dataRoutine = service;
    }

    public final void setLedRoutine(LedRoutine ledRoutine) {
        this.ledRoutine = ledRoutine;
    }

    public final void setPowerService(PowerService PowerService) {
        this.powerService = PowerService;
    }

    public final DownloadManager getDownloadManager() {
        return downloadManager;
    }

    public final PowerService getPowerService() {
        return powerService;
    }

    public final DataRoutine getDataRoutine() {
        return dataRoutine;
    }

    public final LedRoutine getLedRoutine() {
        return ledRoutine;
    }
}
