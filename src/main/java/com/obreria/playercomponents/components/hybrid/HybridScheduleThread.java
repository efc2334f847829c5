/*
 * Runs the Hybrid's rotation on its own thread. It shows a set number of picture and video items
 * in turn, each for its play time, then hands over to the local web page until the page reports it
 * finished rendering, and repeats. View switches run through a Handler bound to the looper of the
 * thread that built this object. The loop ends after requestStop, and setPaused makes it idle.
 */
package com.obreria.playercomponents.components.hybrid;

import android.annotation.SuppressLint;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.obreria.models.programdata.ItemData;

import java.util.List;

/**
 * 控制线程
 */
class HybridScheduleThread extends Thread {
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 0) {// 切换广告
				changeAdItem();
			} else if (msg.what == 1) {// 切换网页
				changeWebItem();
			}
		}
	};

	/**
	 * 请求关闭
	 */
	private volatile boolean requestStop = false;
	/**
	 * 是否暂停
	 */
	private volatile boolean paused = false;

	/**
	 * 当前素材
	 */
	private volatile ItemData currentData = null;

	/**
	 * 素材轮播当前项
	 */
	private int index = 0;
	/**
	 * 当前已经播放广告次数
	 */
	private int adShowCount = 0;

	final Hybrid hybrid;

	/**
	 * 构造函数
	 * 
	 * @param playerView
	 *            {@link Hybrid}
	 */
	public HybridScheduleThread(Hybrid playerView) {
		hybrid = playerView;
		super.setName(HybridScheduleThread.class.getSimpleName() + "." + "Hybrid");
	}

	/**
	 * Only a type change re-adds a view before its src is played; other item types change nothing.
	 */
	final void changeAdItem() {
		if (currentData != null) {
			String type = currentData.get("type");
			View newView = null;
			if ("picture".equalsIgnoreCase(type)) {
				newView = hybrid.image;
			} else if ("video".equalsIgnoreCase(type)) {
				newView = hybrid.video;
			}
			if (newView != null) {
				String src = currentData.get("src");
				if (hybrid.currentView != newView) {
					hybrid.removeAllViews();
					hybrid.addView(newView);
				}
				hybrid.currentView = newView;
				if (hybrid.currentView == hybrid.image) {
					hybrid.image.play(src);
				} else if (hybrid.currentView == hybrid.video) {
					hybrid.video.play(src);
				}
			}
		}
	}

	final void changeWebItem() {
		try {
			if (hybrid.getChildAt(0) != hybrid.localWeb) {
				hybrid.removeAllViews();
				hybrid.addView(hybrid.localWeb);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Items shown between web pages; a missing or non-numeric serviceupdateads value gives 2.
	 */
	private int getAdPages() {
		Object pages = hybrid.element.getDataProvider().getData("player_attribute", "serviceupdateads");
		if (pages instanceof String) {
			try {
				return Integer.parseInt((String) pages);
			} catch (Exception e) {
			}
		}
		return 2;
	}

	/**
	 * 请求线程关闭
	 */
	public synchronized void requestStop() {
		// The interrupt wakes any sleep in run, and the loop then rechecks requestStop and exits.
		requestStop = true;
		this.interrupt();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void run() {
		while (!requestStop) {
			if (paused) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				continue;
			}
			if (hybrid.currentView == hybrid.localWeb && hybrid.localWeb.rendering()) {
				// 网页渲染中
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				continue;
			}

			List<ItemData> list = hybrid.normalData.getItems();
			// Example with three items and two per round: rounds show items 0,1 then 2,0, since
			// index wraps by list size and carries over while adShowCount restarts.
			if (list != null && list.size() > 0 && adShowCount < getAdPages()) {
				currentData = list.get(index);
				index++;
				adShowCount++;
				// 重置起始index
				index = index % list.size();
				handler.sendEmptyMessage(0);
				String type = currentData.get("type");
				// 默认播放进度时间
				long ptime = 1000 * 5;
				if ("picture".equalsIgnoreCase(type)) {
					try {
						// len is in seconds: 3 gives 3000 ms, raised to the 5000 ms floor, while 8
						// gives 8000.
						ptime = Integer.parseInt(currentData.get("len")) * 1000;
					} catch (Exception e) {
						// ignore
					} finally {
						// 显示时长最少5秒
						if (ptime < 5 * 1000) {
							ptime = 5 * 1000;
						}
					}
				} else if ("video".equalsIgnoreCase(type)) {
					try {
						String src = currentData.get("src");
						String localPath = hybrid.element.getDataProvider().getFilePrefix() + src;
						MediaMetadataRetriever mr = new MediaMetadataRetriever();
						try {
							mr.setDataSource(localPath);
							// The duration metadata is in milliseconds; any failure falls back to
							// 5000.
							ptime = Long.parseLong(mr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
						} finally {
							mr.release();
						}
					} catch (Exception e) {
						// 默认播放进度时间
						ptime = 1000 * 5;
					}
				}
				try {
					Thread.sleep(ptime);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				continue;
			}

			currentData = null;
			adShowCount = 0;
			// beginRender marks the page as rendering, so later passes wait at the rendering check
			// until the page calls endRender.
			if (!hybrid.localWeb.rendering() && hybrid.localWeb.hasData()) {
				hybrid.localWeb.beginRender();
				hybrid.currentView = hybrid.localWeb;
				handler.sendEmptyMessage(1);
			}
		}
	}

	/**
	 * 是否暂停播放
	 * 
	 * @param paused
	 *            any
	 */
	public synchronized void setPaused(boolean paused) {
		this.paused = paused;
	}

}
