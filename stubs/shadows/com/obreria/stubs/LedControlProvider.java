/*
 * Stand-in for the LED controller app's provider
 * content://com.obreria.led_control.provider.TransferProvider, which drives the LED sign over a
 * serial port. Registered by the start and by tests (Robolectric.setupContentProvider). It keeps
 * the port and baud rate it is set to and the texts it is sent (the last one and all in order),
 * and answers "setText" with success.
 */
package com.obreria.stubs;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LedControlProvider extends CallProvider {
    public static final String AUTHORITY = "com.obreria.led_control.provider.TransferProvider";

    public static volatile String port;
    public static volatile int baudrate;
    /** The last text and speed sent. */
    public static volatile String text;
    public static volatile int speed;
    /** Every text sent, as "speed text", in order. */
    public static final List<String> texts = Collections.synchronizedList(new ArrayList<>());

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Bundle result = new Bundle();
        if ("setSetting".equals(method)) {
            port = extras.getString("port");
            baudrate = extras.getInt("baudrate");
        } else if ("setText".equals(method)) {
            text = extras.getString("text");
            speed = extras.getInt("speed");
            texts.add(speed + " " + text);
            result.putBoolean("success", true);
        }
        return result;
    }
}
