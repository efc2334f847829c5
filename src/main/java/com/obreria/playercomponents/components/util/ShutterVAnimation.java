/*
 * Reveals bmp2 through twelve vertical columns, each opening rightward from its own left edge at
 * the same rate.
 */
package com.obreria.playercomponents.components.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;

class ShutterVAnimation extends BaseAnimation {
    public ShutterVAnimation(
        int width, int height, Bitmap bmp1, Bitmap bmp2, int frameNum
    ) {
        super(width, height, bmp1, bmp2, frameNum);
    }

    @Override
    protected void clip(Canvas canvas) {
        float total = 12;
        // total is a float, so the column width keeps its fraction; width 120 gives w = 10.
        float w = width / total;
        Path path = new Path();
        for(int i = 0; i < 12; i++) {
            float sx = i * w;

            // At f = 0.5, column i spans sx to sx + 5, for example 20 to 25 when i = 2.
            float x1 = (float)currentFrame / frameNum * w + sx;
            path.addRect(
                new RectF(sx, 0, x1, height),
                Path.Direction.CW
            );            
        }
        // The union of all column rectangles becomes the clip.
        canvas.clipPath(path);
    }    
}
