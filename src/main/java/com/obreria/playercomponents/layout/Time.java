/*
 * Shows an element's children one at a time, each filling the whole element, and moves to the next
 * after that child's len seconds. A java.util.Timer fires on its own thread and only posts message
 * 0 to a Handler, so switching, prepare, play, stop and release run on the Handler's thread. play
 * starts or resumes the cycle. pause and stop cancel the timer and clear handlerEnabled so that
 * late messages are ignored, and release also frees the active child.
 */
package com.obreria.playercomponents.layout;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.obreria.playercomponents.core.Element;
import com.obreria.playercomponents.core.ILayout;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 按时间轮流播放子元素的布局模式
 */
public final class Time implements ILayout {
	/**
	 * 当前显示项目对象
	 */
	Element activeChild;
	Element element;
	/**
	 * 展示用时器
	 */
	Timer timer = null;
	/**
	 * 下一个要播放的子元素下标
	 */
	int index = 0;
	/**
	 * 是否已经定位
	 */
	private boolean layouted = false;

	/**
	 * Checked first in handleMessage, so a message already queued when pause or stop runs is
	 * dropped instead of switching children.
	 */
	boolean handlerEnabled = false;
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (!handlerEnabled)
				return;
			switch (msg.what) {
			case 0:
				if (timer != null) {
					timer.purge();
					// index names the next child; after it is taken, index wraps by the child
					// count, so with 3 children it runs 0, 1, 2, 0.
					Element eleNew = element.getChildren().get(index);
					index++;
					index = index % element.getChildren().size();
					// With a single child the same element comes back each time and is not
					// restarted; it simply plays for another len.
					if (eleNew != activeChild) {
						// The new child starts before the old one is stopped and released.
						eleNew.prepare();
						eleNew.play();
						if (activeChild != null) {
							activeChild.stop();
							activeChild.release();
						}
					}
					activeChild = eleNew;
					int len = 60;
					try {
						len = Integer.parseInt(eleNew.getData().get("len"));
					} catch (Exception err) {
					}
					// A missing, unparsable or zero len means 60 seconds; len * 1000 gives the
					// delay in milliseconds.
					if (len == 0) {
						len = 60;
					}
					timer.schedule(new TimerTask() {
						public void run() {
							handler.sendEmptyMessage(0);
						}
					}, len * 1000);
				}
				break;
			}
		}
	};

	/**
	 * 所有子元素铺满整个区域，按时间轮流播放。
	 */
	@Override
	public final void layoutChildren(Element element) {
		this.element = element;
		for (Element child : this.element.getChildren()) {
			child.x = 0;
			child.y = 0;
			child.width = this.element.width;
			child.height = this.element.height;
		}
		// The first layout resets the rotation; later layouts keep the current child and make its
		// shell view visible again.
		if (!layouted) {
			layouted = true;
			index = 0;
			activeChild = null;
		} else {
			if (activeChild != null) {
				View shellView = activeChild.getShellView();
				if (shellView != null) {
					shellView.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	@Override
	public final void changeVolume(float vol) {

	}

	@Override
	public final void pause() {
		handlerEnabled = false;
		// A cancelled Timer cannot schedule again, so it is dropped here and play builds a new
		// one.
		if (timer != null) {
			timer.cancel();
			timer.purge();
			timer = null;
		}
		if (activeChild != null) {
			activeChild.pause();
		}
	}

	@Override
	public final void play() {
		// With no children there is nothing to rotate, and the timer and handler stay as they
		// were.
		if (element.getChildren().size() == 0)
			return;
		if (timer == null) {
			timer = new Timer("Layout.Time");
		}
		handlerEnabled = true;
		if (activeChild == null) {

			index = 0;
			// On a fresh start the first switch fires after 5 ms, through the same handler path as
			// later switches.
			timer.schedule(new TimerTask() {

				@Override
				public void run() {
					handler.sendEmptyMessage(0);
				}
			}, 5);
		} else {
			// On resume, the active child gets its full len again, not the time it had left.
			int len = 60;
			try {
				len = Integer.parseInt(activeChild.getData().get("len"));
			} catch (Exception err) {
			}
			if (len == 0) {
				len = 60;
			}
			timer.schedule(new TimerTask() {

				@Override
				public void run() {
					handler.sendEmptyMessage(0);
				}
			}, len * 1000);
			activeChild.play();
		}
	}

	@Override
	public final void prepare() {

	}

	@Override
	public final void release() {
		// stop cancels the timer and stops the child; releasing and clearing it then makes the
		// next play begin from the first child.
		stop();
		if (activeChild != null) {
			activeChild.release();
			activeChild = null;
		}
	}

	@Override
	public final void resumeVolume() {

	}

	@Override
	public final void stop() {
		handlerEnabled = false;
		if (timer != null) {
			timer.cancel();
			timer.purge();
			timer = null;
		}
		// activeChild is kept, so a later play resumes that child and then moves on to child 0.
		index = 0;
		if (activeChild != null) {
			activeChild.stop();
		}
	}
}
