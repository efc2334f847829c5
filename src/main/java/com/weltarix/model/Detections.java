/*
 * Holds a score, a list of Hand objects and a list of Double timestamps, and starts with ready
 * false.
 */
package com.weltarix.model;

import com.weltarix.detect.Hand;

import java.util.ArrayList;

public class Detections extends StateFlags {
    float score = 0;
    ArrayList<Hand> faces = new ArrayList();
    ArrayList<Double> timestamps = new ArrayList<Double>();

    public Detections() {
        this.ready = false;
    }
}
