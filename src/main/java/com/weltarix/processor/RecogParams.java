package com.weltarix.processor;

/**
 * Recognition parameters reported by FaceRecogParam. Every field starts at zero.
 */
public final class RecogParams {
    public int width = 0;
    public int height = 0;
    public int maxFaces = 0;
    public int value5 = 0;
    public int value6 = 0;
    public int bufferSize = 0;

    public RecogParams() {
    }
}
