package com.obreria.playercomponents.components.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.SurfaceHolder;
import android.view.ViewGroup;

import com.obreria.playercomponents.core.ViewState;

import java.util.ArrayList;
import java.util.List;

/**
 * 画图线程
 * 
 */
class DrawThread extends Thread {

	final DocumentGalleryView gallery;

	private volatile boolean stopRequested = false;

	/**
	 * Vertical pixel shift of the current image. Positive reveals previous above, negative reveals
	 * next below. increaseOffset keeps it within (-height, height).
	 */
	int offset = 0;
	private List<Integer> offsetList = new ArrayList<Integer>();

	private Animations.IAnimation animation;

	private boolean invalidated = true;

	public DrawThread(DocumentGalleryView gallery) {
		super("DocumentGalleryView.DrawThread");
		this.gallery = gallery;
	}

	/** 画当前帧、前一帧、下一帧 */
	private void doDraw(Canvas canvas) {
		if (canvas != null) {
			// A local copy keeps all three rectangles on one value while other threads change the
			// field.
			int offset = this.offset;
			Paint paint = new Paint();
			canvas.drawColor(Color.BLACK);
			ViewGroup.LayoutParams params = gallery.getLayoutParams();
			if (gallery.currentImageItem.bitmap != null) {
				Bitmap bitmap = gallery.currentImageItem.bitmap;
				// 显示当前帧
				canvas.drawBitmap(bitmap, new Rect(0, 0, params.width,
						params.height), new Rect(0, offset, params.width,
						params.height + offset), paint);
			}

			// 显示前一帧
			if (offset > 0) {
				if (gallery.currentImageItem.previous.bitmap != null) {
					Bitmap bitmap = gallery.currentImageItem.previous.bitmap;
					canvas.drawBitmap(bitmap, new Rect(0, 0, params.width,
							params.height), new Rect(0, offset - params.height,
							params.width, offset), paint);
				}
			}

			// 显示下一帧
			if (offset < 0) {
				if (gallery.currentImageItem.next.bitmap != null) {
					Bitmap bitmap = gallery.currentImageItem.next.bitmap;
					// With height 600 and offset -150, current is drawn at -150..450 and next at
					// 450..1050.
					canvas.drawBitmap(bitmap, new Rect(0, 0, params.width,
							params.height), new Rect(0, params.height + offset,
							params.width, offset + params.height * 2), paint);
				}
			}

		}
	}

	/** 滚动到当前帧 */
	public synchronized void current() {
		increaseOffsetTo(0);
	}

	/**
	 * 在现有偏移值上增加N像素
	 * 
	 * @param offset 正数为向下偏移，负数为向上偏移
	 */
	public void increaseOffset(double offset) {
		if (0 == offset)
			return;
		this.offset += offset;
		boolean needDecode = false;
		int height = gallery.getLayoutParams().height;
		// 向上滑动
		if (this.offset <= -height) {
			gallery.currentImageItem = gallery.currentImageItem.next;
			needDecode = true;
		}
		// 向下滑动
		if (this.offset >= height) {
			gallery.currentImageItem = gallery.currentImageItem.previous;
			needDecode = true;
		}

		// Java's % keeps the sign, so -650 % 600 is -50.
		this.offset %= height;
		if (needDecode) {
			gallery.currentImageItem.notifyDecode();
		}
		invalidated = true;
	}

	/**
	 * 设置成指定偏移像素值
	 */
	public void increaseOffsetTo(int offset) {
		double add = (offset - this.offset) / 2.0d;
		// Replaces any pending scroll. One entry is used per 20 ms loop pass, and the last entry
		// is the target.
		offsetList.clear();
		for (int i = 1; i < 12; i++) {
			offsetList.add((int) (this.offset + i * add));
		}
		offsetList.add(offset);
	}

	/** 滚动到下一帧 */
	public synchronized void next() {
		increaseOffsetTo(-gallery.getLayoutParams().height);
	}

	/**
	 * Called from the decode thread.
	 */
	public void notifyDecodeOver() {
		invalidated = true;
		gallery.elementView.setState(ViewState.WORKING);
	}

	/** 滑动松开时，偏移距离超过中线， 则自动滑到下一页或上一页 */
	public void onUp() {

		if (offset > gallery.getLayoutParams().width / 2) {
			previous();
		} else if (offset < -gallery.getLayoutParams().width / 2) {
			next();
		} else {
			current();
		}
	}

	/** 滚动到上一帧 */
	public synchronized void previous() {
		increaseOffsetTo(gallery.getLayoutParams().height);
	}

	public synchronized void requestStop() {
		this.stopRequested = true;
		interrupt();
	}

	/**
	 * 构建图片循环链表，然后循环绘制画面、切换动画和滑动偏移
	 */
	@Override
	public void run() {
		try {
			// The ring is built here, on the draw thread, not on the UI thread.
			gallery.currentImageItem = gallery.buildImageItemCircle(gallery.element);

			// With nothing to show, the view is marked working and the thread ends.
			if (gallery.currentImageItem == null) {
				gallery.elementView.setState(ViewState.WORKING);
				return;
			}
			gallery.currentImageItem.notifyDecode();

			if (gallery.changeCallback != null) {
				gallery.changeCallback.change(gallery.currentImageItem.index);
			}
		} catch (Exception ex) {
		}
		while (true) {
			if (!stopRequested) {
				// A touch cancels any running change animation.
				if (gallery.inTouching()) {
					setAnimation(null);
				}
				/** 画面需要重绘 */
				if (invalidated) {

					SurfaceHolder holder = gallery.holder;
					Canvas canvas = null;
					try {
						// Both canvas paths lock the holder, so they never draw at the same time.
						synchronized (holder) {
							canvas = holder.lockCanvas();
							// 画前一帧、当前帧、下一帧
							doDraw(canvas);
						}
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						if (canvas != null) {
							// 提交画布
							holder.unlockCanvasAndPost(canvas);
						}
					}
					invalidated = false;
				}

				if (animation != null) {
					SurfaceHolder holder = gallery.holder;
					Canvas canvas = null;
					try {
						synchronized (holder) {
							canvas = holder.lockCanvas();
							animation.draw(canvas);
						}
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						if (canvas != null) {
							holder.unlockCanvasAndPost(canvas);
						}
					}
					try {
						// When the animation ends, the current item moves ahead and decoding
						// restarts around the new current.
						if (animation.next() == false) {
							setAnimation(null);
							gallery.currentImageItem = gallery.currentImageItem.next;
							gallery.currentImageItem.notifyDecode();
						}
					} catch (Exception ex) {
					}
				}
				try {
					if (offsetList.size() > 0) {
						int offset = offsetList.get(0);
						offsetList.remove(0);
						// The queue holds absolute targets, so only the difference is applied.
						offset -= this.offset;
						if (offset != 0) {
							increaseOffset(offset);
							invalidated = true;
						}
					}
				} catch (Exception ex) {
				}

				try {
					Thread.sleep(20);
				} catch (InterruptedException e) {
					// 被中断后继续循环，由 stopRequested 决定是否退出
				}
			} else {
				// On stop, every bitmap in the ring is recycled and the links are cut.
				if (gallery.currentImageItem != null) {
					try {
						gallery.currentImageItem.cleanAndDestroy();
						gallery.currentImageItem = null;
					} catch (Exception ex) {
					}
				}
				break;
			}
		}
	}

	/** 设置切换动画 */
	public void setAnimation(Animations.IAnimation animation) {
		this.animation = animation;
	}
}
