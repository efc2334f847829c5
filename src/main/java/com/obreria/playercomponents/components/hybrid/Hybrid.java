/*
 * Plays a mix of pictures, videos and one local web page in one frame, showing one child view at a
 * time. A fresh play splits the element's items by type, sizes and starts each child, and launches
 * a new HybridScheduleThread. That thread later swaps which child is attached and records it in
 * currentView. normalData and currentView are shared with the thread, which pause, play and stop
 * drive through setPaused and requestStop.
 */
package com.obreria.playercomponents.components.hybrid;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.obreria.models.programdata.ActionData;
import com.obreria.models.programdata.ElementData;
import com.obreria.models.programdata.ItemData;
import com.obreria.playercomponents.annotation.ElementTypeAttribute;
import com.obreria.playercomponents.core.Element;
import com.obreria.playercomponents.core.ViewState;
import com.obreria.playercomponents.implement.BaseElementView;

/**
 * 混合（支持本地网页，图片，视频）
 */
@ElementTypeAttribute(type = "hybrid", id = "y")
public class Hybrid extends BaseElementView {

	/**
	 * 排除本地HTML5之外正常的数据(图片＋视频)
	 */
	ElementData normalData;
	/**
	 * The child now attached, set by the schedule thread; it is null until the first switch.
	 */
	View currentView;

	/**
	 * 图片视图
	 */
	HybridImage image;
	/**
	 * 视频视图
	 */
	HybridVideo video;
	/**
	 * 本地网页视图
	 */
	HybridLocalWeb localWeb;

	/**
	 * 构造函数
	 *
	 * @param context
	 * 		{@link Context}
	 */
	public Hybrid(Context context) {
		super(context);
		image = new HybridImage(getContext());
		video = new HybridVideo(getContext());
		localWeb = new HybridLocalWeb(getContext());
	}

	/**
	 * Sorts items by their type attribute, case-insensitively: pictures and videos go to their own
	 * lists and also, in original order, to normalData, which the schedule thread rotates through.
	 * Of localweb items only the last src is kept, and with none the page path uses an empty src.
	 * Other types are dropped.
	 */
	private void dispatchItems() {
		String src = "";
		ElementData imageData = new ElementData();
		ElementData videoData = new ElementData();
		ElementData sumData = new ElementData();
		for (ItemData item : element.getData().getItems()) {
			String type = item.get("type");
			if ("picture".equalsIgnoreCase(type)) {
				imageData.getItems().add(item);
				sumData.getItems().add(item);
			} else if ("video".equalsIgnoreCase(type)) {
				videoData.getItems().add(item);
				sumData.getItems().add(item);
			} else if ("localweb".equalsIgnoreCase(type)) {
				src = item.get("src");
			}
		}

		// 保留图片和视频
		normalData = sumData;

		image.setData(imageData, element.getDataProvider());
		video.setData(videoData, element.getDataProvider());
		localWeb.setData(src, element.getDataProvider());
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setElement(Element element) {
		super.setElement(element);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void prepare() {
		state = ViewState.PREPARING;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void play() {
		this.setVisibility(View.VISIBLE);
		// A paused element with a live thread just resumes; any other non-running state, including
		// paused with no thread, rebuilds data and restarts the children.
		if (ViewState.PLAYING == state || ViewState.WORKING == state) {
			// 已在运行，无需重新启动
		} else if (state == ViewState.PAUSED && scheduleThread != null) {
			scheduleThread.setPaused(false);
		} else {
			// Each child's startEx reads back these params, so they must be set before startEx
			// runs.
			int w = this.getLayoutParams().width;
			int h = this.getLayoutParams().height;
			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(w, h);
			layoutParams.setMargins(0, 0, 0, 0);
			dispatchItems();
			image.setLayoutParams(layoutParams);
			video.setLayoutParams(layoutParams);
			localWeb.setLayoutParams(layoutParams);

			image.startEx();
			video.startEx();
			localWeb.startEx();
			// 启动播放控制线程
			{
				// The old thread is stopped first so only one thread rotates the children.
				if (scheduleThread != null) {
					scheduleThread.requestStop();
					scheduleThread = null;
				}
				scheduleThread = new HybridScheduleThread(this);
				scheduleThread.start();
			}
		}

		state = ViewState.WORKING;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void drawSnapshot(Canvas canvas) {
		// The bitmap is recycled after drawing because each child's getSnapshot makes a new one
		// per call.
		Bitmap bm = this.getSnapshot();
		if (bm != null) {
			int[] xy = new int[2];
			this.getLocationInWindow(xy);

			ViewGroup.LayoutParams lp = this.getLayoutParams();
			Rect src = new Rect(0, 0, lp.width, lp.height);
			Rect dest = new Rect(xy[0], xy[1], xy[0] + lp.width, xy[1] + lp.height);
			canvas.drawBitmap(bm, src, dest, new Paint());
			bm.recycle();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Bitmap getSnapshot() {
		// No child shown yet, or an exception from a child, gives null.
		try {
			if (currentView == image) {
				return image.getSnapshot();
			} else if (currentView == video) {
				return video.getSnapshot();
			} else if (currentView == localWeb) {
				return localWeb.getSnapshot();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void pause() {
		if (scheduleThread != null) {
			scheduleThread.setPaused(true);
		}
		state = ViewState.PAUSED;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void stop() {
		this.setVisibility(View.GONE);
		// requestStop also interrupts the thread, so a long play-time sleep ends at once.
		if (scheduleThread != null) {
			scheduleThread.requestStop();
			scheduleThread = null;
		}
		image.stopEx();
		video.stopEx();
		localWeb.stopEx();
		state = ViewState.STOPPED;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void release() {
		// 移除子视图
		removeAllViews();
		localWeb.webView.destroy();
		state = ViewState.INITIAL;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void changeVolume(float volume) {

	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void resumeVolume() {

	}

	/**
	 * 线程，用于播放控制
	 */
	private HybridScheduleThread scheduleThread = null;

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean doAction(ActionData actionData) {
		return false;
	}
}
