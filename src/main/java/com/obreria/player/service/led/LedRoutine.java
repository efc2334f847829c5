/*
 * Holds the state used to send text to the LED device: the newest requested text, the last text
 * the device accepted, the port and baud rate from the attribute store, and a manual-reset event
 * that wakes the worker. Load start creates and starts a SendThread that reads and updates these
 * fields. sendText only stores the text and signals. Load end stops and joins the thread.
 */
package com.obreria.player.service.led;

import android.text.TextUtils;
import android.util.Log;

import com.obreria.common.thread.ManualResetEvent;
import com.obreria.player.data.AttributeStore;
import com.obreria.player.data.FileLogger;
import com.obreria.player.runtime.ServiceLocator;
import com.obreria.player.listener.LoadListener;

public final class LedRoutine implements LoadListener
{
    public static void log(String str)
    {
        Log.d("LedRoutine", str);
        FileLogger logger = (FileLogger) ServiceLocator.getService(5);
        logger.logTagged("LedRoutine", str);
    }
    
    /**
     * check if led is enabled
     * @return true if led is enabled
     */
    static boolean isLedEnabled()
    {
        // Any value other than a case-insensitive "true" reads as disabled, including null for a
        // missing attribute.
        AttributeStore store = (AttributeStore) ServiceLocator.getService(10);
        String enabledString = store.getAttribute("led");
        boolean enabled = false;
        try { enabled = Boolean.parseBoolean(enabledString); }
        catch (Exception e) {}
        return enabled;
    }

    String port;
    int baudrate = 0;
    
    String lastSent = null;
    String pendingText = null;
    
    /**
     * Starts unsignaled. sendText sets it, and the worker resets it once the pending text has been
     * sent or matches the last sent text.
     */
    ManualResetEvent sendEvent = new ManualResetEvent(false);
    
    /**
     * try get led configuration values
     * @return true if get successfully
     */
    final boolean loadConfig()
    {
        AttributeStore store = (AttributeStore) ServiceLocator.getService(10);
        String portString = store.getAttribute("port");
        String baudrateString = store.getAttribute("baudrate");
        if (TextUtils.isEmpty(portString) || TextUtils.isEmpty(baudrateString))
        {
            return false;
        }
        
        int baudrateInt = 0;
        try { baudrateInt = Integer.parseInt(baudrateString); }
        catch (Exception e) { }
        // An unparsable baud rate stays 0 and is rejected here, as is any rate below 9600; for
        // example, "4800" returns false and leaves port and baudrate unchanged.
        if (baudrateInt < 9600)
            return false;
        
        baudrate = baudrateInt;
        port = portString;
        return true;
    }
    
    SendThread sendThread;

    @Override
    public final void onLoadStart()
    {
        sendThread = new SendThread(this);
        sendThread.start();
    }
    
    /**
     * send the text to led device
     */
    public final void sendText(String text)
    {
        // Only the newest text is kept, so text given while the worker is busy replaces any
        // earlier text that has not been sent yet.
        this.pendingText = text;
        sendEvent.set();
    }

    @Override
    public final void onLoadEnd()
    {
        if (sendThread != null)
        {
            sendThread.requestStop();
            try
            {
                sendThread.join();
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }
            sendThread = null;
        }
    }

    public final String getLastSent()
    {
        return lastSent;
    }

}
