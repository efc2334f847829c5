/*
 * Reveals bmp2 as a strip growing leftward from the right edge.
 */
package com.obreria.playercomponents.components.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;

class R2LAnimation extends BaseAnimation {
    public R2LAnimation(
        int width, int height, Bitmap bmp1, Bitmap bmp2, int frameNum
    ) {
        super(width, height, bmp1, bmp2, frameNum);
    }

    @Override
    protected void clip(Canvas canvas) {
        // With width 200 and f = 0.25, x = 150, so the strip covers 150 to 200.
        float x = (1.0f - (float)currentFrame / frameNum) * width;
        canvas.clipRect(
            new RectF(x, 0, width, height)
        );
    }
}
