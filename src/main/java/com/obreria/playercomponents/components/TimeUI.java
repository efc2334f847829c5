/*
 * Time element view that renders the current time, formatted with the element's date pattern, as
 * one centered line of text on a bitmap. buildBitmap produces that bitmap for the on-screen draw
 * thread, getSnapshot and drawSnapshot. Style values are parsed from the element data on the first
 * build and cached in elementProperty for later calls. The inner surface view owns a draw thread
 * that repaints once per second; play starts it, possibly deferred until the surface exists, and
 * pause, stop or surface destruction end it.
 */
package com.obreria.playercomponents.components;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.obreria.models.programdata.ActionData;
import com.obreria.models.programdata.ElementData;
import com.obreria.playercomponents.annotation.ElementTypeAttribute;
import com.obreria.playercomponents.core.ViewState;
import com.obreria.playercomponents.implement.BaseElementView;

import java.text.SimpleDateFormat;
import java.util.Date;

@ElementTypeAttribute(id = "f", type = "time")
public class TimeUI extends BaseElementView {

	private class ElementProperty{
		public int backColor;
		public int foreColor;
		public String format;
		public String fontName;
		public float fontSize;
		public boolean bold;
		public boolean italic;
		public boolean transparent;
	}
	
	private InnerSurfaceView innerView;
	
	private ElementProperty elementProperty = null;

	public TimeUI(Context context) {
		super(context);
		// 创建SurfaceView对象
		innerView = new InnerSurfaceView(context);

		LayoutParams params = new FrameLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		params.setMargins(0, 0, 0, 0);
		this.addView(innerView, params);
	}

	@SuppressLint("SimpleDateFormat")
	final Bitmap buildBitmap(){
		
		ElementData elData = element.getData();

		// Filled on the first call and reused afterwards, so later changes to the element's style
		// data are not picked up.
		ElementProperty property = elementProperty;
		
		if (property == null){
			property = new ElementProperty();
			property.format = elData.get("format");
			property.backColor = Color.BLACK;
			try{
				// Stored colors are 24-bit RGB values; subtracting 0x1000000 wraps to the same
				// value with alpha 0xFF, so "0" gives 0xFF000000 (opaque black) and "16777215"
				// gives -1, that is 0xFFFFFFFF (opaque white). Unparseable values keep the
				// default.
				property.backColor = Integer.parseInt(elData.get("backcolor")) - 0x1000000;
			}catch (Exception e) {
			}
			property.foreColor = Color.WHITE;
			try{
				property.foreColor = Integer.parseInt(elData.get("forecolor")) - 0x1000000;
			}catch (Exception e) {
			}
			property.fontName = elData.get("font");
			property.fontSize = 40;
			try{
				property.fontSize = Float.parseFloat(elData.get("fontsize"));
			}
			catch (Exception e) {
			}
			property.bold = Boolean.parseBoolean(elData.get("bold"));
			property.italic = Boolean.parseBoolean(elData.get("italic"));
			property.transparent = Boolean.parseBoolean(elData.get("transparent"));
			// A transparent element uses background color 0, fully clear, whatever backcolor says.
			if (property.transparent){
				property.backColor = 0;
			}
			elementProperty = property;
		}

		Paint paint = new Paint(); 
		//去锯齿
		paint.setFlags(Paint.ANTI_ALIAS_FLAG); 
		//设置TextSize
		paint.setTextSize(property.fontSize);
		//设置画笔的颜色
		paint.setColor(property.foreColor);
		// With no font name the sans-serif face is used; the bold and italic bits combine, so both
		// set yields a bold italic style.
		Typeface font = (property.fontName != null) ? Typeface.create(property.fontName, Typeface.NORMAL) : Typeface.SANS_SERIF;
		int style = Typeface.NORMAL;
		if (property.bold){
			style = style | Typeface.BOLD; 
		}
		if (property.italic){
			style = style | Typeface.ITALIC; 
		}
		font = Typeface.create(font, style);
		paint.setTypeface(font);
		ViewGroup.LayoutParams params = this.getLayoutParams();
		// The bitmap takes the layout params' width and height, so they must be concrete positive
		// sizes; createBitmap throws otherwise, and each caller catches that.
		Bitmap bitmap = Bitmap.createBitmap(params.width, params.height,	Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);	 
		canvas.drawColor(property.backColor);
		SimpleDateFormat formatter = new SimpleDateFormat(property.format);
		Date currentTime = new Date();
		String totalString = formatter.format(currentTime);
		//计算文字高度
		Paint.FontMetrics fm = paint.getFontMetrics();
        // Text height runs from the font's top to its descent and the baseline centers that box:
        // for height 100, top -40, ascent -37 and descent 10, the box is 50 high and the baseline
        // lands at 25 + 37 = 62.
        float textHeight = fm.descent - fm.top; 
        float textWidth = paint.measureText(totalString);
		
		canvas.drawText(totalString, (params.width - textWidth) / 2, (params.height - textHeight) / 2 - fm.ascent, paint);
		return bitmap;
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
		try{
			if ((this.state == ViewState.STOPPED) || (this.state == ViewState.INITIAL)){
				return;
			}
			Bitmap bitmap = buildBitmap();
			int[] location = new int[2];  
			this.getLocationInWindow(location); //获取在当前窗口内的绝对坐标   
			ViewGroup.LayoutParams params = this.getLayoutParams();
			canvas.drawBitmap(bitmap, new Rect(0, 0, params.width, params.height), 
					new Rect(location[0], location[1], location[0] + params.width, location[1] + params.height), new Paint());
			bitmap.recycle();
		}catch (Exception e) {
		}
	}

