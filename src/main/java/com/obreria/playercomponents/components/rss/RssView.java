/*
 * Shows RSS feed entries as text on a translucent SurfaceView drawn by a DrawThread. Each data
 * item of the element names a feed URL and its text style. buildTextItem shows that feed's entries
 * one per call, then moves on cyclically to the next data item and fetches its feed. Each entry is
 * rendered into a bitmap whose shape depends on its move direction, and the thread scrolls across
 * it. setElement must come before start. SurfaceHolderCallback tells the view when the surface
 * exists so a deferred start can run.
 */
package com.obreria.playercomponents.components.rss;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.obreria.models.programdata.ItemData;
import com.obreria.playercomponents.core.Element;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RssView extends SurfaceView {

	/**
	 * 更换回调接口
	 */
	public interface IChangeCallback
	{

		/**
		 * 通知更换
		 * @param index 序号
		 */
		void change(int index);
	}

	SurfaceHolder holder;
	boolean surfaceOk = false;
	/**
	 * Set by start when the surface is not ready yet. surfaceCreated then starts the thread.
	 */
	boolean startWhenSurfaceOK = false;
	/**
	 * Replaced by buildTextItem on the drawing thread and read by DrawThread every pass.
	 */
	TextItem currentItem = null;
	DrawThread drawThread;
	Element element;

	/**
	 * Index of the element data item whose feed is showing. Starting at -1 makes the first advance
	 * land on 0.
	 */
	int index = -1;
	/**
	 * Next entry to show from rssItems.
	 */
	private int listIndex = 0;
	private List<RssItem> rssItems = null;

	IChangeCallback changeCallback;

	volatile boolean paused = false;

	/**
	 * Last non-empty entry list per URL. requestRss falls back to it when a fetch fails or is
	 * empty.
	 */
	HashMap<String, List<RssItem>> cache = new HashMap<String, List<RssItem>>();

	public RssView(Context context) {
		super(context);
		//置于最上面（需要透明屏幕上及时更新图片，必须这样设置）
		setZOrderOnTop(true);
		//获取SurfaceHolder
		holder = getHolder();
		//对surface进行设置，这里设置为半透明
		holder.setFormat(PixelFormat.TRANSLUCENT);
		holder.addCallback(new SurfaceHolderCallback(this));
	}

	/**
	 * Picks the next entry and renders it. Example: with two data items where feed A has 3
	 * entries, calls show A0, A1 and A2, then fetch feed B. After B it wraps to 0 and fetches A
	 * again. The fetch blocks the calling thread.
	 */
	final synchronized void buildTextItem() {
		List<ItemData> listItems = element.getData().getItems();
		if (listItems == null || listItems.size() == 0) {
			currentItem = null;
			return;
		}

		ItemData item;

		if (rssItems != null && listIndex < rssItems.size()) {
			item = listItems.get(index);
		} else {
			index = (index + 1) % listItems.size();
			item = listItems.get(index);
			rssItems = requestRss(item.get("url"));
			listIndex = 0;
		}

		// A feed with no entries and no cache clears the item. The next call then moves to the
		// next data item, because rssItems is null.
		if (rssItems == null || rssItems.size() == 0) {
			currentItem = null;
			return;
		}

		RssItem rssItem = rssItems.get(listIndex);
		listIndex++;

		String fullText = rssItem.getTitle() + "   \t   " + rssItem.getDescription();

		int backColor = Color.BLACK;
		try
		{
			// The color is a decimal RGB integer, and adding 0xFF000000 makes it opaque. For
			// example, "16711680" (0xFF0000) becomes 0xFFFF0000. A missing or unparsable value
			// keeps the default.
			backColor = Integer.parseInt(item.get("backcolor"))
					+ 0xFF000000;
		}
		catch (Exception e)
		{
		}

		int foreColor = Color.WHITE;
		try
		{
			foreColor = Integer.parseInt(item.get("forecolor"))
					+ 0xFF000000;
		}
		catch (Exception e)
		{
		}

		String font = item.get("font");

		float fontSize = 40;
		try
		{
			fontSize = Float.parseFloat(item.get("fontsize"));
		}
		catch (Exception e)
		{
		}

		// parseBoolean is true only for "true" in any case, and a missing key gives false.
		boolean bold = Boolean.parseBoolean(item.get("bold"));
		boolean italic = Boolean.parseBoolean(item.get("italic"));
		boolean underline = Boolean.parseBoolean(item.get("underline"));
		boolean strikeout = Boolean.parseBoolean(item.get("strikeout"));

		boolean transparent = Boolean.parseBoolean(item.get("transparent"));

		String moveDirection = item.get("movedirection");// <!--移动方式，s-静止,lr-从左到右，rl-从右向左->
		int speed = 1;
		try
		{
			// Pixels per frame, defaulting to 1.
			speed = Integer.parseInt(item.get("speed"));
		}
		catch (Exception e)
		{
		}

		if (transparent)
		{
			// Alpha 0, so the new bitmap, which starts transparent, stays transparent under the
			// text.
			backColor = 0x00;
		}

		Paint p = new Paint();
		p.setFlags(Paint.ANTI_ALIAS_FLAG);
		p.setTextSize(fontSize);
		p.setColor(foreColor);
		Typeface tf = font != null ? Typeface.create(font, Typeface.NORMAL) : Typeface.SANS_SERIF;

		int typfaceStyle = 0;
		if (bold)
		{
			typfaceStyle |= Typeface.BOLD;
		}
		if (italic)
		{
			typfaceStyle |= Typeface.ITALIC;
		}
		tf = Typeface.create(tf, typfaceStyle);

		p.setTypeface(tf);

		p.setUnderlineText(underline);
		p.setStrikeThruText(strikeout);

		Bitmap bitmap = null;

		ViewGroup.LayoutParams layoutParams = getLayoutParams();

		// Static: wraps the text to the view width and draws one view-sized page from the top.
		if (moveDirection.equalsIgnoreCase("s"))
		{
			List<String> lines = new ArrayList<String>();
			getTextHeight(layoutParams.width, p, lines,
					fullText);
			bitmap = Bitmap.createBitmap(layoutParams.width, layoutParams.height, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			canvas.drawColor(backColor);

			Paint.FontMetrics fm = p.getFontMetrics();

			//字体绘制高度
			int lineHeight = (int) (2 + Math.ceil(fm.descent - fm.top));
			for (int i = 0; i < lines.size(); i++)
			{
				// Lines whose top lies below the view are skipped. A line that starts inside but
				// runs past the bottom is cut off.
				if (i * lineHeight > layoutParams.height)
				{
					break;
				}

				int x = 0;
				// ascent is negative, so subtracting it lowers the baseline until the line's top
				// sits at i * lineHeight.
				int y = i * lineHeight - p.getFontMetricsInt().ascent;
				canvas.drawText(lines.get(i), x, y, p);
			}
		}

		// Horizontal: one line of text with a blank view width on each side, so scrolling starts
		// and ends on an empty view. Example: text 1300 px in a 300×60 view gives a 1900×60
		// bitmap.
		if (moveDirection.equalsIgnoreCase("rl")
				|| moveDirection.equalsIgnoreCase("lr"))
		{
			float width = p.measureText(fullText);

			// Text width is capped at 20000 px, and breakText keeps only the characters that fit.
			if (width > 20000f)
			{
				width = 20000f;
				int len = p.breakText(fullText, true, width, null);
				fullText = fullText.substring(0, len);
			}

			bitmap = Bitmap.createBitmap((int) (Math.floor(width + 0.5) + layoutParams.width * 2), (int) Math.floor(layoutParams.height + 0.5), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			canvas.drawColor(backColor);

			Paint.FontMetrics fm = p.getFontMetrics();
			float fontHeight = fm.descent - fm.top;
			// Centers the text box vertically and turns its top into a baseline by subtracting
			// ascent.
			float y = (layoutParams.height - fontHeight) / 2 - fm.ascent;
			canvas.drawText(fullText, layoutParams.width, y, p);
		}

		// Vertical: text wrapped to the view width, with a blank view height above and below it.
		if (moveDirection.equalsIgnoreCase("tb")
				|| moveDirection.equalsIgnoreCase("bt"))
		{
			List<String> lines = new ArrayList<String>();

			Paint.FontMetrics fm = p.getFontMetrics();

			//字体绘制高度
			int lineHeight = (int) (2 + Math.ceil(fm.descent - fm.top));

			float height = getTextHeight(layoutParams.width, p, lines,
					fullText);

			// Drops trailing lines so the text stays within about 10000 px. With lineHeight 50, at
			// most 200 lines remain.
			if (height > 10000f)
			{
				int maxLines = (int) (10000f / lineHeight);
				while (lines.size() > maxLines) {
					lines.remove(lines.size() - 1);
				}
				height = lines.size() * lineHeight;
			}
			// 如果height值过大，将报异常，目前没有更好的方式来处理。
			bitmap = Bitmap.createBitmap((int) Math.floor(layoutParams.width + 0.5), (int) (Math.floor(height + 0.5) + layoutParams.height * 2), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			canvas.drawColor(backColor);

			for (int i = 0; i < lines.size(); i++) {
				int x = 0;
				int y = layoutParams.height + i * lineHeight - p.getFontMetricsInt().ascent;
				canvas.drawText(lines.get(i), x, y, p);
			}
		}

		TextItem textItem = new TextItem(this);
		textItem.bitmap = bitmap;
		textItem.speed = speed;
		textItem.moveDirection = moveDirection;

		currentItem = textItem;
	}

	/**
	 * Fills lines by greedy wrapping and returns the line count times lineHeight. It measures from
	 * start through each character. When that width exceeds the limit, the line ends before that
	 * character, and i-- measures the character again as the start of the next line. A '\n' always
	 * ends a line. Empty text gives no lines and 0.
	 */
	private float getTextHeight(int width, Paint p, List<String> lines, String fullText)
	{
		Paint.FontMetrics fm = p.getFontMetrics();

		//字体绘制高度
		int lineHeight = (int) (2 + Math.ceil(fm.descent - fm.top));

		int length = fullText.length();
		int start = 0;
		for (int i = 0; i < length; i++)
		{
			if (fullText.charAt(i) == '\n')
			{
				String line = fullText.substring(start, i);
				lines.add(line);
				start = i + 1;
				continue;
			}
			float w = p.measureText(fullText, start, i + 1);
			if (w > width)
			{
				// A single character wider than width stops wrapping, and the rest of the text is
				// dropped.
				if (start == i)  // 纵向的宽度不足一个文字
				{
					break;
				}
				String line = fullText.substring(start, i);
				lines.add(line);
				start = i;
				i--;
				continue;
			}
			// The final character closes the last line. Text ending in '\n' was already closed by
			// the branch above, so no empty line is added.
			if (i == length - 1)
			{
				String line = fullText.substring(start, length);
				lines.add(line);
			}
		}

		return (lines.size() * lineHeight);
	}

	/**
	 * Opens a blocking HTTP connection and ignores every exception. It returns the cache entry for
	 * url: the fresh list if it had entries, otherwise the last good list or null.
	 */
	private List<RssItem> requestRss(String url) {
		HttpURLConnection connection = null;
		InputStream is = null;
		try {
			URL httpurl = new URL(url);
			connection = (HttpURLConnection) httpurl.openConnection();
			is = connection.getInputStream();
			List<RssItem> rssItems = RssUtils.getRssItems(is);
			if (rssItems != null && rssItems.size() > 0) {
				cache.put(url, rssItems);
			}
		} catch (Exception e) {
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {
				}
			}
			if (connection != null) {
				connection.disconnect();
			}
		}
		return cache.get(url);
	}


	/**
	 * Renders the current frame off-screen through the same crop as the surface. Returns null when
	 * no thread exists.
	 */
	public Bitmap getSnapshot() {
		Bitmap bitmap = null;
		if (drawThread != null) {
			ViewGroup.LayoutParams layoutParams = getLayoutParams();
			bitmap = Bitmap.createBitmap(layoutParams.width, layoutParams.height, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			drawThread.copyImage(canvas);
		}
		return bitmap;
	}

	public void pause()
	{
		// Only DrawThread reads this flag. start clears it, but it also replaces the thread, whose
		// offset starts at 0.
		paused = true;
	}

	public void setChangeCallback(IChangeCallback changeCallback)
	{
		this.changeCallback = changeCallback;
	}

	public void setElement(Element element)
	{
		this.element = element;
	}

	/**
	 * Stops any running thread first so only one draws. If the surface is not yet created, the
	 * start is deferred to surfaceCreated.
	 */
	public void start() {
		stop();
		drawThread = new DrawThread(this);
		if (surfaceOk) {
			drawThread.start();
		} else {
			startWhenSurfaceOK = true;
		}
		paused = false;
	}

	public void stop()
	{
		try {
			if (drawThread != null) {
				drawThread.requestStop();
				drawThread = null;
			}
		} catch(Exception ex) {

		}
	}

}
