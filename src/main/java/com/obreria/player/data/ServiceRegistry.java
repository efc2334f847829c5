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

/**
 * Only stores the service references handed to its setters. A service that was never set stays
 * null.
 */
public class ServiceRegistry {
    /**
     * Returns the live list, so callers add and remove listeners on it directly.
     */
    public final List<LoadListener> getItems() {
        return items;
    }

    List<LoadListener> items = new ArrayList<>();

    ActionRoutine mediaService;
    ClockService clockService;
    DownloadManager audioService;

    DataRoutine screenService;
    LedRoutine storageService;
    PowerService powerService;

    public final void setMediaService(ActionRoutine mediaService) {
        this.mediaService = mediaService;
    }

    public final void setClockService(ClockService clockService) {
        this.clockService = clockService;
    }

    public final void setAudioService(DownloadManager service) {
        audioService = service;
    }

    public final void setScreenService(DataRoutine service) {
        screenService = service;
    }

    public final void setStorageService(LedRoutine ReportInventoryService) {
        this.storageService = ReportInventoryService;
    }

    public final void setPowerService(PowerService PowerService) {
        this.powerService = PowerService;
    }

    public final DownloadManager getAudioService() {
        return audioService;
    }

    public final PowerService getPowerService() {
        return powerService;
    }

    public final DataRoutine getScreenService() {
        return screenService;
    }

    public final LedRoutine getStorageService() {
        return storageService;
    }
}
