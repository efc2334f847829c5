/*
 * Posts message 2 to the welcome activity's uiHandler from a background thread, with no delay and
 * no other work.
 */
package com.obreria.player.activity;

final class WelcomeStartThread extends Thread {

    final WelcomeActivity activity;

    WelcomeStartThread(WelcomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.uiHandler.sendEmptyMessage(2);
    }
}
