/*
 * Shows a list of text items one at a time on a transparent surface layered over other views,
 * rendering each item into an offscreen bitmap that a background draw thread then copies or
 * scrolls through. The element supplies the items, and each item's string properties set its
 * colours, font, style, scroll direction, speed and repeat count. start creates the draw thread,
 * which runs at once if the surface exists or else waits for the surface callback. buildTextItem
 * is called from that thread to prepare the next item, and stop ends the thread and waits for it.
 * The thread and the UI side share currentItem, index and paused.
 */
package com.obreria.playercomponents.components.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.obreria.models.programdata.ItemData;
import com.obreria.playercomponents.core.Element;
import com.obreria.playercomponents.core.ViewState;
import com.obreria.playercomponents.implement.BaseElementView;

import java.util.List;

public class TextView extends SurfaceView {

	/**
	 * Told the list position of each item as it is built, on the draw thread.
	 */
	public interface IChangeCallback {
		public void change(int index);
	}

	SurfaceHolder holder;
	/**
	 * Set by the surface callback; start reads it to choose between starting now and deferring.
	 */
	boolean surfaceOk = false;
	boolean startWhenSurfaceOK = false;
	
	TextViewDrawThread drawThread;
	TextViewTextItem currentItem = null;
	Element element;
	private BaseElementView elementView;
	/**
	 * Holds one past the position of the item last built, so readers subtract one.
	 */
	int index = 0;
	IChangeCallback changeCallback;
	/**
	 * Volatile because the draw thread polls it every loop while UI code sets it.
	 */
	volatile boolean paused = false;

	public TextView(Context context) {
		super(context);
		
		// Z-order on top plus a translucent format let a transparent background, colour 0, show
		// what lies beneath.
		this.setZOrderOnTop(true);
		holder = TextView.this.getHolder();
		holder.setFormat(PixelFormat.TRANSLUCENT);
		holder.addCallback(new TextViewSurfaceHolderCallback(TextView.this));
		
	}

