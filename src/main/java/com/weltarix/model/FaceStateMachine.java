package com.weltarix.model;

import com.weltarix.processor.DetectionConfig;

/**
 * Face detection state: the shared DetectionConfig it was built with, alongside the bestScore from
 * BaseState.
 */
public final class FaceStateMachine extends BaseState {
    DetectionConfig config;
    Detections detections = new Detections();

    public FaceStateMachine(DetectionConfig config) {
        this.config = config;
    }
}
