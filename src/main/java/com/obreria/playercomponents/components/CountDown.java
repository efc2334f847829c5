/*
 * Renders a countdown element as text showing the time left until a configured end moment. The
 * text is drawn on a child surface that a background thread repaints about once per second. The
 * first buildBitmap call parses the element's settings into a cached CountDownElementProperty, and
 * later calls reuse them and only recompute the remaining-time text. The same bitmap builder
 * serves the live surface, drawSnapshot and getSnapshot. The lifecycle methods prepare, play,
 * pause, stop and release track the state, and play starts the draw thread only when the state is
 * neither PLAYING nor WORKING.
 */
package com.obreria.playercomponents.components;

import android.annotation.SuppressLint;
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

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

@ElementTypeAttribute(id = "p", type = "countdown")
public class CountDown extends BaseElementView {
	/**
	 * Child surface that runs the repaint thread; it is created in the constructor and detached
	 * again by release.
	 */
	private CountDownInnerSurfaceView innerView;
	/**
	 * Filled by the first buildBitmap call and never refreshed, so element data that changes after
	 * that call is not picked up.
	 */
	private CountDownElementProperty elementProperty = null;

	public CountDown(Context context) {
		super(context);
		innerView = new CountDownInnerSurfaceView(this, context);
		// The inner surface fills this frame with no margins; play later gives it explicit pixel
		// sizes copied from this view's layout params.
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
		    FrameLayout.LayoutParams.MATCH_PARENT,
		    FrameLayout.LayoutParams.MATCH_PARENT);
		layoutParams.setMargins(0, 0, 0, 0);
		addView(innerView, layoutParams);
	}

	/**
	 * Builds a bitmap the size of this view's layout params, with the remaining time drawn at its
	 * top-left corner, and is called from the draw thread as well as from both snapshot methods.
	 * The layout params must hold explicit positive width and height, since Bitmap.createBitmap
	 * rejects zero or negative sizes such as MATCH_PARENT. An unparsable end value throws
	 * ParseException, which the shown callers catch.
	 */
	@SuppressLint("SimpleDateFormat")
	final Bitmap buildBitmap() throws ParseException {
		ElementData data = element.getData();
		if (elementProperty == null) {
			CountDownElementProperty ep = new CountDownElementProperty(this);
			ep.format = data.get("format");
			ep.backColor = Color.BLACK;
			try {
				// Colors arrive as plain integers, and adding 0xFF000000 makes a 24-bit RGB value
				// opaque: for example 16711680 (0xFF0000) becomes 0xFFFF0000, opaque red. A
				// missing or non-numeric value keeps the black default.
				ep.backColor = Integer.parseInt(data.get("backcolor")) + 0xFF000000;
			} catch (Exception e) {
			}
			ep.foreColor = Color.WHITE;
			try {
				// Same conversion as the back color, with white kept when the value cannot be
				// parsed.
				ep.foreColor = Integer.parseInt(data.get("forecolor")) + 0xFF000000;
			} catch (Exception e) {
			}
			ep.fontName = data.get("font");
			ep.fontSize = 40;
			try {
				// The size is in pixels, as Paint.setTextSize takes it; 40 stays when the value is
				// missing or not a number.
				ep.fontSize = Float.parseFloat(data.get("fontsize"));
			} catch (Exception e) {
			}
			// Boolean.parseBoolean yields true only for the text "true" in any letter case, so a
			// missing key reads as false.
			ep.bold = Boolean.parseBoolean(data.get("bold"));
			ep.italic = Boolean.parseBoolean(data.get("italic"));
			ep.transparent = Boolean.parseBoolean(data.get("transparent"));
			SimpleDateFormat sdf =  new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// The end value may use the ISO 'T' separator between date and time; it is swapped for
			// a space to match the pattern, which is read in the device's default time zone.
			ep.end = sdf.parse(data.get("end").replace('T', ' '));

			// Transparency overrides any configured back color, so the surface's cleared pixels
			// show through.
			if (ep.transparent) {
				ep.backColor = Color.TRANSPARENT;
			}
			elementProperty = ep;
		}

		Paint paint = new Paint();
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);
		paint.setTextSize(elementProperty.fontSize);
		paint.setColor(elementProperty.foreColor);
		// A null font name falls back to sans-serif; otherwise the family is looked up by name
		// before bold and italic are applied below.
		Typeface fontTypeFace = elementProperty.fontName == null ? Typeface.SANS_SERIF : Typeface.create(elementProperty.fontName, Typeface.NORMAL);
		int style = Typeface.NORMAL;
		if (elementProperty.bold) {
			style |= Typeface.BOLD;
		}
		if (elementProperty.italic) {
			style |= Typeface.ITALIC;
		}
		// Bold and italic are combined by OR, so setting both gives Typeface.BOLD_ITALIC.
		fontTypeFace = Typeface.create(fontTypeFace, style);
		paint.setTypeface(fontTypeFace);

		ViewGroup.LayoutParams layoutParams = this.getLayoutParams();
		Bitmap result = Bitmap.createBitmap(layoutParams.width, layoutParams.height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		canvas.drawColor(elementProperty.backColor);
		String txt = getString(elementProperty.end, elementProperty.format);
		// Ascent is negative, so its negation as the baseline puts the top of the text on the
		// bitmap's top edge, left-aligned at x 0.
		canvas.drawText(txt, 0, -paint.getFontMetrics().ascent, paint);
		return result;
	}

	/**
	 * Replaces the tokens [M], [d], [h], [m] and [s] in format with the time left until end. The
	 * largest token present decides which unit absorbs the overflow: with [d] but no [M], 90,061 s
	 * gives 1 day, 1 hour, 1 minute and 1 second.
	 */
	private String getString(Date end, String format) {
		boolean hasMonths = format.contains("[M]");
		boolean hasDays = format.contains("[d]");
		boolean hasHours = format.contains("[h]");
		long now  = new Date().getTime() ;
		long time = end.getTime() - now;
		// After the end has passed, every token reads 0 instead of a negative number.
		if (time < 0) {
			return format.replace("[M]", "0").replace("[d]", "0").replace("[h]", "0").replace("[m]", "0").replace("[s]", "0");
		} else {
			long total = time / 1000;
			long millisPart = time % 1000;
			// A partial second counts as a full one, so 61,500 ms becomes 62 s, shown as 1 minute
			// 2 seconds. Zero appears only once the end moment is reached.
			if (millisPart > 0) {
				total++;
			}
			long M_value = 0;
			long d_value = 0;
			long h_value = 0;
			long m_value = 0;
			long s_value = total % 60;
			long remaining = total / 60;
			if (hasMonths) {
				m_value = remaining % 60;
				remaining /= 60;
				d_value = remaining / 24;
				h_value = remaining % 24;
				// Months count as 30 days, so 45 days become 1 month and 15 days.
				M_value = d_value / 30;
				d_value = d_value % 30;
			} else if (hasDays) {
				m_value = remaining % 60;
				remaining /= 60;
				d_value = remaining / 24;
				h_value = remaining % 24;
			} else if (hasHours) {
				m_value = remaining % 60;
				remaining /= 60;
				// Without [d] or [M], all whole hours stay in the hour field, for example 50 hours
				// rather than 2 days and 2 hours.
				h_value = remaining;
			} else {
				// With no [h] either, the minutes absorb every full hour, for example 125 minutes.
				m_value = remaining;
			}

			return format.replace("[M]", String.valueOf(M_value)).replace("[d]", String.valueOf(d_value)).replace("[h]", String.valueOf(h_value)).replace("[m]",
			    String.valueOf(m_value)).replace("[s]", String.valueOf(s_value));
		}
	}

	@Override
	public void changeVolume(float volume) {
	}

	/**
	 * Countdown elements react to no actions.
	 */
	@Override
	public boolean doAction(ActionData action) {
		return false;
	}

	/**
	 * Paints the current countdown into a shared canvas at this view's window position at 1:1
	 * scale, then recycles the bitmap, which is not kept. Nothing is drawn while STOPPED or
	 * INITIAL, and any exception is swallowed.
	 */
	@Override
	public void drawSnapshot(Canvas canvas) {
		try {
			if (state == ViewState.STOPPED || state == ViewState.INITIAL) {
				return;
			}
			Bitmap image = buildBitmap();
			int[] location = new int[2];
			this.getLocationInWindow(location);// 获取在当前窗口内的绝对坐标

			ViewGroup.LayoutParams layoutParams = this.getLayoutParams();
			Rect source = new Rect(0, 0, layoutParams.width, layoutParams.height);
			Rect dest = new Rect(location[0], location[1], location[0] + layoutParams.width, location[1]
			    + layoutParams.height);
			Paint paint = new Paint();
			canvas.drawBitmap(image, source, dest, paint);
			image.recycle();
		} catch (Exception e) {
		}
	}

	/**
	 * Returns a fresh bitmap owned by the caller, or null while STOPPED or INITIAL or when
	 * building fails.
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
		// The inner surface is resized to this view's current pixel size on every play, so layout
		// changes made before play take effect.
		FrameLayout.LayoutParams parentLayoutParams = new FrameLayout.LayoutParams(layoutParams.width, layoutParams.height);
		parentLayoutParams.setMargins(0, 0, 0, 0);
		innerView.setLayoutParams(parentLayoutParams);
		// Prevents a second draw thread from starting when play is called again while the element
		// is already running.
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
			// Surface release is best effort: an exception is ignored, so the view is still
			// detached and reset to INITIAL.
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
		// Hides the element and its surface and ends the draw thread; once STOPPED, the snapshot
		// methods draw and return nothing.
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
