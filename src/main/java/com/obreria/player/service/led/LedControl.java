/*
 * Static helpers that pass LED text and serial-port settings to another app's content provider
 * through ContentResolver.call, with the arguments in a Bundle. sendText returns the provider's
 * own success flag. sendSettings returns true whenever the call comes back without throwing. Both
 * methods turn any exception into false.
 */
package com.obreria.player.service.led;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

public final class LedControl
{
    public LedControl()
    {
    }
    
    /**
     * Puts the text and speed into a Bundle and calls the provider's setText method. A null reply
     * Bundle makes getBoolean throw, and the catch then turns that into false.
     */
    public static boolean sendText(String text, int speed, Context context)
    {
        try
        {
            Bundle bundle = new Bundle();
            bundle.putString("text", text);
            bundle.putInt("speed", speed);
            ContentResolver resolver = context.getContentResolver();
            bundle = resolver.call(Uri.parse("content://com.obreria.led_control.provider.TransferProvider"),
                    "setText", null, bundle);
            return bundle.getBoolean("success");
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return false;
    }
    
    public static boolean sendSettings(String port, int baudrate, Context context)
    {
        try
        {
            Bundle bundle = new Bundle();
            bundle.putString("port", port);
            bundle.putInt("baudrate", baudrate);
            ContentResolver resolver = context.getContentResolver();
            bundle = resolver.call(Uri.parse("content://com.obreria.led_control.provider.TransferProvider"),
                    "setSetting", null, bundle);
            return true;
        }
        catch (Exception ex)
        {
        }
        return false;
    }
}
