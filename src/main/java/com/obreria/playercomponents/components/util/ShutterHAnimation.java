/*
 * Reveals bmp2 through twelve horizontal bands, each opening downward from its own top edge at the
 * same rate.
 */
package com.obreria.playercomponents.components.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;

class ShutterHAnimation extends BaseAnimation {
    public ShutterHAnimation(
        int width, int height, Bitmap bmp1, Bitmap bmp2, int frameNum
    ) {
        super(width, height, bmp1, bmp2, frameNum);
    }

    @Override
    protected void clip(Canvas canvas) {
        float total = 12;
        // total is a float, so the band height keeps its fraction; height 120 gives h = 10.
        float h = height / total;
        Path path = new Path();
        for(int i = 0; i < 12; i++) {
            float sy = i * h;

            // At f = 0.5, band i spans sy to sy + 5, for example 20 to 25 when i = 2.
            float y1 = (float)currentFrame / frameNum * h + sy;
            path.addRect(
                new RectF(0, sy, width, y1),
                Path.Direction.CW
            );            
        }
        // The union of all band rectangles becomes the clip.
        canvas.clipPath(path);
    }    
}
