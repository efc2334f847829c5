/*
 * Holds one raw frame with its size and pixel format and converts it into BGR and gray arrays
 * through NativeImageProcessor; the width padded up to a multiple of 16 drives the array sizes.
 */
package com.weltarix.processor;

import com.weltarix.appdemo.NativeImageProcessor;

public final class ImageBuffer {
    private int paddedWidth;
    private float scaleRatio = -1;
    private byte[] data = null;
    private int width = 0;
    private int height = 0;
    private int format = 0;
    private int scale = 1;

    public ImageBuffer() {
        updatePadding();
    }

    public static void convert(ImageBuffer source, byte[] bgrDestination, byte[] grayDestination) {
        int width = source.width;
        int height = source.height;
        int paddedWidth = source.paddedWidth;
        byte[] data = source.data;

        // Format 0 takes the YUV420SP path, format 1 converts RGBA to BGR and then BGR to gray;
        // any other format leaves both destinations untouched.
        if (source.format == 0) {
            NativeImageProcessor.convertYUV420SP2GrayBGR888(data, grayDestination, bgrDestination,
                    paddedWidth / source.scale, height / source.scale, source.scale);
        } else if (source.format == 1) {
            NativeImageProcessor.convertRGBA88882BGR888(data, bgrDestination, width, height, paddedWidth * 3);
            NativeImageProcessor.convertBGR8882Gray8(bgrDestination, grayDestination, paddedWidth, height, paddedWidth * 3,
                    paddedWidth);
        }

    }

    public static byte[] allocateBuffer(ImageBuffer buffer) {
        // Three bytes per padded pixel divided by scale squared, e.g. width 100, height 50, scale
        // 1 gives 112*50*3 = 16800 bytes.
        return new byte[(buffer.paddedWidth * buffer.height * 3) / (buffer.scale * buffer.scale)];
    }

    // Rounds the width up to a multiple of 16
    private void updatePadding() {
        // Adds 15 and then clears the low four bits: width 100 gives 115 and then 112, while width
        // 0 stays 0.
        this.paddedWidth = (this.width + 16 - 1) >> 4 << 4;
    }

    public final int getScaledWidth() {
        return paddedWidth / scale;
    }

    public final int getScaledHeight() {
        return height / scale;
    }

    public final void setSize(int width, int height) {
        this.width = width;
        this.height = height;
        updatePadding();
    }

    public final void setData(byte[] data) {
        this.data = data;
    }
}
