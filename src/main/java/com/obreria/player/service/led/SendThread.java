/*
 * Worker loop that waits on the owner's event and acts only when the pending text is not the last
 * sent one. It then checks the LED attribute and configuration, decodes the text into content and
 * speed, and pushes the settings and then the text through LedControl. Each failure is logged and
 * followed by a 30 second pause before the loop retries. lastSent changes only after a successful
 * send.
 */
package com.obreria.player.service.led;

import android.content.Context;
import android.text.TextUtils;

import com.obreria.player.data.PlayerContext;
import com.obreria.player.runtime.ServiceLocator;

import org.json.JSONObject;

final class SendThread extends Thread
{
    final LedRoutine owner;
    
    public SendThread(LedRoutine ledRoutine)
    {
        super("LedRoutine.SendThread");
        owner = ledRoutine;
    }
    
    private volatile boolean stopRequested = false;
    /**
     * The interrupt cuts short any 30 second sleep, so the loop condition is checked again without
     * the full wait.
     */
    public synchronized void requestStop()
    {
        stopRequested = true;
        interrupt();
    }
    
    @Override
    public final void run()
    {
        while (!stopRequested)
        {
            try
            {
                owner.sendEvent.waitOne();
                String text = owner.pendingText;
                
                // Identity check, meaning there is nothing new to send. The event is reset and
                // then the text is checked again, so a sendText that stored new text and set the
                // event just before the reset is not lost.
                if (owner.pendingText == owner.lastSent)
                {
                    owner.sendEvent.reset();
                    if (owner.pendingText != owner.lastSent)
                        owner.sendEvent.set();
                    continue;
                }
                
                if (LedRoutine.isLedEnabled() && owner.loadConfig())
                {
                    int speed = 1;
                    String content = " ";
                    // Null or empty text sends a single space at speed 1. Otherwise the text must
                    // be a JSON object with a string "content" and an integer "speed", or the
                    // lookup or cast throws into the catch that pauses 30 seconds.
                    if (!TextUtils.isEmpty(text))
                    {
                        JSONObject jsonObject = new JSONObject(text);
                        content = (String) jsonObject.get("content");
                        speed = (Integer) jsonObject.get("speed");
                    }
                    if (speed <= 0)
                        speed = 1;
                    if (speed > 8)
                        speed = 8;
                    // Clamps the speed to 1..8 and maps it to the odd values 1..15; for example, 3
                    // becomes 5, and 12 is clamped to 8 and becomes 15.
                    speed = speed * 2 - 1;
                    
                    Context context = ((PlayerContext)ServiceLocator.getService(1)).getContext();
                    if (!LedControl.sendSettings(owner.port, owner.baudrate, context))
                    {
                        LedRoutine.log("can not set led device");
                        Thread.sleep(30000);
                    }
                    else if (LedControl.sendText(content, speed, context))
                    {
                        owner.lastSent = text;
                        owner.sendEvent.reset();
                        if (owner.pendingText != text)
                            owner.sendEvent.set();
                    }
                    else
                    {
                        LedRoutine.log("sent to led device failed");
                        Thread.sleep(30000);
                    }
                }
                else
                {
                    LedRoutine.log("no led device present");
                    Thread.sleep(30000);
                }
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }
            catch (Exception e)
            {
                e.printStackTrace();
                try { Thread.sleep(30000); }
                catch (InterruptedException e1) { e1.printStackTrace(); }
            }
        }
        LedRoutine.log("LedRoutine.SendThread thread end");
    }
}
