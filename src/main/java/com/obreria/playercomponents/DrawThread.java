/*
 * Draws on the Cover's surface. After a 10 second start delay it loops: clear the canvas, wait for
 * a permit on drawSemaphore, clear again and draw the owner's bitmap at its x and y, then sleep
 * one second. Each drawn bitmap is taken off the owner, and the next pass clears the canvas, so a
 * shown bitmap stays on screen for about a second.
 */
package com.obreria.playercomponents;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;

class DrawThread extends Thread
{
    final Cover owner;
    
    public DrawThread(Cover cover)
    {
        super();
        this.owner = cover;
        super.setName(DrawThread.class.getSimpleName()+".Program.Cover");
    }
    
    private volatile boolean requestStop = false;
    /**
     * request to stop drawing thread
     * the stop will complete a moment later
     */
    public synchronized void requestStop()
    {
        requestStop = true;
        this.interrupt();
    }
    
    @Override
    public void run()
    {
        try
        {
            // Any interrupt during this delay, including one from Cover.show, ends the thread
            // without drawing.
            Thread.sleep(10000);
        }
        catch (InterruptedException e)
        {
            e.printStackTrace();
            return;
        }
        
        while (!requestStop)
        {
            try
            {
                Canvas canvas = null;
                try
                {
                    // Locking on the holder keeps the two canvas passes from overlapping.
                    // lockCanvas can return null when no surface exists; the exception that
                    // follows is caught, and the unlock is skipped.
                    synchronized (owner.holder)
                    {
                        canvas = owner.holder.lockCanvas();
                        canvas.drawColor(0, PorterDuff.Mode.CLEAR);
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                finally
                {
                    if (canvas != null)
                        owner.holder.unlockCanvasAndPost(canvas);
                    canvas = null;
                }
                
                // Blocks until Cover.show releases a permit. An interrupt here goes to the catch,
                // and the loop then checks requestStop again.
                owner.drawSemaphore.acquire();
                
                try
                {
                    synchronized (owner.holder)
                    {
                        canvas = owner.holder.lockCanvas();
                        canvas.drawColor(0, PorterDuff.Mode.CLEAR);
                        if (owner.bitmap != null)
                            canvas.drawBitmap(owner.bitmap, owner.x, owner.y, new Paint());
                        owner.bitmap = null;
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                finally
                {
                    if (canvas != null)
                        owner.holder.unlockCanvasAndPost(canvas);
                    canvas = null;
                }
                
                Thread.sleep(1000);
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }
        }
    }
    
}
