package com.obreria.playercomponents.components.util;

import android.view.GestureDetector;
import android.view.MotionEvent;

class GestureListener implements GestureDetector.OnGestureListener {
	final PictureGalleryView gallery;
	
	GestureListener(PictureGalleryView gallery){
		this.gallery = gallery;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		// GestureDetector reports later scroll and fling events only if down returns true.
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		float v = Math.abs(velocityX);
		// Horizontal flings faster than 800 px/s change page; a negative (leftward) fling goes to
		// next. Slower flings return false, so onTouchEvent calls onUp to settle.
		if(v>800){
			try{
				if(velocityX<0){
					gallery.drawThread.next();
				}else{
					gallery.drawThread.previous();
				}
			}catch(Exception e){}
			return true;
		}
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		try{
			// distanceX is the previous minus the current position, so negating it makes the strip
			// follow the finger.
			gallery.drawThread.increaseOffset(0-distanceX);
		}catch(Exception e){}
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

}
