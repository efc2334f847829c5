/*
 * Calls LocalWeb.playOne for every message it receives, on the thread that constructed the
 * LocalWeb.
 */
package com.obreria.playercomponents.components;

import android.os.Handler;
import android.os.Message;

class PlayOneHandler extends Handler {
    final LocalWeb localWeb;

    PlayOneHandler(LocalWeb localWeb) {
        this.localWeb = localWeb;
    }

    @Override
    public void handleMessage(Message msg) {
        localWeb.playOne();
    }
}
