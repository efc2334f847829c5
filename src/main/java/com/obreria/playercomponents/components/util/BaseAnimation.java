/*
 * Shared drawing for the clip-based transitions: draw paints bmp1 over the whole area, lets the
 * subclass clip to the revealed region, then erases that region and paints bmp2 there. Progress is
 * currentFrame / frameNum, advanced by next.
 */
package com.obreria.playercomponents.components.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

abstract class BaseAnimation implements Animations.IAnimation {
    protected int width, height, frameNum;
    protected Bitmap bmp1, bmp2;
    /**
     * Starts at 1, so the first drawn frame already shows 1/frameNum of the transition.
     */
    protected int currentFrame = 1;

    public BaseAnimation(int width, int height, Bitmap bmp1, Bitmap bmp2, int frameNum) {
        this.width = width;
        this.height = height;
        this.bmp1 = bmp1;
        this.bmp2 = bmp2;
        this.frameNum = frameNum;
    }

    protected abstract void clip(Canvas canvas);

    @Override
    public void draw(Canvas canvas) {
        Rect rect = new Rect(0, 0, width, height);
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        if (bmp1 != null) {
            canvas.drawBitmap(bmp1, new Rect(0, 0, bmp1.getWidth(), bmp1.getHeight()), rect, new Paint());
        }

        // Must come before the erase and the bmp2 draw so both are confined to the subclass's
        // region.
        clip(canvas);

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        // Erasing inside the clip keeps bmp1 from showing through transparent pixels of bmp2.
        canvas.drawRect(rect, paint);

        if (bmp2 != null) {
            canvas.drawBitmap(bmp2, new Rect(0, 0, bmp2.getWidth(), bmp2.getHeight()), rect, new Paint());            
        }
    }

    @Override
    public boolean next() {
        currentFrame++;
        // With frameNum 3, successive calls return true, true, then false once currentFrame
        // reaches 4.
        return frameNum >= currentFrame;
    }
}
