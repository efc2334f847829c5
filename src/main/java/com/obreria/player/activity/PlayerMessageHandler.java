/*
 * Dispatcher for the dual-screen player activity, where each msg.what code drives the main, second
 * and text players and the overlay together. Code 0 loads a program, codes 1 to 3 play, pause and
 * stop all three players, and code 4 resets the two content players. Code 5 tears the activity
 * down, 6 passes a remark action to both content players, 7 shows an expiry toast, 8 and 9 start
 * and clear text, 10 opens the menu and 11 shows the unlock dialog. The handler keeps no state of
 * its own; everything it touches lives on the activity.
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
import com.obreria.playercomponents.core.Element;

// 播放消息处理器
final class PlayerMessageHandler extends Handler {

    final PlayerActivityEx activity;

    PlayerMessageHandler(PlayerActivityEx activity) {
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message msg) {

        // Locals used only by case 0.
        ElementData parent = null;
        ElementData data = null;
        Element element = null;
        switch (msg.what) {

            // obj must be an ElementData. With two or more children, the first child goes to the
            // main player and the second to the second player, both under a new root Element that
            // wraps the whole program. With fewer than two, the whole program goes to the main
            // player with a null root.
            case 0: {

                parent = (ElementData) msg.obj;
                if (parent.getElements().size() >= 2) {
                    data = parent.getElements().get(0);
                    ElementData secondChild = parent.getElements().get(1);
                    // root节点
                    element = new Element();
                    element.setData(parent);
                    element.getChildren().clear();

                    // Example: a program with children [A, B, C] loads A in the main player and B
                    // in the second player, and C is ignored.
                    parent = data;
                    data = secondChild;
                }

                activity.mainPlayer.reset();
                activity.mainPlayer.loadData(parent, element);
                activity.mainPlayer.play();

                activity.secondPlayer.reset();
                // data is still null when there are fewer than two children, so the second player
                // is only reset.
                if (data != null) {
                    activity.secondPlayer.loadData(data, element);
                    activity.secondPlayer.play();
                }

                // Hidden once content is loaded; codes 3 and 4 show the overlay again.
                activity.overlayView.setVisibility(View.GONE);
                break;
            }

            case 1: {
                activity.mainPlayer.play();
                activity.secondPlayer.play();
                activity.textPlayer.play();
                activity.overlayView.setVisibility(View.GONE);
                break;
            }

            case 2: {
                activity.mainPlayer.pause();
                activity.secondPlayer.pause();
                activity.textPlayer.pause();
                break;
            }

            case 3: {
                activity.mainPlayer.stop();
                activity.secondPlayer.stop();
                activity.textPlayer.stop();
                activity.overlayView.setVisibility(View.VISIBLE);
                break;
            }

            case 4: {
                activity.mainPlayer.reset();
                activity.secondPlayer.reset();
                activity.overlayView.setVisibility(View.VISIBLE);
                break;
            }

            case 5: {
                // The activity is notified first, then the players are reset, the presentation is
                // dismissed, the online flag is cleared and the activity finishes, in that order.
                activity.onStopped();

                activity.mainPlayer.reset();
                activity.secondPlayer.reset();
                activity.presentation.dismiss();

                activity.textPlayer.reset();

                DeviceUtils.setTimeOnline(activity.getApplicationContext(), false);
                activity.finish();
                break;
            }
            case 6: {
                // obj must be a String; the same remark goes to both content players.
                activity.mainPlayer.doActionByRemark((String) msg.obj);
                activity.secondPlayer.doActionByRemark((String) msg.obj);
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
                // Text size is one twentieth of the default display width in whole pixels, in
                // scaled units. For example, a width of 1920 gives 96.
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
                // The text player covers the whole default display.
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(display.getWidth(), display.getHeight());
                activity.textPlayer.setLayoutParams(params);
                // Reset comes before load so earlier text is cleared.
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
                // A new fragment replaces the stored reference each time. Callers check
                // menuFragment.isVisible() so that menus do not stack.
                activity.menuFragment = new MenuFragment(activity, activity);

                activity.menuFragment.show(activity.getFragmentManager(), MenuFragment.class.getName());

                break;
            }
            // 初始化菜单
            case 11:
                activity.showUnlockDialog();
                break;
        }
    }
}
