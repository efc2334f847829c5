/*
 * Fallback with no transition: draw clears the canvas and shows only bmp2 scaled to the full area,
 * and next reports no further frames from the first call.
 */
package com.obreria.playercomponents.components.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;

class BlankAnimation extends BaseAnimation {
    public BlankAnimation(
        int width, int height, Bitmap bmp1, Bitmap bmp2, int frameNum
    ) {
        super(width, height, bmp1, bmp2, frameNum);
    }


    /**
     * Left empty because draw is overridden and never calls clip.
     */
    @Override
    protected void clip(Canvas canvas) {}


    @Override
    public void draw(Canvas canvas) {
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        Rect rect = new Rect(0, 0, width, height);
        if (bmp2 != null) {
            canvas.drawBitmap(bmp2, new Rect(0, 0, bmp2.getWidth(), bmp2.getHeight()), rect, new Paint());
        }
    }

    @Override
    public boolean next() {
        return false;
    }
}
