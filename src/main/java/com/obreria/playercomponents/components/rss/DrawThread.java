/*
 * Runs the animation loop that draws RssView's current text bitmap onto its surface, with a pause
 * of about 50 ms after each pass. When there is no item, or when the scroll reaches its end, the
 * loop asks RssView to build the next item, resets the offset for that item's direction and
 * notifies the change callback. copyImage reads the shared offset to crop the bitmap, and finished
 * then advances it. While RssView.paused is set, the loop idles. requestStop ends the loop, and on
 * exit the view's current item is cleared.
 */
package com.obreria.playercomponents.components.rss;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.view.ViewGroup;

/**
 * 绘制线程
 */
class DrawThread extends Thread
{

	/**
	 * Position of the crop window inside the item bitmap. It is x for lr/rl and y for tb/bt. For
	 * "s" it only counts frames toward the bitmap width.
	 */
	private int offset = 0; // 偏移量，根据它来进行截取、移位

	/**
	 * Volatile so the loop sees a stop set by another thread through requestStop.
	 */
	private volatile boolean stopRequested = false; // 停止请求标志，该标志为true时会结束内部的循环
	final RssView rssView;

	public DrawThread(RssView rssView)
	{
		super("RssView.DrawThread");
		this.rssView = rssView;
	}

	/**
	 * 执行播放动作
	 */
	@Override
	public void run() {
		// 完全使用手动定时
		while (!stopRequested)
		{
			// An interrupt during any sleep ends the loop. Any other exception is printed, and the
			// loop goes on to its next pass.
			try
			{
				// 可能出现rss暂时无法读取的情况，对于这种情况，需要每隔一段时间执行一次读取
				// 如果该值不存在，获取一次
				if (rssView.paused)
				{
					// 睡眠一段时间
					sleep(50);
					// The offset is kept while paused, so drawing resumes at the same position.
					continue;
				}

				if (rssView.currentItem == null || rssView.currentItem.bitmap == null)
				{
					rssView.buildTextItem(); // 该动作可能时间较长
					if (rssView.currentItem == null)
					{  // 5秒后重试
						// Empty data or a failed feed waits 5 s before the next attempt instead of
						// retrying every 50 ms.
						sleep(5 * 1000);
					}
					// initializeOffset does nothing while there is still no bitmap, so the old
					// offset is kept.
					initializeOffset();
					notifyChange();
					sleep(50);
					continue;
				}

				// 如果还未完成当前绘制，继续绘制
				Canvas canvas = null;
				try
				{
					// 锁定整个SurfaceView
					synchronized (rssView.holder)
					{
						// 获取SurfaceView中的Canvas
						canvas = rssView.holder.lockCanvas();
						// lockCanvas can return null when no surface is available. copyImage then
						// throws, the catch skips this frame, and the offset still advances below.
						copyImage(canvas);
					}
				}
				catch (Exception ex)
				{
					// 绘制失败时忽略，继续推进偏移量
				}
				finally
				{
					// Only a canvas that was actually locked is posted back.
					if (canvas != null)
					{
						// 在finally块内释放资源，保证及时释放
						rssView.holder.unlockCanvasAndPost(canvas);
					}
				}

				// 如果已经完成当前绘制
				if (finished())
				{
					rssView.buildTextItem(); // 该动作可能时间较长
					if (rssView.currentItem == null)
					{  // 5秒后重试
						sleep(5 * 1000);
					}
					initializeOffset();
					notifyChange();
				}

				// The offset moves by speed once per pass, so at speed 1 text moves at most 20 px
				// per second.
				sleep(50);
			}
			catch (InterruptedException ex)
			{
				// 线程被中断时退出循环
				break;
			} catch (Exception ex) {
				// Falls through so the loop keeps running after an unexpected error.
				ex.printStackTrace();
			}
			// 其它异常继续处理
		}

		// 任务完成，当前项置空
		if (rssView.drawThread == null || rssView.drawThread == this)
		{
			// currentItem is cleared only if no newer thread has replaced this one in RssView.
			rssView.currentItem = null;
		}
	}

