/*
 * Reveals bmp2 as a rectangle anchored at the bottom-left corner, growing up and right in
 * proportion to frame progress.
 */
package com.obreria.playercomponents.components.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;

class LB2RTAnimation extends BaseAnimation {
    public LB2RTAnimation(
        int width, int height, Bitmap bmp1, Bitmap bmp2, int frameNum
    ) {
        super(width, height, bmp1, bmp2, frameNum);
    }


    @Override
    protected void clip(Canvas canvas) {
        // At f = 0.5 on a 200x100 area, the clip is (0, 50, 100, 100).
        float f = (float)currentFrame / frameNum;
        float x1 = 0.0f;
        float y1 = height * (1.0f - f);
        float x2 = width * f;
        float y2 = height;
        canvas.clipRect(
            new RectF(x1, y1, x2, y2)
        );
    }
}
