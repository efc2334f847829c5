package com.obreria.playercomponents.components.facerecognition.utils;

public class ImageHelper {

    /**
     * Rotates an NV21 frame clockwise by 0, 90, 180 or 270 degrees. The result keeps the NV21
     * layout: for 90 and 270 its sides are swapped, e.g. a 640x480 frame becomes 480x640. Width and
     * height must be even. For 0 (and any other angle) the input array itself is returned.
     */
    public static byte[] rotateYUV420sp(byte[] nv21, int width, int height, int degrees) {
        if (degrees != 90 && degrees != 180 && degrees != 270) {
            return nv21;
        }
        int frameSize = width * height;
        byte[] out = new byte[frameSize * 3 / 2];
        int chromaWidth = width / 2;
        int chromaHeight = height / 2;
        if (degrees == 90) {
            // out(x, y) = in(y, height - 1 - x); the new width is height.
            int i = 0;
            for (int y = 0; y < width; y++) {
                for (int x = 0; x < height; x++) {
                    out[i++] = nv21[(height - 1 - x) * width + y];
                }
            }
            for (int y = 0; y < chromaWidth; y++) {
                for (int x = 0; x < chromaHeight; x++) {
                    int src = frameSize + (chromaHeight - 1 - x) * width + 2 * y;
                    out[i++] = nv21[src];
                    out[i++] = nv21[src + 1];
                }
            }
        } else if (degrees == 180) {
            // Both planes are read backwards; each V/U pair keeps its byte order.
            for (int i = 0; i < frameSize; i++) {
                out[i] = nv21[frameSize - 1 - i];
            }
            int pairs = chromaWidth * chromaHeight;
            for (int p = 0; p < pairs; p++) {
                int src = frameSize + 2 * (pairs - 1 - p);
                out[frameSize + 2 * p] = nv21[src];
                out[frameSize + 2 * p + 1] = nv21[src + 1];
            }
        } else {
            // out(x, y) = in(width - 1 - y, x); the new width is height.
            int i = 0;
            for (int y = 0; y < width; y++) {
                for (int x = 0; x < height; x++) {
                    out[i++] = nv21[x * width + (width - 1 - y)];
                }
            }
            for (int y = 0; y < chromaWidth; y++) {
                for (int x = 0; x < chromaHeight; x++) {
                    int src = frameSize + x * width + 2 * (chromaWidth - 1 - y);
                    out[i++] = nv21[src];
                    out[i++] = nv21[src + 1];
                }
            }
        }
        return out;
    }
}
