/*
 * Reveals bmp2 as a rectangle anchored at the top-left corner, growing down and right in
 * proportion to frame progress.
 */
package com.obreria.playercomponents.components.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;

class LT2RBAnimation extends BaseAnimation {
    public LT2RBAnimation(
        int width, int height, Bitmap bmp1, Bitmap bmp2, int frameNum
    ) {
        super(width, height, bmp1, bmp2, frameNum);
    }


    @Override
    protected void clip(Canvas canvas) {
        // At f = 0.25 on a 200x100 area, the clip is (0, 0, 50, 25).
        float f = (float)currentFrame / frameNum;
        float x = width * f;
        float y = height * f;
        canvas.clipRect(
            new RectF(0, 0, x, y)
        );
    }
}
