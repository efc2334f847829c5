package com.obreria.playercomponents.components.util;

import android.view.ViewGroup;

import java.util.Date;

/**
 * 每隔N秒切换图片
 * 
 */
class ChangeThread extends Thread {

	final DocumentGalleryView gallery;
	private volatile boolean stopRequested = false;
	private volatile boolean paused = false;
	/**
	 * The first change is timed from construction, not from when the thread starts.
	 */
	private volatile Date lastChangeTime = new Date(); // 上次切换时间

	public ChangeThread(DocumentGalleryView gallery) {
		super("DocumentGalleryView.ChangeThread");
		this.gallery = gallery;
		lastChangeTime = new Date();
	}

	public synchronized void requestStop() {
		stopRequested = true;
		interrupt();
	}

	/** 按当前图片的时长切换图片 */
	@Override
	public void run() {

		while (!stopRequested) {
			try {

				if (gallery.currentImageItem != null) {
					// While paused, the timer keeps resetting, so after resuming a full length
					// passes again.
					if (paused) {
						// 暂停时，重置切换计时
						lastChangeTime = new Date();
					} else if (!gallery.inTouching()
							&& new Date().getTime() - lastChangeTime.getTime() >= gallery.currentImageItem.length) {

						lastChangeTime = new Date();
						ViewGroup.LayoutParams params = gallery.getLayoutParams();

						// 重置滑动偏移，开始切换动画
						gallery.drawThread.offset = 0;
						// The current item moves ahead in DrawThread when the animation ends, not
						// here.
						gallery.drawThread.setAnimation(Animations.getAnimation(
										gallery.currentImageItem.animation,
										params.width, params.height,
										gallery.currentImageItem.bitmap,
										gallery.currentImageItem.next.bitmap,
										20));
						if (gallery.changeCallback != null) {
							// The callback fires only when the next image belongs to a different
							// source item.
							if (gallery.currentImageItem.next.index != gallery.currentImageItem.index) {
								gallery.changeCallback
										.change(gallery.currentImageItem.next.index);
							}
						}
					}
				}

				// requestStop's interrupt ends this sleep early, so the loop sees stopRequested
				// promptly.
				ChangeThread.sleep(1000);
			} catch (Exception ex) {
			}
		}
	}

	public synchronized void setPaused(boolean paused) {
		this.paused = paused;
	}

}
