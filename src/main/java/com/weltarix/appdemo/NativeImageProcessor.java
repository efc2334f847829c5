/*
 * Declares native pixel-format conversions from the ImageUtil library, which the static block
 * loads when the class is first initialized, before any native call can run.
 */
package com.weltarix.appdemo;

public class NativeImageProcessor {
   static {
      System.loadLibrary("ImageUtil");
   }

   public static native void convertBGR8882Gray8(byte[] bgr, byte[] gray, int width, int height, int bgrStep, int grayStep);

   public static native void convertRGBA88882BGR888(byte[] rgba, byte[] bgr, int width, int height, int bgrStep);

   public static native void convertYUV420SP2GrayBGR888(byte[] yuv, byte[] gray, byte[] bgr, int width, int height, int stride);
}
