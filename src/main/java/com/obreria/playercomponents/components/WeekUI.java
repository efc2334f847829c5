/*
 * Shows today's weekday name as centred text, picked from one of several name tables by the
 * element's "format" value. The view hosts a full-size inner surface view whose draw thread paints
 * the result of buildBitmap; play starts that thread, pause and stop end it, and release frees the
 * surface. buildBitmap reads the style settings from the element data on its first call and caches
 * them in elementProperty. getSnapshot and drawSnapshot reuse buildBitmap to render the same image
 * off-screen, and produce nothing while the state is STOPPED or INITIAL.
 */
package com.obreria.playercomponents.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.obreria.models.programdata.ActionData;
import com.obreria.models.programdata.ElementData;
import com.obreria.playercomponents.annotation.ElementTypeAttribute;
import com.obreria.playercomponents.core.ViewState;
import com.obreria.playercomponents.implement.BaseElementView;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

@ElementTypeAttribute(id = "q", type = "week")
public class WeekUI extends BaseElementView {
	
	/**
	 * Each table holds seven names indexed from Sunday at 0, matching Calendar.DAY_OF_WEEK minus
	 * one.
	 */
	String[] en1 = new String[]{ "Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"};
	String[] en2 = new String[]{ "Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday"};
	String[] zh_hant1 = new String[]{ "週日", "週壹", "週貳", "週叁", "週肆", "週伍", "週陸"};
	String[] zh_hant2 = new String[]{ "星期日", "星期壹", "星期貳", "星期叁", "星期肆", "星期伍", "星期陸"};
	String[] zh_hans1 = new String[]{ "周日", "周一", "周二", "周三", "周四", "周五", "周六"};
	String[] zh_hans2 = new String[]{ "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};
	String[] ru = new String[]{ "Воскр.", "Понед.", "Втор.", "Сред.", "Чет.", "Пятн.", "Субб."};
	/**
	 * Built on the first getContent call; its keys are the values accepted for the "format"
	 * setting.
	 */
	volatile HashMap<String, String[]> contentMap = null;
	
	private WeekUIInnerSurfaceView innerView;
	private WeekUIElementProperty elementProperty = null;
	
	public WeekUI(Context context) {
		super(context);
		
		// The inner view keeps a reference to this view so its draw thread can call buildBitmap.
		innerView = new WeekUIInnerSurfaceView(this, context);
		
		FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		p.setMargins(0, 0, 0, 0);
		addView(innerView, p);
	}
	
	@Override
	public boolean topMost() {
		return true;
	}

	
	@Override
	public void prepare() {
		state = ViewState.PREPARING;
	}

	@Override
	public boolean doAction(ActionData actionData) {
		return false;
	}

	@Override
	public void pause() {
		innerView.stop();
		
		state = ViewState.PAUSED;
	}
	
	@Override
	public void play() {
		setVisibility(VISIBLE);
		ViewGroup.LayoutParams params = getLayoutParams();
		
		// The inner surface takes this view's own width and height, the same size buildBitmap uses
		// for its bitmap.
		FrameLayout.LayoutParams p2 = new FrameLayout.LayoutParams(params.width, params.height);
		p2.setMargins(0, 0, 0, 0);
		innerView.setLayoutParams(p2);
		
		// A new draw thread starts only when one is not already running, so repeated play calls
		// add no threads, while a paused or stopped view gets a fresh one.
		if((state != ViewState.PLAYING) && (state != ViewState.WORKING)){
			innerView.start();
			innerView.setVisibility(VISIBLE);
		}
		
		state = ViewState.WORKING;
	}


	@Override
	public void stop() {
		setVisibility(GONE);
		innerView.stop();
		innerView.setVisibility(GONE);
		
		state = ViewState.STOPPED;
	}

	@Override
	public void release() {	
		try{
			// A failure while releasing the surface is ignored, so the children are still removed
			// and the state is still reset.
			innerView.getHolder().getSurface().release();
		}
		catch(Exception e){
		}
		
		removeAllViews();
		
		state = ViewState.INITIAL;
	}

	@Override
	public void changeVolume(float level) {
	}

	@Override
	public void resumeVolume() {
	}
	
	final Bitmap buildBitmap(){
		ElementData data = element.getData();
		// Settings are parsed on the first call only and reused afterwards, so later changes to
		// the element data are not picked up.
		WeekUIElementProperty property = elementProperty;
		if(property == null){
			property = new WeekUIElementProperty(this);
			property.format = data.get("format");
			property.backColor = 0xff000000;
			try{ 
				String sColor = data.get("backcolor");
				// Colours are decimal RGB integers, and adding 0xff000000 makes them opaque:
				// "16711680" (0xff0000) becomes 0xffff0000, opaque red; a missing or unparsable
				// value keeps the default black.
				property.backColor = Integer.parseInt(sColor) + 0xff000000;
			}
			catch(Exception e){}
			property.foreColor = 0xffffffff;
			try{ 
				String sColor = data.get("forecolor");
				property.foreColor = Integer.parseInt(sColor) + 0xff000000;
			}
			catch(Exception e){}
			property.fontName = data.get("font");
			property.fontSize = 40f;
			try{ 
				String sFontSize = data.get("fontsize");
				// A missing or non-numeric size keeps the default of 40.
				property.fontSize = Float.parseFloat(sFontSize);
			}
			catch(Exception e){}
			property.bold = Boolean.parseBoolean(data.get("bold"));
			property.italic = Boolean.parseBoolean(data.get("italic"));
			property.transparent = Boolean.parseBoolean(data.get("transparent"));
			// The transparent flag overrides any back colour with a fully clear one.
			if(property.transparent)
				property.backColor = 0x00000000;
			
			elementProperty = property;
		}
		
		Paint paint = new Paint();
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);
		paint.setTextSize(property.fontSize);
		paint.setColor(property.foreColor); 
		// A null font name falls back to sans-serif; bold and italic are then applied by deriving
		// a styled typeface.
		Typeface font = property.fontName != null ? Typeface.create(property.fontName, Typeface.NORMAL) : Typeface.SANS_SERIF;
		int style = Typeface.NORMAL;
		if(property.bold)
			style |= Typeface.BOLD;
		if(property.italic)
			style |= Typeface.ITALIC;
		font = Typeface.create(font, style);
		paint.setTypeface(font);
		
		ViewGroup.LayoutParams p = getLayoutParams();
		// The bitmap is sized from the layout params, so width and height must be positive pixel
		// values; createBitmap throws for zero or negative sizes such as MATCH_PARENT.
		Bitmap bmp = Bitmap.createBitmap(p.width, p.height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		canvas.drawColor(property.backColor);
		
		// centre the text horizontally and vertically
		String sContent = getContent(property.format);
		Paint.FontMetrics fontMetrics = paint.getFontMetrics();
		// fontHeight spans top to descent, and the baseline is its centred top minus ascent: with
		// height 100, top -40, ascent -37 and descent 10, fontHeight is 50 and the baseline is 25
		// + 37 = 62.
		float fontHeight = fontMetrics.descent-fontMetrics.top; 
		float textWidth = paint.measureText(sContent);
		// Horizontal start is (width - textWidth) / 2, so width 300 with text 120 wide starts at
		// 90.
		canvas.drawText(sContent, (p.width-textWidth)/2, (p.height-fontHeight)/2-fontMetrics.ascent, paint);
		
		return bmp;
	}
	
	private String getContent(String language){
		// The volatile field is read once into a local, and the map is fully filled before being
		// published.
		HashMap<String, String[]> map = contentMap;
		if(map == null){
			map = new HashMap<String, String[]>();
			map.put("en1", en1);
			map.put("en2", en2);
			map.put("zh_hant1", zh_hant1);
			map.put("zh_hant2", zh_hant2);
			map.put("zh_hans1", zh_hans1);
			map.put("zh_hans2", zh_hans2);
			map.put("ru", ru);
			contentMap = map;
		}
		
		Calendar calendar = Calendar.getInstance();
		Date now = new Date();
		calendar.setTime(now);
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, giving indexes 0 to 6.
		int dayofWeek = calendar.get(Calendar.DAY_OF_WEEK);

		String[] values = map.get(language);
		// An unknown or null format falls back to the short English names.
		if(values == null)
			values = map.get("en1");
		
		return values[dayofWeek - 1];
	}
	
	@Override
	public void drawSnapshot(Canvas canvas) {
		try{
			// Nothing is drawn before play or after stop.
			if((state == ViewState.STOPPED) || (state == ViewState.INITIAL))
				return;
			
			Bitmap bitmap = buildBitmap();
			int loc[] = new int[2];
			getLocationInWindow(loc);
			ViewGroup.LayoutParams layoutParams = getLayoutParams();
			Rect src = new Rect(0, 0, layoutParams.width, layoutParams.height);
			// The bitmap is placed at this view's offset in the window, so the given canvas is
			// treated as covering the whole window.
			Rect target = new Rect(loc[0], loc[1], loc[0] + layoutParams.width, loc[1] + layoutParams.height);
			canvas.drawBitmap(bitmap, src, target, new Paint());
			// A new bitmap is built on each call, so it is recycled right after drawing.
			bitmap.recycle();
		}
		catch(Exception e){
		}
	}

	@Override
	public Bitmap getSnapshot() {
		Bitmap result = null;
		// Returns null while stopped or never started, or if building throws; otherwise the caller
		// receives a newly built bitmap.
		if((state == ViewState.STOPPED) || (state == ViewState.INITIAL))
			return result;
		
		try{
			result = buildBitmap();
		}
		catch(Exception e){
		}
		
		return result;
	}

}
