/*
 * Reveals bmp2 through a rectangle centred in the area that grows outward until it covers
 * everything.
 */
package com.obreria.playercomponents.components.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;

class SpreadAnimation extends BaseAnimation {
    public SpreadAnimation(
        int width, int height, Bitmap bmp1, Bitmap bmp2, int frameNum
    ) {
        super(width, height, bmp1, bmp2, frameNum);
    }

    @Override
    protected void clip(Canvas canvas) {
        float f = (float)currentFrame / frameNum;
        // Each side is inset by (1 - f) / 2 of the size; at f = 0.5 on a 200x100 area, the clip is
        // (50, 25, 150, 75).
        float x1 = width * (1.0f - f) / 2;
        float y1 = height * (1.0f - f) / 2;
        float x2 = width - width * (1.0f - f) / 2;
        float y2 = height - height * (1.0f - f) / 2;

        canvas.clipRect(
            new RectF(x1, y1, x2, y2)
        );
    }
}
