/*
 * Drives the animation for one run of TextView. run builds the first item and sets its starting
 * offset. Then, about every 50 ms, it copies a view-sized window of the item's bitmap onto the
 * surface and advances the offset. When an item has scrolled the set number of times, the thread
 * builds the next one and reports its position. The loop ends on a stop request or an interrupt.
 */
package com.obreria.playercomponents.components.util;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.view.ViewGroup;

class TextViewDrawThread extends Thread {

	final TextView textView;
	
	public TextViewDrawThread(TextView textView) {
		super("TextView.DrawThread");
		this.textView = textView;
	}

	private volatile boolean stopRequested = false;

	/**
	 * Scroll position in bitmap pixels: x for horizontal directions, y for vertical ones.
	 */
	private int offset = 0;
	/**
	 * Completed passes of the current item.
	 */
	private int count = 0;

	/**
	 * Picks the source window by direction and draws it 1:1 into the view rect, after clearing so
	 * transparent pixels don't keep the previous frame.
	 */
	final void copyImage(Canvas canvas) {

		Rect src = new Rect();
		ViewGroup.LayoutParams params = textView.getLayoutParams();
		if (textView.currentItem.moveDirection.equalsIgnoreCase("s")) {
			src.set(0, 0, params.width, params.height);
		} else if (textView.currentItem.moveDirection.equalsIgnoreCase("rl")
				|| textView.currentItem.moveDirection.equalsIgnoreCase("lr")) {
			src.set(offset, 0, offset + params.width, params.height);
		} else if (textView.currentItem.moveDirection.equalsIgnoreCase("tb")
				|| textView.currentItem.moveDirection.equalsIgnoreCase("bt")) {
			src.set(0, offset, params.width, offset + params.height);
		}
		Rect dst = new Rect(0, 0, params.width, params.height);
		canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		canvas.drawBitmap(textView.currentItem.bitmap, src, dst, new Paint());
	}

	/**
	 * Advances offset by speed, which is pixels per frame, and reports true only after the item's
	 * last pass. With a 1100 px "rl" bitmap and a 300 px view, the offset runs from 0 to 800. For
	 * "s" the offset just counts up to the bitmap width as a timer, so a 200 px wide view at speed
	 * 1 shows for 200 frames. Any times value below 2 ends the item after one pass.
	 */
	private boolean finished() {
		boolean finished = false;
		ViewGroup.LayoutParams params = textView.getLayoutParams();
		if (textView.currentItem.moveDirection.equalsIgnoreCase("s")) {
			offset += textView.currentItem.speed;
			finished = offset >= textView.currentItem.bitmap.getWidth();
		} else if (textView.currentItem.moveDirection.equalsIgnoreCase("lr")) {
			offset -= textView.currentItem.speed;
			finished = offset <= 0;
		} else if (textView.currentItem.moveDirection.equalsIgnoreCase("rl")) {
			offset += textView.currentItem.speed;
			finished = offset >= (textView.currentItem.bitmap.getWidth() - params.width);
		} else if (textView.currentItem.moveDirection.equalsIgnoreCase("tb")) {
			offset -= textView.currentItem.speed;
			finished = offset <= 0;
		} else if (textView.currentItem.moveDirection.equalsIgnoreCase("bt")) {
			offset += textView.currentItem.speed;
			finished = offset >= (textView.currentItem.bitmap.getHeight() - params.height);
		}
		if (finished) {
			count++;
			if (count >= textView.currentItem.times) {
				count = 0;
				return true;
			} else {
				initializeOffset();
			}
		}
		return false;
	}

	/**
	 * "lr" and "tb" start at the far end and count down to 0, which moves the content right or
	 * down; the others start at 0.
	 */
	private void initializeOffset() {
		if (textView.currentItem == null)
			return;
		if (textView.currentItem.bitmap == null)
			return;

		ViewGroup.LayoutParams params = textView.getLayoutParams();
		if (textView.currentItem.moveDirection.equalsIgnoreCase("s")) {
			offset = 0;
		} else if (textView.currentItem.moveDirection.equalsIgnoreCase("rl")) {
			offset = 0;
		} else if (textView.currentItem.moveDirection.equalsIgnoreCase("lr")) {
			offset = textView.currentItem.bitmap.getWidth() - params.width;
		} else if (textView.currentItem.moveDirection.equalsIgnoreCase("tb")) {
			offset = textView.currentItem.bitmap.getHeight() - params.height;
		} else if (textView.currentItem.moveDirection.equalsIgnoreCase("bt")) {
			offset = 0;
		}
	}

	

	public synchronized void requestStop() {
		stopRequested = true;
		// The interrupt wakes any sleep, so the loop exits through InterruptedException without
		// waiting out the 50 ms.
		interrupt();
	}

	@Override
	public void run() {
		textView.buildTextItem();
		initializeOffset();
		if(textView.changeCallback != null && textView.currentItem != null){
			// Reports the position of the item just built, index minus one, with the list size
			// added if that goes negative.
			int currentIndex = textView.index - 1 < 0 ? textView.index - 1
					+ textView.element.getData().getItems().size() : textView.index - 1;
			textView.changeCallback.change(currentIndex);
		}
		while (!stopRequested) {

			try {

				if (textView.paused) {
					Thread.sleep(50);
					continue;
				}

				// An empty list gives a null item; this branch retries the build until something
				// can be drawn.
				if (textView.currentItem == null || textView.currentItem.bitmap == null) {
					textView.buildTextItem();
					initializeOffset();
					if(textView.changeCallback != null && textView.currentItem != null){
						textView.changeCallback.change((textView.index - 1) % textView.element.getData().getItems().size());
					}
					Thread.sleep(50);
					continue;
				}
				Canvas canvas = null;
				try {
					synchronized (textView.holder) {
						// If locking or drawing fails, this frame is skipped, and the canvas is
						// posted only when one was obtained.
						canvas = textView.holder.lockCanvas();
						copyImage(canvas);
					}
				} catch (Exception e) {
					
				} finally {
					if (canvas != null)
						textView.holder.unlockCanvasAndPost(canvas);
				}

				if (finished()) {
					textView.buildTextItem();
					initializeOffset();
					if(textView.changeCallback != null){
						textView.changeCallback.change((textView.index - 1) % textView.element.getData().getItems().size());
					}
				}

				// About 50 ms plus drawing time per frame, so speed 2 moves at most about 40 px
				// per second.
				Thread.sleep(50);
			} catch (InterruptedException e) {
				break;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Clears the shared item on exit, which is why stop joins before a new thread builds its
		// own.
		textView.currentItem = null;
	}
}
