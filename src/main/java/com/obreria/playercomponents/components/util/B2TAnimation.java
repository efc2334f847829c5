/*
 * Reveals bmp2 as a band that grows upward from the bottom edge.
 */
package com.obreria.playercomponents.components.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;

class B2TAnimation extends BaseAnimation {
    public B2TAnimation(
        int width, int height, Bitmap bmp1, Bitmap bmp2, int frameNum
    ) {
        super(width, height, bmp1, bmp2, frameNum);
    }

    @Override
    protected void clip(Canvas canvas) {
        // With height 100 and frameNum 4, frame 1 gives y = 75 and the last frame gives 0, the
        // full height.
        float y = (1.0f - (float)currentFrame / frameNum) * height;
        canvas.clipRect(
            new RectF(0, y, width, height)
        );
    }
}
