/*
 * A BaseState holding a progress value, one Detections and one DetectionSnapshot.
 */
package com.weltarix.model;

public final class SessionState extends BaseState {
    private float progress = 0;
    Detections detections = new Detections();
    DetectionSnapshot snapshot = new DetectionSnapshot();
}
