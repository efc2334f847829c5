/*
 * Reveals bmp2 as a strip growing rightward from the left edge.
 */
package com.obreria.playercomponents.components.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;

class L2RAnimation extends BaseAnimation {
    public L2RAnimation(
        int width, int height, Bitmap bmp1, Bitmap bmp2, int frameNum
    ) {
        super(width, height, bmp1, bmp2, frameNum);
    }

    @Override
    protected void clip(Canvas canvas) {
        // With width 200 and frameNum 4, frame 1 gives x = 50 and the last frame gives the full
        // 200.
        float x = (float)currentFrame / frameNum * width;
        canvas.clipRect(
            new RectF(0, 0, x, height)
        );
    }
}
