/*
 * Adds nothing to Detections; SessionState keeps one beside its live Detections.
 */
package com.weltarix.model;

public final class DetectionSnapshot extends Detections {
}
