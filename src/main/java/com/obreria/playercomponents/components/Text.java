/*
 * Text element view that delegates drawing to a helper text view and reports shown items through
 * sendLog. On play it registers itself as the helper's change callback, so change receives item
 * indexes from the helper. Snapshots come from the helper's bitmap, and topMost returns true.
 */
package com.obreria.playercomponents.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.obreria.models.programdata.ActionData;
import com.obreria.models.programdata.ItemData;
import com.obreria.playercomponents.annotation.ElementTypeAttribute;
import com.obreria.playercomponents.components.util.TextView;
import com.obreria.playercomponents.components.util.TextView.IChangeCallback;
import com.obreria.playercomponents.core.Element;
import com.obreria.playercomponents.core.ViewState;
import com.obreria.playercomponents.implement.BaseElementView;

@ElementTypeAttribute(id = "d", type = "text")
public class Text extends BaseElementView implements IChangeCallback{
		
	TextView textView;
		
	public Text(Context context) {
		super(context);
		textView = new TextView(context);
		LayoutParams params = new FrameLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		params.setMargins(0, 0, 0, 0);
		this.addView(textView, params);	
		textView.setVisibility(GONE);
		textView.setElementView(this);
	}

	@Override
	public void change(int index) {
		ItemData item = this.element.getData().getItems().get(index);
		String content = item.get("content");
		// Stays 1 when "times" is missing or not an integer.
		int times = 1;
		try {
			times = Integer.parseInt(item.get("times"));
		} catch (Exception e) {
		}
		// Content longer than 50 characters is cut to its first 49, then all whitespace is
		// removed: a 60-character item with 9 spaces in its first 49 characters logs 40
		// characters.
		if ((content.length() > 50)){
			content = content.substring(0, 49);
		}
		content = content.replaceAll("\\s+", "");
		super.sendLog("text", this.element.getData().get("id"), content, times);
	}
		
	@Override
	public void changeVolume(float rate) {
	}

	@Override
	public boolean doAction(ActionData action) {
		return false;
	}

	@Override
	public void drawSnapshot(Canvas canvas) {
		// Stopped or never-played elements add nothing to the snapshot.
		if ((this.state == ViewState.STOPPED) || (this.state == ViewState.INITIAL)){
			return;
		}
		try{
			Bitmap bitmap = this.textView.getSnapshot();
			if (bitmap != null){
				ViewGroup.LayoutParams params = this.getLayoutParams();
				int[] location = new int[2];  
				this.getLocationInWindow(location); //获取在当前窗口内的绝对坐标   
				// The helper's bitmap is copied from its top-left region of the layout size onto
				// the same size at this view's window position, then recycled, so it must not be
				// used after this call.
				Rect dstRect = new Rect(location[0], location[1], location[0] + params.width, location[1] + params.height);
				canvas.drawBitmap(bitmap, new Rect(0, 0, params.width, params.height), dstRect, new Paint());
				bitmap.recycle();
			}
		}catch (Exception e) {
		}
	}

	@Override
	public Bitmap getSnapshot() {
		if ((this.state == ViewState.STOPPED) || (this.state == ViewState.INITIAL)){
			return null;
		}		
		try{
			return this.textView.getSnapshot();
		}catch (Exception e) {
		}
		return null;
	}

	@Override
	public void pause() {
		this.textView.pause();
		this.state = ViewState.PAUSED;
	}

	@Override
	public void play() {
		this.setVisibility(VISIBLE);		
		// A running element is not restarted by a repeated play; after pause or stop the helper
		// gets a fresh layout and is started again.
		if ((ViewState.PLAYING != this.state) && (ViewState.WORKING != this.state)){
			ViewGroup.LayoutParams params = this.getLayoutParams();
			LayoutParams layoutParams = new FrameLayout.LayoutParams(params.width, params.height);
			layoutParams.setMargins(0, 0, 0, 0);
			textView.setLayoutParams(layoutParams);
			textView.setChangeCallback(this);
			textView.setVisibility(VISIBLE);
			textView.start();
		}
		this.state = ViewState.PLAYING;
	}

	@Override
	public void prepare() {
		this.state = ViewState.PREPARING;
	}

	@Override
	public void release() {
		try{
			// Errors releasing the surface are ignored so the children are still removed and the
			// state reset.
			textView.getHolder().getSurface().release();
		}
		catch (Exception e) {
		}
		this.removeAllViews();
		this.state = ViewState.INITIAL;
	}

	@Override
	public void resumeVolume() {
	}

	@Override
	public void setElement(Element element) {
		super.setElement(element);
		// Forwarded so the helper reads the same element data.
		this.textView.setElement(element);
	}

	@Override
	public void stop() {
		this.setVisibility(GONE);
		this.textView.stop();
		this.textView.setVisibility(GONE);
		this.state = ViewState.STOPPED;
	}

	@Override
	public boolean topMost() {
		return true;
	}

}
