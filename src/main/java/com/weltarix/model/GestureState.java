/*
 * A BaseState that also keeps a list of Android GesturePoint values.
 */
package com.weltarix.model;

import android.gesture.GesturePoint;

import java.util.ArrayList;

public final class GestureState extends BaseState {
    ArrayList<GesturePoint> points = new ArrayList();
}
