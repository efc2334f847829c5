/*
 * Applies status text from StateTextThread in two steps. Message 0 sets the text, resets the
 * TextView to wrap its content and schedules message 1 for half a second later. Message 1 then
 * centres the TextView with margins, once it has been measured.
 */
package com.obreria.player.activity;

import android.os.Handler;
import android.os.Message;
import android.widget.FrameLayout;

final class StateViewHandler extends Handler {

    final StateView stateView;

    StateViewHandler(StateView stateView) {
        this.stateView = stateView;
    }

    @Override
    public final void handleMessage(Message msg) {
        // 更新文本
        if (msg.what == 0) {
            String text = (String) msg.obj;
            stateView.textView.setText(text);

            // 重置其大小
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) stateView.textView
                    .getLayoutParams();
            // Clears any fixed size set by an earlier centring, so the new text is measured at its
            // own size.
            params.width = FrameLayout.LayoutParams.WRAP_CONTENT;
            params.height = FrameLayout.LayoutParams.WRAP_CONTENT;
            stateView.textView.setLayoutParams(params);

            // 发送定位至中心的消息
            sendEmptyMessageDelayed(1, 500);
        } else if (1 == msg.what) {
            // 位置设置
            int tWidth = stateView.textView.getWidth();
            int tHeight = stateView.textView.getHeight();
            // A zero size means the TextView has not been laid out yet, so it stays at
            // wrap_content.
            if (tWidth > 0 && tHeight > 0) {
                int sWidth = stateView.getWidth();
                int sHeight = stateView.getHeight();

                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(tWidth, tHeight);
                // Example: a 1920x1080 view with 600x300 text gets a left margin of 660 and a top
                // margin of 390.
                params.setMargins((sWidth - tWidth) / 2, (sHeight - tHeight) / 2, 0, 0);
                stateView.textView.setLayoutParams(params);
            }
        }
    }
}
