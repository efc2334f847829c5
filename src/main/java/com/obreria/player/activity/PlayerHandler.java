/*
 * Turns the activity's handler messages into UI actions on the program player, the text player,
 * the overlay view, the menu and toasts, all on the handler's thread. The overlay is hidden when
 * program playback starts or resumes (0, 1) and shown when it stops or is reset (3, 4).
 * MenuTimeoutTask and PasswordConfirmListener both send message 10. Codes without a case are
 * ignored.
 */
package com.obreria.player.activity;

import android.graphics.Color;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obreria.models.programdata.ElementData;
import com.obreria.player.activity.playermenu.MenuFragment;
import com.obreria.player.device.DeviceUtils;

// 播放消息处理器
final class PlayerHandler extends Handler {

    final PlayerActivity activity;

    PlayerHandler(PlayerActivity activity) {
        this.activity = activity;
    }

    /**
     * Runs on the Looper it was created with. msg.what picks the action; msg.obj must be an
     * ElementData for 0 and 8 and a String for 6 and 12.
     */
    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {

            // Reset comes before loadData so the previous program's state is cleared before the
            // new ElementData is played.
            case 0: {
                activity.programPlayer.reset();
                activity.programPlayer.loadData((ElementData) msg.obj);
                activity.programPlayer.play();
                activity.overlayView.setVisibility(View.GONE);
                break;
            }

            case 1: {
                activity.programPlayer.play();
                activity.textPlayer.play();
                activity.overlayView.setVisibility(View.GONE);
                break;
            }

            case 2: {
                activity.programPlayer.pause();
                activity.textPlayer.pause();
                break;
            }

            case 3: {
                activity.programPlayer.stop();
                activity.textPlayer.stop();
                activity.overlayView.setVisibility(View.VISIBLE);
                break;
            }

            // Unlike 3, this resets only the program player and leaves the text player running.
            case 4: {
                activity.programPlayer.reset();
                activity.overlayView.setVisibility(View.VISIBLE);
                break;
            }

            // Quits: the service is stopped and both players are reset before
            // DeviceUtils.setTimeOnline gets false and the activity finishes.
            case 5: {
                activity.stopPlayerService();

                activity.programPlayer.reset();
                activity.textPlayer.reset();

                DeviceUtils.setTimeOnline(activity.getApplicationContext(), false);
                activity.finish();
                break;
            }
            case 6: {
                activity.programPlayer.doActionByRemark((String) msg.obj);
                break;
            }
            // 授权过期
            case 7: {
                Toast toast = new Toast(activity.getApplicationContext());
                TextView tv = new TextView(activity.getApplicationContext());
                tv.setText("**********\n*expired*\n**********");
                tv.setBackgroundColor(Color.BLACK);
                tv.setTextColor(Color.WHITE);
                Display display = activity.getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                // The text size follows the screen width by integer division, e.g. a width of 1920
                // gives 96.
                tv.setTextSize(size.x / 20);

                toast.setDuration(Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.setView(tv);
                toast.show();
                break;
            }
            // 文本消息
            case 8: {
                ElementData text = (ElementData) msg.obj;
                Display display = activity.getWindowManager().getDefaultDisplay();
                // The text player is sized to the whole display each time, before it is reset and
                // loaded.
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(display.getWidth(), display.getHeight());
                activity.textPlayer.setLayoutParams(params);
                activity.textPlayer.reset();
                activity.textPlayer.loadData(text);
                activity.textPlayer.play();
                break;
            }
            // 停止文本播放
            case 9: {
                activity.textPlayer.reset();
                break;
            }
            // 菜单
            case 10: {
                // Replaces any earlier fragment reference, which the visibility checks in
                // MenuTimeoutTask and PasswordConfirmListener then read.
                activity.menuFragment = new MenuFragment(activity, activity);

                activity.menuFragment.show(activity.getFragmentManager(), MenuFragment.class.getName());

                break;
            }
            // 初始化菜单
            case 11:
                activity.showPasswordDialog();
                break;
            // 消息提示: arg1 is the Toast duration (Toast.LENGTH_SHORT or Toast.LENGTH_LONG).
            case 12:
                // arg1 is passed straight through as the duration.
                Toast.makeText(activity.getApplicationContext(), (String) msg.obj, msg.arg1).show();
                break;
        }
    }
}
