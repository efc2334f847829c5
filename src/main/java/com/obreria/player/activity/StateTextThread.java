/*
 * Background refresher for StateView. Every two seconds, until stopped, it builds a multi-line
 * status text: title, program name, device id, terminal name, IP address, server address and
 * connection state. It posts that text as message 0 to the view's handler, which applies it.
 * Values come from StateView's static helpers, from DeviceUtils, and from services fetched from
 * ServiceLocator by number. Stopping is cooperative: requestStop sets a volatile flag and
 * interrupts the thread.
 */
package com.obreria.player.activity;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;

import com.obreria.player.R;
import com.obreria.player.data.PlayerSettings;
import com.obreria.player.data.ServerEndpoint;
import com.obreria.player.device.DeviceUtils;
import com.obreria.player.runtime.ServiceLocator;

/**
 * 文字更新线程
 */
final class StateTextThread extends Thread {

    /**
     * volatile so the loop sees the write that requestStop makes from another thread.
     */
    private volatile boolean stopped = false;
    final StateView stateView;

    public StateTextThread(StateView stateView) {
        super("StateView.TextThread");
        this.stateView = stateView;
    }

    public final synchronized void requestStop() {
        stopped = true;
        // The interrupt cuts short the two-second sleep, so the loop checks the flag soon. The
        // InterruptedException is caught and printed.
        this.interrupt();
    }

    @Override
    public final void run() {
        while (!stopped) {
            try {
                // Any exception while building the text skips this round's update but does not end
                // the loop.
                Context context = this.stateView.getContext();
                // 获取状态内容
                // 软件信息
                String text = context.getString(R.string.title) + "\n";
                // 节目名
                String program = StateView.getCurrentProgramName();
                if (TextUtils.isEmpty(program)) {
                    program = context.getString(R.string.state_view_program_no);
                }
                // Names longer than 15 characters keep their first 14 characters plus "...". For
                // example, a 20-character name becomes 17 characters.
                if (program.length() > 15) {
                    program = program.substring(0, 14) + "...";
                }
                text += context.getString(R.string.state_view_program) + ":" + program
                        + "\n";
                // 设备编号
                String device = DeviceUtils.getDeviceId(this.stateView
                        .getContext());
                if (device == null) {
                    device = "";
                }
                // Long ids get a leading newline and then one after every 17 characters, because
                // each insert offset counts the newlines already added. For example, a
                // 20-character id becomes newline, 17 characters, newline, 3 characters.
                if (device.length() > 17) {
                    StringBuilder sb = new StringBuilder(device);
                    sb.insert(0, '\n');
                    for (int i = 18; i < sb.length(); i += 18) {
                        sb.insert(i, '\n');
                    }
                    device = sb.toString();
                }
                text += context.getString(R.string.state_view_device_no) + ": " + device
                        + "\n";
                // 终端名称
                PlayerSettings playerSettings = (PlayerSettings) ServiceLocator
                        .getService(2);
                String name = playerSettings.getLocalName();
                // Same truncation rule as the program name. A null name throws, which skips this
                // round.
                if (name.length() > 15) {
                    name = name.substring(0, 14) + "...";
                }
                text += context.getString(R.string.state_view_name) + ": " + name + "\n";
                // ip地址
                text += context.getString(R.string.state_view_ip) + ": "
                        + StateView.getLocalIpAddress() + "\n";
                // 服务器信息
                text += context.getString(R.string.state_view_server) + ": "
                        + playerSettings.getServerIp() + ":"
                        + playerSettings.getServerPort() + "\n";
                // 连接信息
                ServerEndpoint serverEndpoint = (ServerEndpoint) ServiceLocator
                        .getService(8);
                // Blocks for up to 100 ms waiting for the endpoint, and the result picks the yes
                // or no string.
                boolean connected = serverEndpoint.waitRunning(100);
                text += context.getString(R.string.state_view_connected)
                        + ": "
                        + context.getString(connected ? R.string.state_view_connected_yes
                        : R.string.state_view_connected_no);

                Message msg = new Message();
                msg.what = 0;
                msg.obj = text;
                // The handler applies the text on its own looper's thread, not on this one.
                this.stateView.handler.sendMessage(msg);

            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // Sits outside the first try, so failed rounds also wait two seconds before the
                // next attempt.
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
