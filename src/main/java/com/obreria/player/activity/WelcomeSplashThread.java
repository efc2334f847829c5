/*
 * Waits one second off the UI thread, then posts message 0 to the welcome activity's uiHandler.
 * The message is sent even if the sleep is interrupted.
 */
package com.obreria.player.activity;

final class WelcomeSplashThread extends Thread {

    final WelcomeActivity activity;

    WelcomeSplashThread(WelcomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        try {
            Thread.sleep(1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
        activity.uiHandler.sendEmptyMessage(0);
    }
}