	@Override
	public Bitmap getSnapshot() {
		if ((this.state == ViewState.STOPPED) || (this.state == ViewState.INITIAL)){
			return null;
		}
		try{
			return buildBitmap();
		}catch (Exception e) {
		}
		return null;
	}

	@Override
	public void pause() {
		innerView.stop();
		this.state = ViewState.PAUSED;
	}

	@Override
	public void play() {
		this.setVisibility(VISIBLE);
		ViewGroup.LayoutParams params = this.getLayoutParams();
		LayoutParams layoutParams = new FrameLayout.LayoutParams(params.width, params.height);
		layoutParams.setMargins(0, 0, 0, 0);
		innerView.setLayoutParams(layoutParams);
		// A running element only gets its layout refreshed; after pause or stop a new draw thread
		// is started.
		if ((ViewState.PLAYING != this.state) && (ViewState.WORKING != this.state)){
			innerView.start();
			innerView.setVisibility(VISIBLE);
		}
		this.state = ViewState.WORKING;
	}

	@Override
	public void prepare() {
		this.state = ViewState.PREPARING;
	}

	@Override
	public void release() {
		try{
			innerView.getHolder().getSurface().release();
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
	public void stop() {
		this.setVisibility(GONE);
		innerView.stop();
		innerView.setVisibility(GONE);
		this.state = ViewState.STOPPED;
	}

	@Override
	public boolean topMost() {
		return true;
	}
	
	private class InnerSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

		private class DrawThread extends Thread {

			final InnerSurfaceView surfaceView;
			private volatile boolean requestStop = false;

			public DrawThread(InnerSurfaceView surfaceView) {
				this.surfaceView = surfaceView;
				super.setName(DrawThread.class.getSimpleName() + "TimeUI");
			}

			@Override
			public void run() {
				
				while (!this.requestStop) {
					Canvas canvas = null;// 创建画布

					try {
						// Locking on the holder keeps one frame's steps together; if lockCanvas
						// returns null, the resulting exception is caught and finally skips
						// posting.
						synchronized (surfaceView.holder) {
							canvas = surfaceView.holder.lockCanvas();
							
							// Clearing first removes the previous frame, since the surface is
							// translucent and the new bitmap may have a transparent background.
							canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
							
							Bitmap bitmap = TimeUI.this.buildBitmap();
							canvas.drawBitmap(bitmap, 0, 0, new Paint());
						}
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						if (canvas != null) {
							surfaceView.holder.unlockCanvasAndPost(canvas);
						}
					}
					// Sleeps until the next whole second, e.g. 750 ms when the clock is 250 ms
					// past a second; stopEx interrupts this sleep so the loop can end without
					// waiting.
					try {
						// wait until the start of the next second
						Thread.sleep((1000 - new Date().getTime() % 1000));
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}

			public synchronized void stopEx() {
				this.requestStop = true;
				this.interrupt();
			}

		}

		private SurfaceHolder holder;
		private DrawThread thread;
		private boolean surfaceOk = false;
		private boolean startWhenSurfaceOK = false;

		public InnerSurfaceView(Context context) {
			super(context);
			// Drawn above the window with a translucent format, so transparent pixels of the time
			// bitmap show what lies beneath.
			this.setZOrderOnTop(true);
			holder = getHolder();
			// 设置SurfaceHolder的颜色格式
			holder.setFormat(PixelFormat.TRANSLUCENT);
			holder.addCallback(this);
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {

		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {

			// A start requested before the surface existed is carried out here.
			surfaceOk = true;
			if (startWhenSurfaceOK) {
				if (thread != null) {
					thread.start();
				}
			}
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			surfaceOk = false;
			this.stop();
		}

		/**
		 * A new thread is made on each start, as a Thread cannot be started twice; it runs at once
		 * if the surface exists, otherwise surfaceCreated starts it.
		 */
		public void start() {
			thread = new DrawThread(this);
			if (surfaceOk) {
				thread.start();
			} else {
				startWhenSurfaceOK = true;
			}
		}
		
		public void stop(){
			if (thread != null) {
				thread.stopEx();
				thread = null;
			}
			
		}

	}

}
