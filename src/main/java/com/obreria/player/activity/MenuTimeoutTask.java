/*
 * When run, this task opens the player menu unless a menu fragment exists and is visible: it logs
 * a timestamped line and sends message 10, which PlayerHandler answers by showing a new
 * MenuFragment. Any exception is printed and swallowed.
 */
package com.obreria.player.activity;

import java.text.SimpleDateFormat;
import java.util.Date;

// 菜单构造器
final class MenuTimeoutTask implements Runnable {

    final PlayerActivity activity;

    MenuTimeoutTask(PlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        try {
            if (activity.menuFragment == null || !activity.menuFragment.isVisible()) {
                SimpleDateFormat sdf = new SimpleDateFormat(
                        "yyyy-MM-dd HH:mm:ss");
                Date date = new Date();
                activity.logManager.logTagged("Buildmenu", "dispatchTouchEvent" + sdf.format(date));
                // Each message 10 builds a fresh MenuFragment, so the visibility check above keeps
                // a second menu from stacking on a visible one.
                activity.mainHandler.sendEmptyMessage(10);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
