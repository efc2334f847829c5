/*
 * Runs the welcome activity's splashHelper.update once and prints any exception, so the exception
 * does not reach whatever executes this runnable.
 */
package com.obreria.player.activity;

final class WelcomeUpdateRunnable implements Runnable {

    final WelcomeActivity activity;

    WelcomeUpdateRunnable(WelcomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        try {
            activity.splashHelper.update();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
