package com.obreria.playercomponents.components.util;

import android.view.GestureDetector;
import android.view.MotionEvent;

/** 触屏事件 */
class GestureListener implements GestureDetector.OnGestureListener {

	final DocumentGalleryView gallery;

	GestureListener(DocumentGalleryView gallery) {
		this.gallery = gallery;
	}

	/** 按下时返回true，以便接收后续手势 */
	@Override
	public boolean onDown(MotionEvent e) {
		// Returning false here would make the detector drop the scroll events that follow.
		return true;
	}

	/** 快速滑动后的事件 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// false leaves flings unconsumed, so only scrolls move pages.
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	/**
	 * 拖动时，调整图片相对画布偏移
	 */
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		try {
			// distanceY is the old Y minus the new Y. Negating it makes a downward drag positive,
			// which reveals the previous image.
			gallery.drawThread.increaseOffset(-distanceY);
		} catch (Exception ex) {
		}
		return true;
	}

	/** 显示按压 */
	@Override
	public void onShowPress(MotionEvent e) {

	}

	// 单击事件
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
}
