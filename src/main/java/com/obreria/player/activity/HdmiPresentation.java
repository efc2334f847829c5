/*
 * Shows a view supplied by the caller on a second display, and offers a static HDMI reset.
 * resetHdmi writes 0 and then 1 to the HDMI state attribute, 200 ms apart, through setHdmiState.
 * setHdmiState picks one of two fixed echo commands and passes it to runShellCommand.
 * runShellCommand runs that command in a root shell ("su") and waits for the shell to exit. The
 * presentation itself holds only the view and attaches it in onCreate.
 */
package com.obreria.player.activity;

import android.app.Presentation;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;

import java.io.File;

/**
 * 第二播放窗口
 */
final class HdmiPresentation extends Presentation {

    /**
     * Built by the creator and passed in; it is used only as the content when the presentation is
     * created.
     */
    private View contentView;

    public HdmiPresentation(Context context, Display display, View contentView) {
        super(context, display);

        this.contentView = contentView;
    }

    /**
     * Reset hdmi state by writing '0' and then '1'.
     *
     * @throws InterruptedException
     */
    public static void resetHdmi() throws InterruptedException {
        setHdmiState("0");
        // The pause between the two writes lets the state attribute see 0 before it sees 1.
        Thread.sleep(200);
        setHdmiState("1");
    }

    private static void setHdmiState(String command) {
        try {
            File hdmiState = new File("/sys/devices/virtual/hdmi/hdmi/attr/state");
            hdmiState.setExecutable(true);
            hdmiState.setReadable(true);
            hdmiState.setWritable(true);

            // Any command other than exactly "0" writes 1. A null command throws inside the try,
            // and the empty catch drops that exception.
            if (command.equals("0")) {
                runShellCommand("busybox echo 0 > /sys/class/hdmi/hdmi/attr/state");
            } else {
                runShellCommand("busybox echo 1 > /sys/class/hdmi/hdmi/attr/state");
            }
        } catch (Exception exception) {
        }
    }

    private static void runShellCommand(String command) {
        Process process = null;
        try {
            process = Runtime.getRuntime().exec("su");
            // The trailing exit makes the root shell end after the command. The output stream is
            // never closed, so without exit waitFor would keep waiting for more input.
            String cmd = command + "\nexit\n";
            process.getOutputStream().write(cmd.getBytes());
            process.getOutputStream().flush();
            Log.d("do_exec", "Morgan DBG:>>>> do_exec cmd");
            // A non-zero exit status becomes a SecurityException, which the catch below only
            // prints, so callers never see a failure.
            if (process.waitFor() != 0) {
                System.out.println("cmd=" + command + " error!");
                throw new SecurityException();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Process is null only when exec itself failed; in every other case the shell process
            // is destroyed.
            if (process != null) {
                process.destroy();
            }
        }
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(contentView);
    }

}
