/*
 * Turns gestures on the gallery into DrawThread calls: a scroll moves the offset by the finger's
 * movement, and a fast enough horizontal fling glides to the next or previous item.
 */
package com.obreria.playercomponents.components.weather;

import android.view.GestureDetector;
import android.view.MotionEvent;

class GestureListener implements GestureDetector.OnGestureListener {

	private static final float MIN_FLING_VELOCITY = 800;
  final WeatherGalleryView gallery;

  GestureListener(WeatherGalleryView gallery) {
    this.gallery = gallery;
  }

	@Override
	public boolean onDown(MotionEvent event) {
		// Returning true on down lets the detector go on to report the scrolls and flings of this
		// gesture.
		return true;
	}

	@Override
	public boolean onFling(MotionEvent start, MotionEvent end, float velocityX, float velocityY) {
    try {
      // velocityX is the horizontal velocity in pixels per second; below 800 the fling is declined and
      // the release snaps instead.
      double x = Math.abs(velocityX) - MIN_FLING_VELOCITY;
      if (!(x > 0)) {
        return false;
      }
      if (velocityX < 0) {
        gallery.drawThread.next();
      } else {
        gallery.drawThread.previous();
      }
    } catch (Exception e) {
    }
		return true;
	}

	@Override
	public void onLongPress(MotionEvent event) {
	}

	@Override
	public boolean onScroll(MotionEvent s, MotionEvent e, float dx, float dy) {
		try {
	    // dx is positive when the finger moves left, so it is negated. Dragging left then makes
	    // offset negative, which reveals the next item.
	    gallery.drawThread.increaseOffset(0 - dx);
		} catch (Exception ex) {
		}
		return true;
	}

	@Override
	public void onShowPress(MotionEvent event) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent event) {
		return false;
	}

};
