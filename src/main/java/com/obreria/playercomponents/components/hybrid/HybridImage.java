/*
 * Shows the picture items of a Hybrid through an ImageQueueView that fills this frame. setData
 * hands the items and provider to the inner view, startEx sizes it from this frame's layout params
 * and starts it, and play asks it to show one src, doing nothing when the list is empty.
 */
package com.obreria.playercomponents.components.hybrid;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.obreria.models.programdata.ElementData;
import com.obreria.playercomponents.core.IDataProvider;

class HybridImage extends FrameLayout implements IHybridPlayer {

	private ElementData data;
	private ImageQueueView innerView;

	public HybridImage(Context context) {
		super(context);
		innerView = new ImageQueueView(context);
		LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		layoutParams.setMargins(0, 0, 0, 0);
		innerView.setLayoutParams(layoutParams);
		addView(innerView);
	}

	/**
	 * 获得当前图片显示快照
	 * 
	 * @return {@link Bitmap}
	 */
	public Bitmap getSnapshot() {
		Bitmap bmp = null;
		try {
			ViewGroup.LayoutParams lp = this.getLayoutParams();
			// Missing layout params or a non-positive width or height makes this throw, and null
			// is returned.
			bmp = Bitmap.createBitmap(lp.width, lp.height, Bitmap.Config.RGB_565);
			Canvas canvas = new Canvas(bmp);
			innerView.doScreenPrt(canvas);
		} catch (Exception e) {
			bmp = null;
		}
		return bmp;
	}

	public void play(String src) {
		if (this.data.getItems().size() != 0) {
			innerView.play(src);
		}
	}

	public void setData(ElementData data, IDataProvider provider) {
		this.data = data;
		innerView.set(data, provider);
	}

	public void startEx() {
		ViewGroup.LayoutParams layoutParams = getLayoutParams();
		int w = layoutParams.width;
		int h = layoutParams.height;
		LayoutParams lp = new LayoutParams(w, h);
		lp.setMargins(0, 0, 0, 0);
		innerView.setLayoutParams(lp);
		innerView.start();
	}

	public void stopEx() {
		innerView.stop();
	}

}
