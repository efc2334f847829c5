/*
 * Reveals bmp2 as a rectangle anchored at the top-right corner, growing down and left in
 * proportion to frame progress.
 */
package com.obreria.playercomponents.components.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;

class RT2LBAnimation extends BaseAnimation {
    public RT2LBAnimation(
        int width, int height, Bitmap bmp1, Bitmap bmp2, int frameNum
    ) {
        super(width, height, bmp1, bmp2, frameNum);
    }


    @Override
    protected void clip(Canvas canvas) {
        // At f = 0.5 on a 200x100 area, the clip is (100, 0, 200, 50).
        float f = (float)currentFrame / frameNum;
        float x = width * (1.0f - f);
        float y = height * f;
        canvas.clipRect(
            new RectF(x, 0, width, y)
        );
    }
}
