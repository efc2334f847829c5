package com.obreria.playercomponents.components.hybrid;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.obreria.models.programdata.ElementData;
import com.obreria.playercomponents.components.util.VideoView;
import com.obreria.playercomponents.core.IDataProvider;

/**
 * Wraps a VideoView that fills this frame and plays one file once; the schedule thread moves on
 * after the file's duration.
 */
class HybridVideo extends FrameLayout implements IHybridPlayer {

	private ElementData data;
	private IDataProvider provider;
	private VideoView innerView;
	/**
	 * 当前播放文件，供快照线程读取
	 */
	private volatile String fullPath;

	public HybridVideo(Context context) {
		super(context);
		innerView = new VideoView(context);
		LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		layoutParams.setMargins(0, 0, 0, 0);
		innerView.setLayoutParams(layoutParams);
		addView(innerView);
	}

	/**
	 * 获得当前视频画面快照
	 * 
	 * @return {@link Bitmap}
	 */
	public Bitmap getSnapshot() {
		Bitmap bmp = null;
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			ViewGroup.LayoutParams lp = this.getLayoutParams();
			retriever.setDataSource(fullPath);
			// The position is in ms and getFrameAtTime takes microseconds.
			Bitmap frame = retriever.getFrameAtTime(innerView.getCurrentPosition() * 1000L,
					MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
			// A MATCH_PARENT or WRAP_CONTENT size is negative and makes createBitmap throw, which
			// yields null, as does a file with no frame.
			bmp = Bitmap.createBitmap(lp.width, lp.height, Bitmap.Config.RGB_565);
			Canvas canvas = new Canvas(bmp);
			canvas.drawBitmap(frame, new Rect(0, 0, frame.getWidth(), frame.getHeight()),
					new Rect(0, 0, lp.width, lp.height), new Paint());
			frame.recycle();
		} catch (Exception e) {
			bmp = null;
		} finally {
			try {
				retriever.release();
			} catch (Exception e) {
			}
		}
		return bmp;
	}

	/**
	 * Plays prefix + src once from its start. Does nothing when the video list is empty. setData
	 * must be called first.
	 */
	public void play(String src) {
		if (this.data.getItems().size() != 0) {
			fullPath = provider.getFilePrefix() + src;
			innerView.setVideoPath(fullPath);
			innerView.start();
		}
	}

	public void setData(ElementData data, IDataProvider provider) {
		this.data = data;
		this.provider = provider;
	}

	public void startEx() {
		// The inner view takes this view's explicit size, so layout params must be set before
		// startEx.
		ViewGroup.LayoutParams layoutParams = getLayoutParams();
		int w = layoutParams.width;
		int h = layoutParams.height;
		LayoutParams lp = new LayoutParams(w, h);
		lp.setMargins(0, 0, 0, 0);
		innerView.setLayoutParams(lp);
	}

	public void stopEx() {
		innerView.stopPlayback();
	}

}
