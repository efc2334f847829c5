/*
 * Renders a date element as the current moment, formatted with a SimpleDateFormat pattern and
 * centered. It is drawn on a child surface whose background thread repaints it when the day of
 * year changes. The first buildBitmap call parses the element's settings into a cached
 * DateUIElementProperty, which later calls reuse. The same builder serves the live surface,
 * drawSnapshot and getSnapshot, while prepare, play, pause, stop and release start and end the
 * draw thread and track the view state.
 */
package com.obreria.playercomponents.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.obreria.models.programdata.ActionData;
import com.obreria.models.programdata.ElementData;
import com.obreria.playercomponents.annotation.ElementTypeAttribute;
import com.obreria.playercomponents.core.ViewState;
import com.obreria.playercomponents.implement.BaseElementView;

import java.text.SimpleDateFormat;
import java.util.Date;

@ElementTypeAttribute(id="e", type="date")
public class DateUI extends BaseElementView {
	
	private DateUIInnerSurfaceView innerView;
	/**
	 * Filled lazily by the first buildBitmap call and reused unchanged afterwards.
	 */
	private DateUIElementProperty elementProperty = null;
	
	public DateUI(Context context) {
		super(context);
		innerView = new DateUIInnerSurfaceView(this, context);
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		layoutParams.setMargins(0, 0, 0, 0);
		addView(innerView, layoutParams);
	}
	
	/**
	 * Builds a bitmap the size of this view's layout params with the formatted date centered on
	 * it; the width and height must be explicit positive values for Bitmap.createBitmap. It is
	 * called from the draw thread and from both snapshot methods.
	 */
	final Bitmap buildBitmap() {
		ElementData data = element.getData();
		if (elementProperty == null) {
			DateUIElementProperty ep = new DateUIElementProperty(this);
			ep.format = data.get("format");
			ep.backColor = Color.BLACK;
			try {
				// Adding 0xFF000000 makes a 24-bit RGB integer opaque, so 255 (0x0000FF) becomes
				// 0xFF0000FF, opaque blue. Parse failures keep black.
				ep.backColor = Integer.parseInt(data.get("backcolor")) + 0xFF000000;
			} catch (Exception e) {
			}
			ep.foreColor = Color.WHITE;
			try {
				// Same conversion for the text color, with white as the fallback.
				ep.foreColor = Integer.parseInt(data.get("forecolor")) + 0xFF000000;
			} catch (Exception e) {
			}
			ep.fontName = data.get("font");
			ep.fontSize = 40;
			try {
				ep.fontSize = Float.parseFloat(data.get("fontsize"));
			} catch (Exception e) {
			}
			ep.bold = Boolean.parseBoolean(data.get("bold"));
			ep.italic = Boolean.parseBoolean(data.get("italic"));
			ep.transparent = Boolean.parseBoolean(data.get("transparent"));
			if (ep.transparent) {
				ep.backColor = Color.TRANSPARENT;
			}
			elementProperty = ep;
		}
		
		Paint paint = new Paint();
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);
		paint.setTextSize(elementProperty.fontSize);
		paint.setColor(elementProperty.foreColor);
		// Typeface.create accepts a null family name and returns the default family in that case.
		Typeface fontTypeFace = Typeface.create(elementProperty.fontName, Typeface.NORMAL);
		int style = Typeface.NORMAL;
		if(elementProperty.bold){
			style|=Typeface.BOLD;
		}
		if (elementProperty.italic) {
			style|=Typeface.ITALIC;
		}
		fontTypeFace = Typeface.create(fontTypeFace, style);
		paint.setTypeface(fontTypeFace);
		
