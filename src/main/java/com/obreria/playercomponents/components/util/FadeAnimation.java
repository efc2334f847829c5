/*
 * Cross-fades bmp1 into bmp2 by alpha instead of clipping; draw is overridden, so the empty clip
 * is never called.
 */
package com.obreria.playercomponents.components.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;

class FadeAnimation extends BaseAnimation {
    public FadeAnimation(
        int width, int height, Bitmap bmp1, Bitmap bmp2, int frameNum
    ) {
        super(width, height, bmp1, bmp2, frameNum);
    }

    @Override
    protected void clip(Canvas canvas) {
    
    }

    @Override
    public void draw(Canvas canvas) {
        Paint paint;
        Rect rect = new Rect(0, 0, width, height);
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        paint = new Paint();
        // With frameNum 4 at frame 1, f = 0.25, a1 = 191 and a2 = 63; at the last frame a1 = 0, so
        // only bmp2 is drawn, at full opacity.
        double f = (double)currentFrame / frameNum;
        int a1 = (int)(255.0 * (1.0 - f));
        int a2 = (int)(255.0 * f);

        if (a1 > 0 && bmp1 != null) {
            paint.setAlpha(a1);
            canvas.drawBitmap(
                bmp1, new Rect(0, 0, bmp1.getWidth(), bmp1.getHeight()), rect, paint
            );
        }

        // The same paint is reused, so its alpha is reset here before bmp2 is drawn over bmp1.
        if (a2 > 0 && bmp2 != null) {
            paint.setAlpha(a2);
            canvas.drawBitmap(
                bmp2, new Rect(0, 0, bmp2.getWidth(), bmp2.getHeight()), rect, paint
            );            
        }
    }    
}
