/*
 * Runs a background loop that keeps a synchronized Video at the playlist position matching
 * wall-clock time. It finds the VideoItem whose window holds the current time modulo the ring's
 * total length, then posts it as message 0 to the Video's handler. If that item is already
 * current, it sleeps until the item's window ends and posts the next one instead. Each pass then
 * waits five seconds.
 */
package com.obreria.playercomponents.components;

import android.os.Message;

import java.util.Date;

class SyncThread extends Thread{

    private volatile boolean stopRequested = false;
    final Video video;

    public SyncThread(Video video)
    {
        super("Video.SyncThread");
        this.video = video;
    }

    public synchronized void requestStop()
    {
        stopRequested = true;
        // The interrupt wakes any pending sleep; the exception is swallowed, and the loop then
        // sees the flag and ends.
        interrupt();
    }

    @Override
    public void run() {
        while(!stopRequested)
        {
            try {
                // position inside the looping playlist, derived from wall-clock time
                long time = new Date().getTime() % video.totalTime;
                VideoItem item = video.currentVideoItem;

                // Walks forward around the ring from the current item; a full lap without a match
                // leaves item null.
                while(time < item.startTime ||
                        time >= item.startTime + item.duration)
                {
                    item = item.next;
                    if (item == video.currentVideoItem){
                        item = null;
                        break;
                    }
                }

                if (video.currentVideoItem != item)
                {
                    Message msg = new Message();
                    msg.what = 0;
                    msg.obj = item;
                    video.handler.sendMessage(msg);
                }
                else{
                    // For an item starting at 10000 ms and lasting 20000 ms, at offset 25000 this
                    // sleeps 5000 ms.
                    long sleepTime = item.startTime + item.duration - time;
                    Thread.sleep(sleepTime);
                    item = item.next;
                    Message msg = new Message();
                    msg.what = 0;
                    msg.obj = item;
                    video.handler.sendMessage(msg);
                }

                Thread.sleep(5000);
            }
            catch (Exception e)
            {
            }
        }
    }
}