		ViewGroup.LayoutParams layoutParams = getLayoutParams();
		Bitmap result = Bitmap.createBitmap(layoutParams.width, layoutParams.height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		canvas.drawColor(elementProperty.backColor);
		
		// The pattern is applied to the current moment in the default time zone; an invalid
		// pattern makes the SimpleDateFormat constructor throw IllegalArgumentException to the
		// caller.
		String date = new SimpleDateFormat(elementProperty.format).format(new Date());
		Paint.FontMetrics fontMetrics = paint.getFontMetrics();
		// The height runs from the top of the tallest glyphs down to the descent and is used to
		// center the text block vertically.
		float fontHeight = fontMetrics.descent - fontMetrics.top;
		float dateLength = paint.measureText(date);
		float dx = 0, dy = 0;
		// For example, a 400x100 view with text 200 wide and 50 high gives dx 100 and dy 25. Text
		// wider than the view gives a negative dx and is clipped on both sides.
		dx = (layoutParams.width - dateLength) / 2;
		dy = (layoutParams.height - fontHeight) / 2;
		// dy marks the top of the text block; subtracting the negative ascent moves it down to the
		// baseline.
		canvas.drawText(date, dx, dy - fontMetrics.ascent, paint);
		
		return result;
	}

	@Override
	public void changeVolume(float volume) {
	}

	@Override
	public boolean doAction(ActionData actionData) {
		return false;
	}

	/**
	 * Draws the current date into a shared canvas at this view's window position and recycles the
	 * bitmap afterwards. Nothing is drawn while STOPPED or INITIAL, and exceptions are swallowed.
	 */
	@Override
	public void drawSnapshot(Canvas canvas) {
		try {
			if (state == ViewState.STOPPED || state == ViewState.INITIAL) {
				return;
			}
			Bitmap image = buildBitmap();
			int[] location = new int[2];
			getLocationInWindow(location);
			
			ViewGroup.LayoutParams layoutParams = getLayoutParams();
			Rect source = new Rect(0, 0, layoutParams.width, layoutParams.height);
			Rect dest = new Rect(location[0], location[1], location[0] + layoutParams.width, location[1] + layoutParams.height);
			Paint paint = new Paint();
			canvas.drawBitmap(image, source, dest, paint);
			image.recycle();
		} catch (Exception e) {
		}
	}

	/**
	 * Returns a new bitmap owned by the caller, or null while STOPPED or INITIAL or when building
	 * fails.
	 */
	@Override
	public Bitmap getSnapshot() {
		Bitmap result = null;
		if (state != ViewState.STOPPED && state != ViewState.INITIAL) {
			try {
				result = buildBitmap();
			} catch (Exception e) {
			}
		}
		return result;
	}

	@Override
	public void pause() {
		// Ends the draw thread; a later play starts a new one because PAUSED is neither PLAYING
		// nor WORKING.
		innerView.stop();
		state = ViewState.PAUSED;
	}

	@Override
	public void play() {
		this.setVisibility(View.VISIBLE);

		// layout
		ViewGroup.LayoutParams layoutParams = this.getLayoutParams();
		// Sizes the inner surface to this view's explicit pixel size on every play.
		FrameLayout.LayoutParams parentLayoutParams = new FrameLayout.LayoutParams(layoutParams.width, layoutParams.height);
		parentLayoutParams.setMargins(0, 0, 0, 0);
		innerView.setLayoutParams(parentLayoutParams);
		// Prevents a second draw thread when play repeats while the element is already running.
		if (state != ViewState.PLAYING && state != ViewState.WORKING) {
			innerView.start();
			innerView.setVisibility(View.VISIBLE);
		}
		state = ViewState.WORKING;
	}

	@Override
	public void prepare() {
		state = ViewState.PREPARING;
	}

	@Override
	public void release() {
		try {
			// Surface release is best effort, so the inner view is still removed and the state
			// reset even if it fails.
			Surface s = innerView.getHolder().getSurface();
			s.release();
		} catch (Exception e) {
		}
		this.removeAllViews();
		state = ViewState.INITIAL;
	}

	@Override
	public void resumeVolume() {
	}

	@Override
	public void stop() {
		// Hides the element and its surface and ends the draw thread; the snapshot methods then
		// produce nothing.
		this.setVisibility(View.GONE);
		innerView.stop();
		innerView.setVisibility(View.GONE);
		state = ViewState.STOPPED;
	}

	@Override
	public boolean topMost() {
		return true;
	}
}
