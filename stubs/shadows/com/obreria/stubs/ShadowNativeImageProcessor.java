/*
 * Stand-in for the native image library "ImageUtil" (libImageUtil.so, not in the tree) behind
 * com.weltarix.appdemo.NativeImageProcessor. It does the pixel work in Java: NV21 to gray (the Y
 * plane) and BGR (full-range BT.601), RGBA to BGR, BGR to gray.
 */
package com.obreria.stubs;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.weltarix.appdemo.NativeImageProcessor")
public class ShadowNativeImageProcessor {
    @Implementation
    protected static void __staticInitializer__() {
    }

    /**
     * width x height is the output size; the last argument is taken as the caller gives it, a
     * down-scale factor of the NV21 frame (1 = full size, rows of width * scale bytes).
     */
    @Implementation
    protected static void convertYUV420SP2GrayBGR888(byte[] yuv, byte[] gray, byte[] bgr, int width, int height, int scale) {
        int step = Math.max(1, scale);
        int rowBytes = width * step;
        int frameSize = rowBytes * height * step;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int sx = x * step;
                int sy = y * step;
                int lum = yuv[sy * rowBytes + sx] & 0xFF;
                int uv = frameSize + (sy / 2) * rowBytes + (sx & ~1);
                int v = (yuv[uv] & 0xFF) - 128;
                int u = (yuv[uv + 1] & 0xFF) - 128;
                int i = y * width + x;
                gray[i] = (byte) lum;
                bgr[3 * i] = clamp(lum + ((454 * u) >> 8));
                bgr[3 * i + 1] = clamp(lum - ((88 * u + 183 * v) >> 8));
                bgr[3 * i + 2] = clamp(lum + ((359 * v) >> 8));
            }
        }
    }

    @Implementation
    protected static void convertRGBA88882BGR888(byte[] rgba, byte[] bgr, int width, int height, int bgrStep) {
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int s = (y * width + x) * 4;
                int d = y * bgrStep + x * 3;
                bgr[d] = rgba[s + 2];
                bgr[d + 1] = rgba[s + 1];
                bgr[d + 2] = rgba[s];
            }
        }
    }

    @Implementation
    protected static void convertBGR8882Gray8(byte[] bgr, byte[] gray, int width, int height, int bgrStep, int grayStep) {
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int s = y * bgrStep + x * 3;
                gray[y * grayStep + x] = (byte) ((29 * (bgr[s] & 0xFF) + 150 * (bgr[s + 1] & 0xFF) + 77 * (bgr[s + 2] & 0xFF)) >> 8);
            }
        }
    }

    private static byte clamp(int value) {
        return (byte) (value < 0 ? 0 : Math.min(255, value));
    }
}
