/*
 * Reacts only to single taps: it reads the element's "action" string and posts it as message 0 to
 * the Navigate handler, and ignores other gestures.
 */
package com.obreria.playercomponents.components;

import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;

class NavigateGestureListener implements GestureDetector.OnGestureListener {
    final Navigate navigate;

    NavigateGestureListener(Navigate navigate) {
        this.navigate = navigate;
    }

    @Override
    public boolean onDown(MotionEvent event) {
        // Returning true claims the gesture, so later events and the tap reach the detector.
        return true;
    }

    @Override
    public boolean onFling(MotionEvent start, MotionEvent end, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent event) {

    }

    @Override
    public boolean onScroll(MotionEvent start, MotionEvent end, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent event) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent event) {

        String action = this.navigate.element.getData().get("action");

        Message msg = new Message();
        msg.obj = action;
        msg.what = 0;

        // Discards a queued tap that has not run yet, so rapid taps produce one action.
        this.navigate.handler.removeMessages(0);
        this.navigate.handler.sendMessage(msg);
        return false;
    }
}
