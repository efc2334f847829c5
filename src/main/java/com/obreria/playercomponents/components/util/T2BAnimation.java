/*
 * Reveals bmp2 as a band growing downward from the top edge.
 */
package com.obreria.playercomponents.components.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;

class T2BAnimation extends BaseAnimation {
    public T2BAnimation(
        int width, int height, Bitmap bmp1, Bitmap bmp2, int frameNum
    ) {
        super(width, height, bmp1, bmp2, frameNum);
    }

    @Override
    protected void clip(Canvas canvas) {
        // With height 100 and frameNum 4, frame 1 gives y = 25 and the last frame gives the full
        // height.
        float y = (float) currentFrame / frameNum * height;
        canvas.clipRect(
            new RectF(0, 0, width, y)
        );
    }
}
