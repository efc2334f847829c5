/*
 * Keeps one gray and one BGR byte array and reuses each while the buffer's scaled width and height
 * match the last ones seen, allocating a new array only when either changes.
 */
package com.weltarix.processor;

public final class FrameCache {
    private byte[] grayCache = null;
    private int grayWidth = 0;
    private int grayHeight = 0;
    private byte[] bgrCache = null;
    private int bgrWidth = 0;
    private int bgrHeight = 0;

    public final void clear() {
        grayCache = null;
        grayWidth = 0;
        grayHeight = 0;
        bgrCache = null;
        bgrWidth = 0;
        bgrHeight = 0;
    }

    /**
     * The stored sizes start at 0, so a 0 by 0 buffer seen before any allocation, or after clear,
     * gets null back.
     */
    public final byte[] getGray(ImageBuffer buffer) {
        if (grayWidth != buffer.getScaledWidth() || grayHeight != buffer.getScaledHeight()) {
            grayCache = ImageBuffer.allocateBuffer(buffer);
            grayWidth = buffer.getScaledWidth();
            grayHeight = buffer.getScaledHeight();
        }
        return grayCache;
    }

    public final byte[] getBgr(ImageBuffer buffer) {
        if (bgrWidth != buffer.getScaledWidth() || bgrHeight != buffer.getScaledHeight()) {
            bgrCache = ImageBuffer.allocateBuffer(buffer);
            bgrWidth = buffer.getScaledWidth();
            bgrHeight = buffer.getScaledHeight();
        }
        return bgrCache;
    }
}
