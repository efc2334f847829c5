/*
 * Groups mutable detection tuning values; the shared defaults instance is the object FaceEngine
 * and Processor both take when they are constructed.
 */
package com.weltarix.processor;

public final class DetectionConfig {
    static DetectionConfig defaults = new DetectionConfig();

    public float gamma = 1.5F;
    public boolean enabled = true;
    public float threshold = 0.9F;
    public int minNeighbors = 3;
    public float maxSize = 80.0F;
    public float scaleFactor = 1.0F;
    public float scaleStep = 1.0F;
    public float nmsThreshold = 0.1F;
    public float overlapRatio = 0.5F;
    public float offset = 0.0F;
    public boolean debug = false;
}
