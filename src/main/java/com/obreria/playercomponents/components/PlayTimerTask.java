/*
 * Runs on the Timer thread and posts message 0 to LocalWeb's handler, so the next item loads on
 * the handler's thread instead.
 */
package com.obreria.playercomponents.components;

import java.util.TimerTask;

class PlayTimerTask extends TimerTask {

    final LocalWeb localWeb;

    PlayTimerTask(LocalWeb localWeb) {
        this.localWeb = localWeb;
    }

    @Override
    public void run() {
        localWeb.handler.sendEmptyMessage(0);
    }
}
