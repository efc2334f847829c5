/*
 * Background step between a successful mount check and the player. It resets HDMI when a second
 * display exists, waits two seconds, and then posts message 1 to the activity's uiHandler.
 */
package com.obreria.player.activity;

final class HdmiResetThread extends Thread {

    final WelcomeHandler handler;

    HdmiResetThread(WelcomeHandler handler) {
        this.handler = handler;
    }

    @Override
    public final void run() {
        try {
            if (handler.activity.hasSecondDisplay()) {
                HdmiPresentation.resetHdmi();
            }

            Thread.sleep(2000);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Sent outside the try, so the next step still runs when the reset or the sleep throws.
        handler.activity.uiHandler.sendEmptyMessage(1);
    }
}
