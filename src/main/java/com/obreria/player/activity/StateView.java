/*
 * Status panel: a blue frame holding one TextView, whose text is refreshed by a StateTextThread
 * while the view is shown. setVisibility starts the thread when both the view and its window are
 * visible, and stops it otherwise; detaching from the window also stops it. The thread posts text
 * to handler, which sets the text and then centres the TextView. onLayout scales the font to the
 * view's width. Two static helpers give the thread the IP address and the current program name.
 */
package com.obreria.player.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obreria.player.data.PlayerContext;
import com.obreria.player.runtime.ServiceLocator;
import com.obreria.player.listener.ProgramListener;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

import org.apache.http.conn.util.InetAddressUtils;

/**
 * 播放状态视图
 */
public final class StateView extends FrameLayout {

    /**
     * At most one refresh thread at a time; null when none is running.
     */
    StateTextThread textThread;
    TextView textView;
    /**
     * Bound to the looper of the thread that builds the view, which is where the posted text is
     * applied.
     */
    Handler handler = new StateViewHandler(this);

    public StateView(final Context context) {
        super(context);

        this.setBackgroundColor(Color.argb(0xFF, 0x55, 0x99, 0xFF));

        textView = new TextView(context);
        LayoutParams params = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        this.addView(textView, params);
    }

    // 获取本地ip地址
    static String getLocalIpAddress() {
        // Returns the first non-loopback IPv4 address, taking interfaces in enumeration order.
        // Returns an empty string when there is none or when a SocketException occurs.
        String ret = "";
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface
                    .getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf
                        .getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        if (InetAddressUtils.isIPv4Address(inetAddress
                                .getHostAddress())) {

                            ret = inetAddress.getHostAddress();
                            // This break leaves only the address loop; the length check below ends
                            // the interface loop.
                            break;
                        }
                    }
                }
                if (ret.length() > 0) {
                    return ret;
                }
            }
        } catch (SocketException ex) {
            ex.printStackTrace();
        }
        return ret;
    }

    // 获取当前播放节目信息
    static String getCurrentProgramName() {
        // Returns an empty string when there is no program listener, or when any step throws.
        try {
            PlayerContext playerContext = (PlayerContext) ServiceLocator
                    .getService(1);
            ProgramListener programListener = playerContext.getProgramQueue();
            if (programListener != null) {
                return programListener.getProgram().getName();
            }
        } catch (Exception ignore) {
        }

        return "";
    }

    @Override
    protected final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Font size is one 45th of the width in whole units, so 1080 pixels wide gives 24.
        textView.setTextSize((right - left) / 45);
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    public final void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // 当前窗口可见性
        int wVisibility = super.getWindowVisibility();
        // 当前窗口及父窗口都可见时
        if (visibility == View.VISIBLE && wVisibility == View.VISIBLE) {
            // 启动刷新
            if (textThread == null) {
                // Starts only when no thread is running, so repeated VISIBLE calls reuse the same
                // thread.
                textThread = new StateTextThread(this);
                textThread.start();
            }
        } else {
            // Any other visibility, or a window that is not visible, stops and drops the thread. A
            // later visible call starts a new thread.
            if (textThread != null) {
                textThread.requestStop();
                textThread = null;
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stopped before the view leaves its window, so no refresh keeps posting text.
        if (textThread != null) {
            textThread.requestStop();
            textThread = null;
        }
        super.onDetachedFromWindow();
    }
}
