/*
 * Transparent SurfaceView placed on top that shows one cached bitmap at a given position. Callers
 * cache bitmaps by key and later show a key. show stores the bitmap and position in volatile
 * fields and releases drawSemaphore to wake the DrawThread. The surface callbacks start that
 * thread when the surface is created and stop it when it is destroyed. The view stays GONE until a
 * cached key is first shown.
 */
package com.obreria.playercomponents;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.obreria.playercomponents.core.ICover;

import java.util.concurrent.Semaphore;

public class Cover 
extends SurfaceView 
implements SurfaceHolder.Callback, ICover
{
    private static String TAG = Cover.class.getSimpleName();
    SurfaceHolder holder;
    volatile Bitmap bitmap = null;
    volatile int x = 0;
    volatile int y = 0;
    private BitmapCache bitmapCache;
    
    public Cover(Context context)
    {
        super(context);
        setZOrderOnTop(true);
        this.holder = getHolder();
        this.holder.setFormat(PixelFormat.TRANSPARENT);
        this.holder.addCallback(this);
        this.bitmapCache = new BitmapCache(this);
        setVisibility(GONE);
    }
    
    @Override
    public void show(String cache, int x, int y)
    {
        try
        {
            Log.d(TAG, "show "+cache);
            // A key that is not cached does nothing.
            if (bitmapCache.exists(cache))
            {
                setVisibility(VISIBLE);
                Bitmap bitmap = bitmapCache.get(cache);
                if (bitmap != null)
                {
                    this.bitmap = bitmap;
                    this.x = x;
                    this.y = y;
                    // The interrupt cuts the draw thread's current sleep or wait short. A permit
                    // is added only when none is pending, so several shows before one draw produce
                    // a single draw of the latest bitmap.
                    this.thread.interrupt();
                    if (this.drawSemaphore.availablePermits() == 0)
                        this.drawSemaphore.release();
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    @Override
    public void cache(String cache, Bitmap bitmap)
    {
        try
        {
            Log.d(TAG, "cache "+cache);
            bitmapCache.put(cache, bitmap);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    @Override
    public boolean cached(String cache)
    {
        try
        {
            return bitmapCache.exists(cache);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
    {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder)
    {
        thread = new DrawThread(this);
        thread.start();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder)
    {
        if (thread != null)
        {
            thread.requestStop();
            thread = null;
        }
    }

    private DrawThread thread;
    /**
     * Starts with no permits, so the draw thread blocks until the first show.
     */
    Semaphore drawSemaphore = new Semaphore(0);
    
}
