/*
 * Drives the welcome screen's search for a media mount point and the switch to the player. Message
 * 0 tries the current mount point. On success it starts HdmiResetThread, which later posts message
 * 1 to the activity's uiHandler. On failure it retries the same point, moves to the next point, or
 * wraps back to the first, restarting the watcher each time. Message 1 opens PlayerActivityEx when
 * a second display exists, or PlayerActivity otherwise, and finishes this activity; message 2
 * starts the watcher. The retry count and the index are fields of the activity.
 */
package com.obreria.player.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.obreria.player.data.PlayerSettings;
import com.obreria.player.runtime.ServiceLocator;

/**
 * 指定挂载点
 */
final class WelcomeHandler extends Handler {

    final WelcomeActivity activity;

    WelcomeHandler(WelcomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                // 更新当前挂载点
                activity.retries += 1;
                // mountPointIndex must be a valid index into mountPoints, and each entry needs a
                // "path" key.
                String curPoint = activity.mountPoints.get(activity.mountPointIndex).get("path");
                activity.messageView.setText(curPoint + " " + activity.retries);
                // 尝试搜索媒体目录
                PlayerSettings playerSettings = (PlayerSettings) ServiceLocator.getService(2);
                if (playerSettings.initMountPath(activity.getApplicationContext(), curPoint)) {
                    // The path is read back from the settings after a successful init, so it can
                    // differ from the point that was tried.
                    curPoint = playerSettings.getMountPath();

                    //切换宿主activity
                    activity.messageView.setText(">> " + curPoint);
                    Thread thread = new HdmiResetThread(this);
                    thread.setPriority(Thread.MAX_PRIORITY);
                    thread.start();
                } else {
                    // retries is raised before this check, so each point gets five attempts.
                    // Example with two points: five tries at index 0, then five at index 1, then
                    // back to index 0 with the list view refreshed.
                    if (activity.retries < 5) {
                        activity.startWatcher();
                    } else if (activity.retries >= 5
                            && activity.mountPointIndex + 1 < activity.mountPoints.size()) {
                        activity.mountPointIndex += 1;
                        activity.retries = 0;
                        curPoint = activity.mountPoints.get(activity.mountPointIndex).get("path");
                        activity.messageView.setText(curPoint);
                        activity.startWatcher();
                    } else {
                        // After the last point fails five times, the search starts over at the
                        // first point.
                        activity.mountPointIndex = 0;
                        activity.retries = 0;
                        activity.updateMountPointsView();
                        activity.startWatcher();
                    }
                }
                break;
            case 1:
                // 跳转
                Intent targetIntent = new Intent(activity, PlayerActivity.class);
                if (activity.hasSecondDisplay()) {
                    targetIntent = new Intent(activity, PlayerActivityEx.class);
                }
                activity.startActivity(targetIntent);
                activity.finish();
                break;
            case 2:
                // 开始搜索
                activity.startWatcher();
                break;
        }
    }
}