	/**
	 * Takes the item at index, wrapped by the list size, and renders it into a bitmap sized for
	 * its direction. For example, with 3 items and index 3 it shows item 0 and leaves index at 1.
	 * With a null or empty list currentItem becomes null, and the draw thread retries every 50 ms.
	 */
	final void buildTextItem() {
		List<ItemData> items = element.getData().getItems();
		ItemData item = null;
		if (items != null && items.size() != 0) {
			index = index % items.size();
			item = items.get(index);
			index++;
		} else {
			currentItem = null;
			elementView.setState(ViewState.WORKING);
			return;
		}

		String content = item.get("content");
		// colors are stored as RGB values; adding 0xff000000 makes them opaque
		int backColor = Color.BLACK;
		try {
			// A missing or non-numeric value keeps the default; for example "255" gives
			// 0xFF0000FF, opaque blue.
			backColor = Integer.parseInt(item.get("backcolor"))
					+ 0xff000000;
		} catch (Exception e) {
		}
		int foreColor = Color.WHITE;
		try {
			foreColor = Integer.parseInt(item.get("forecolor"))
					+ 0xff000000;
		} catch (Exception e) {
		}
		String font = item.get("font");
		float fontSize = 40f;
		try {
			fontSize = Float.parseFloat(item.get("fontsize"));
		} catch (Exception e) {
		}
		boolean bold = Boolean.parseBoolean(item.get("bold"));
		boolean italic = Boolean.parseBoolean(item.get("italic"));
		boolean underline = Boolean.parseBoolean(item.get("underline"));
		boolean strikeout = Boolean.parseBoolean(item.get("strikeout"));
		boolean transparent = Boolean.parseBoolean(item.get("transparent"));
		String moveDirection = item.get("movedirection");
		int speed = 1;
		try {
			speed = Integer.parseInt(item.get("speed"));
		} catch (Exception e) {
		}
		int times = 1;
		try {
			times = Integer.parseInt(item.get("times"));
		} catch (Exception e) {
		}
		if (transparent)
			backColor = 0;
		TextPaint paint = new TextPaint();
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);
		paint.setTextSize(fontSize);
		paint.setColor(foreColor);
		Typeface tf = font != null ? Typeface.create(font, Typeface.NORMAL) : Typeface.SANS_SERIF;
		// Bold and italic are OR-ed into the style bits, so both give BOLD_ITALIC.
		int style = 0;;
		if (bold)
			style |= Typeface.BOLD;
		if (italic)
			style |= Typeface.ITALIC;
		paint.setTypeface(Typeface.create(tf, style));
		paint.setUnderlineText(underline);
		paint.setStrikeThruText(strikeout);
		Bitmap bitmap = null;
		ViewGroup.LayoutParams params = this.getLayoutParams();
		// Static text is laid out, wrapped to the view width, in a bitmap exactly the view's size.
		if (moveDirection.equalsIgnoreCase("s")) {
			bitmap = Bitmap.createBitmap(params.width, params.height,
					Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			canvas.drawColor(backColor);
			StaticLayout layout = new StaticLayout(content, paint, params.width,
					Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
			layout.draw(canvas);
		}
		if (moveDirection.equalsIgnoreCase("rl")
				|| moveDirection.equalsIgnoreCase("lr")) {
			// Text wider than 20000 px is cut at the character where that width runs out, which
			// keeps the bitmap bounded.
			float length = paint.measureText(content);
			if(length > 20000.0f){
				length = 20000.0f;
				content = content.substring(0, paint.breakText(content, true, 20000.0f, null));
			}
			// the text is padded by one view width on each side so it scrolls fully in and out
			bitmap = Bitmap.createBitmap((int) (Math.floor(length + 0.5) + params.width * 2),
					(int) Math.floor(params.height + 0.5),
					Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			canvas.drawColor(backColor);
			Paint.FontMetrics metrics = paint.getFontMetrics();
			float height = metrics.descent - metrics.top;
			// Drawing at x equal to the view width leaves one blank view width before the text;
			// the baseline places the line from top to descent about mid-height.
			canvas.drawText(content, params.width, (params.height - height) / 2.0f
					- metrics.ascent, paint);
		}
		if (moveDirection.equalsIgnoreCase("tb")
				|| moveDirection.equalsIgnoreCase("bt")) {
			StaticLayout layout = new StaticLayout(content, paint, params.width,
					Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
			// Wrapped text height, capped at 10000 px, plus one blank view height above and below
			// gives the bitmap height.
			float length = layout.getHeight();
			if(length > 10000.0f)
				length = 10000.0f;
		
			bitmap = Bitmap.createBitmap((int) Math.floor(params.width + 0.5),
					(int) (Math.floor(length + 0.5) + params.height * 2),
					Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			canvas.drawColor(backColor);
			// Shifting by one view height leaves the top view height blank, so the text enters
			// from the edge.
			canvas.translate(0, params.height);
			layout.draw(canvas);
		}

		TextViewTextItem textViewTextItem = new TextViewTextItem(TextView.this);
		textViewTextItem.bitmap = bitmap;
		textViewTextItem.speed = speed;
		textViewTextItem.times = times;
		textViewTextItem.moveDirection = moveDirection;
		currentItem = textViewTextItem;
		elementView.setState(ViewState.WORKING);
	}
	
	/**
	 * Returns null when no draw thread exists; otherwise draws the current frame into a bitmap the
	 * size of the view.
	 */
	public Bitmap getSnapshot(){
		Bitmap bitmap = null;
		if(drawThread!=null){
			ViewGroup.LayoutParams params = this.getLayoutParams();
			bitmap = Bitmap.createBitmap(params.width, params.height,
					Bitmap.Config.ARGB_8888);
			Canvas canvas=new Canvas(bitmap);
			drawThread.copyImage(canvas);
		}
		return bitmap;
	}

	public void pause() {
		paused = true;
	}

	public void setChangeCallback(IChangeCallback changeCallback) {
		this.changeCallback = changeCallback;
	}

	public void setElement(Element element) {
		this.element = element;
	}

	public void setElementView(BaseElementView elementView) {
		this.elementView = elementView;
	}

	/**
	 * Any previous thread is stopped first, so only one draw thread runs at a time.
	 */
	public void start() {
		stop();
		drawThread = new TextViewDrawThread(TextView.this);
		if(surfaceOk){
			drawThread.start();
		}else{
			// The surface callback starts the waiting thread once the surface is created.
			startWhenSurfaceOK = true;
		}
		paused = false;
	}

	/**
	 * Waits for the old thread to end, so it cannot clear the item of a newer thread.
	 */
	public void stop() {
		try{
			if(drawThread!=null){
				drawThread.requestStop();
				drawThread.join();
				// Clearing the reference makes getSnapshot return null until the next start.
				drawThread = null;
			}
		}catch(Exception e){
			
		}
		
	}

}