	/**
	 * Crops a view-sized window at the current offset and draws it over the whole canvas. For
	 * example, with rl, a view 300 wide and offset 120, source x 120..420 is drawn to 0..300. The
	 * view's layout params must hold pixel sizes.
	 */
	final void copyImage(Canvas canvas) {
		Rect src = new Rect();
		ViewGroup.LayoutParams layoutParams = rssView.getLayoutParams();

		if (rssView.currentItem.moveDirection.equalsIgnoreCase("s"))
		{
			src.set(0, 0, layoutParams.width, layoutParams.height);
		}

		else if (rssView.currentItem.moveDirection.equalsIgnoreCase("rl") || rssView.currentItem.moveDirection.equalsIgnoreCase("lr"))
		{
			src.set(offset, 0, offset + layoutParams.width, layoutParams.height);
		}

		else if (rssView.currentItem.moveDirection.equalsIgnoreCase("tb") || rssView.currentItem.moveDirection.equalsIgnoreCase("bt"))
		{
			src.set(0, offset, layoutParams.width, offset + layoutParams.height);
		}

		// 清除画布
		canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		// 将特定区域的位图画在canvas上
		canvas.drawBitmap(rssView.currentItem.bitmap, src, new Rect(0, 0, layoutParams.width, layoutParams.height),
				new Paint());
	}

	/**
	 * Advances the offset by speed and reports whether the item is done. Example for rl: text 1300
	 * px and view 300 give a 1900 px bitmap, which ends at offset 1600 after 1600 passes at speed
	 * 1. For "s", a 300 px page at speed 1 ends after 300 passes.
	 */
	private boolean finished()
	{
		boolean result = false;

		ViewGroup.LayoutParams layoutParams = rssView.getLayoutParams();

		if (rssView.currentItem.moveDirection.equalsIgnoreCase("s"))
		{
			offset += rssView.currentItem.speed;
			if (offset >= rssView.currentItem.bitmap.getWidth())
			{
				result = true;
			}
		}
		else if (rssView.currentItem.moveDirection.equalsIgnoreCase("lr"))
		{
			offset -= rssView.currentItem.speed;
			if (offset <= 0)
			{
				result = true;
			}
		}

		else if (rssView.currentItem.moveDirection.equalsIgnoreCase("rl"))
		{
			offset += rssView.currentItem.speed;
			if (offset >= rssView.currentItem.bitmap.getWidth() - layoutParams.width)
			{
				result = true;
			}
		}

		else if (rssView.currentItem.moveDirection.equalsIgnoreCase("tb"))
		{
			offset -= rssView.currentItem.speed;
			if (offset <= 0)
			{
				result = true;
			}
		}

		else if (rssView.currentItem.moveDirection.equalsIgnoreCase("bt"))
		{
			offset += rssView.currentItem.speed;
			if (offset >= rssView.currentItem.bitmap.getHeight() - layoutParams.height)
			{
				result = true;
			}
		}

		return result;
	}

	/**
	 * The start values mirror the end tests in finished: lr and tb count down from bitmap size
	 * minus view size, and the other directions count up from 0.
	 */
	private void initializeOffset()
	{
		if (rssView.currentItem == null || rssView.currentItem.bitmap == null)
			return;

		ViewGroup.LayoutParams layoutParams = rssView.getLayoutParams();

		// 移动方式，s-静止,lr-从左到右，rl-从右向左，tb-从上到下，bt-从下到上
		if (rssView.currentItem.moveDirection.equalsIgnoreCase("s"))
		{
			offset = 0; // 不需要有偏移
		}

		else if (rssView.currentItem.moveDirection.equalsIgnoreCase("rl"))
		{
			offset = 0;
		}

		else if (rssView.currentItem.moveDirection.equalsIgnoreCase("lr"))
		{
			offset = rssView.currentItem.bitmap.getWidth() - layoutParams.width + 0;
		}

		else if (rssView.currentItem.moveDirection.equalsIgnoreCase("tb"))
		{
			offset = rssView.currentItem.bitmap.getHeight() - layoutParams.height + 0;
		}

		else if (rssView.currentItem.moveDirection.equalsIgnoreCase("bt"))
		{
			offset = 0;
		}
	}

	/**
	 * Passes the data item index, not the RSS entry number, and raises -1 to 0.
	 */
	private void notifyChange()
	{
		if (rssView.changeCallback != null && rssView.currentItem != null)
		{
			if (rssView.index < 0)
			{
				rssView.index = 0;
			}
			rssView.changeCallback.change(rssView.index);
		}
	}

	/**
	 * 通知线程停止
	 */
	synchronized public void requestStop()
	{
		// The interrupt wakes a sleeping loop so it exits without waiting out its sleep. This call
		// does not wait for the thread to end.
		stopRequested = true;
		interrupt();
	}


}
