/*
 * Builds a frame-by-frame transition between two bitmaps, chosen by name. getAnimation resolves
 * the name and returns one of the BaseAnimation subclasses sized to width and height. A null or
 * "random" name falls back to a random pick. The caller then draws each frame through
 * IAnimation.draw and advances with next until it returns false.
 */
package com.obreria.playercomponents.components.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import java.util.Date;
import java.util.Random;

public class Animations {
    /**
     * Seeded with the current time in milliseconds, so random picks differ between runs.
     */
    private static Random random = new Random(new Date().getTime());

    /**
     * Names eligible for a random pick; each matches a branch in getAnimation, so a random pick
     * never yields the blank fallback.
     */
    private static String[] animations = new String[]{
            "spread",
            "shutterh",
            "shutterv",
            "lt2rb",
            "lb2rt",
            "rb2lt",
            "rt2lb",
            "t2b",
            "b2t",
            "l2r",
            "r2l",
            "fade"
    };

    /**
     * Per-frame contract: draw renders the current frame onto the canvas, and next advances and
     * reports whether another frame remains.
     */
    public interface IAnimation {
        void draw(Canvas canvas);
        boolean next();
    }

    public static IAnimation getAnimation(
            String name,
            int width,
            int height,
            Bitmap bmp1,
            Bitmap bmp2,
            int frameNum
    ) {
        if (name == null) {
            name = "random";
        }

        // Both null and "random", in any letter case, end up as a uniformly chosen entry of
        // animations.
        if (name.equalsIgnoreCase("random")) {
            name = animations[random.nextInt(animations.length)];
        }

        // Matching ignores case, so "FADE" selects FadeAnimation; any unmatched name gives
        // BlankAnimation, which shows only bmp2 for a single frame.
        return name.equalsIgnoreCase("spread") ? new SpreadAnimation(
                width, height, bmp1, bmp2, frameNum
        ) : name.equalsIgnoreCase("shutterh") ? new ShutterHAnimation(
                width, height, bmp1, bmp2, frameNum
        ) : name.equalsIgnoreCase("shutterv") ? new ShutterVAnimation(
                width, height, bmp1, bmp2, frameNum
        ) : name.equalsIgnoreCase("lt2rb") ? new LT2RBAnimation(
                width, height, bmp1, bmp2, frameNum
        ) : name.equalsIgnoreCase("lb2rt") ? new LB2RTAnimation(
                width, height, bmp1, bmp2, frameNum
        ) : name.equalsIgnoreCase("rb2lt") ? new RB2LTAnimation(
                width, height, bmp1, bmp2, frameNum
        ) : name.equalsIgnoreCase("rt2lb") ? new RT2LBAnimation(
                width, height, bmp1, bmp2, frameNum
        ) : name.equalsIgnoreCase("t2b") ? new T2BAnimation(
                width, height, bmp1, bmp2, frameNum
        ) : name.equalsIgnoreCase("b2t") ? new B2TAnimation(
                width, height, bmp1, bmp2, frameNum
        ) : name.equalsIgnoreCase("l2r") ? new L2RAnimation(
                width, height, bmp1, bmp2, frameNum
        ) : name.equalsIgnoreCase("r2l") ? new R2LAnimation(
                width, height, bmp1, bmp2, frameNum
        ) : name.equalsIgnoreCase("fade") ? new FadeAnimation(
                width, height, bmp1, bmp2, frameNum
        ) : new BlankAnimation(
                width, height, bmp1, bmp2, frameNum
        );
    }
}
