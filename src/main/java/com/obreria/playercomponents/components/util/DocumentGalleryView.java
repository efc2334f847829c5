package com.obreria.playercomponents.components.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.obreria.models.programdata.ItemData;
import com.obreria.playercomponents.core.Element;
import com.obreria.playercomponents.implement.BaseElementView;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Full-screen pager over image files decoded from each element item's ".convert" directory. It
 * changes pages on a timer and on vertical drags.
 */
public class DocumentGalleryView extends SurfaceView {

	/**
	 * 图片切换的回调接口
	 * 
	 */
	public interface IChangeCallback {

		/**
		 * 图片切换时，用回调函数index返回
		 * 
		 */
		public void change(int index);

	}

	Element element;
	BaseElementView elementView;
	IChangeCallback changeCallback;
	ChangeThread changeThread;

	DrawThread drawThread;

	SurfaceHolder holder;
	boolean surfaceOk = false;
	boolean startWhenSurfaceOk = false;

	private volatile Date lastTouchTime = new Date(0); // 上次触屏时间
	private GestureDetector gesture;
	ImageItem currentImageItem = null;

	DecodeThread task;

	public DocumentGalleryView(Context context) {
		super(context);
		holder = getHolder();
		holder.addCallback(new SurfaceHolderCallback(this));
		gesture = new GestureDetector(context, new GestureListener(this));
	}

	/**
	 * 创建一个循环链表
	 */
	final ImageItem buildImageItemCircle(Element element) {
		// The header is only a sentinel. Its next node is returned, so null means no file matched
		// in any item.
		ImageItem header = new ImageItem(this);
		ImageItem current = header;

		List<ItemData> items = element.getData().getItems();
		for (int i = 0; i < items.size(); i++) {

			ItemData itemData = items.get(i);

			String dir = element.getDataProvider().getFilePrefix()
					+ itemData.get("src") + ".convert";
			// list() returns null if the directory is missing or unreadable. Such an item adds no
			// nodes.
			String[] filenames = new File(dir).list(new FilenameFilter() {

				@Override
				public boolean accept(File dir, String filename) {
					String regex = "[0-9]*.[png|jpg|bmp|gif]+";
					Pattern pattern = Pattern.compile(regex,
							Pattern.CASE_INSENSITIVE);
					Matcher matcher = pattern.matcher(filename);
					return matcher.matches();
				}
			});
			if (filenames != null) {
				// Names sort as strings, so "10.png" comes before "2.png".
				Arrays.sort(filenames);
				for (int j = 0; j < filenames.length; j++) {
					String filename = filenames[j];
					ImageItem imageItem = new ImageItem(this);
					imageItem.index = i;
					imageItem.url = dir + "/" + filename;
					String length = itemData.get("interval");
					if (length != null && !TextUtils.isEmpty(length)) {
						try {
							// The interval is in seconds, so "2.5" becomes 2500 ms. A value that
							// fails to parse keeps the 5000 ms default.
							imageItem.length = (int) (Double
									.parseDouble(length) * 1000);
						} catch (Exception ex) {
						}
					}
					imageItem.animation = itemData.get("animation");
					current.next = imageItem;
					imageItem.previous = current;
					current = imageItem;
				}
			}
			// The ring closes only after the last item. A single image links to itself.
			if (i == items.size() - 1 && current != header) {
				// 构成循环链表
				current.next = header.next;
				header.next.previous = current;
			}
		}
		return header.next;
	}

	/**
	 * 30秒内有触摸事件
	 */
	final boolean inTouching() {
		// True when a touch happened within the last 30000 ms. Epoch 0 means not touching.
		return new Date().getTime() - lastTouchTime.getTime() < 30000;
	}

	/**
	 * 绘制当前图片
	 * 
	 * @param canvas
	 */
	public void doScreenPrt(Canvas canvas) {

		// Requires currentImageItem to be non-null.
		if (currentImageItem.bitmap != null) {

			Bitmap bitmap = currentImageItem.bitmap;
			canvas.drawBitmap(bitmap, 0, 0, new Paint());
		}
	}

	/**
	 * 监听触屏事件
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		lastTouchTime = new Date();
		return gesture.onTouchEvent(event);
	}

	/** 暂停自动切换 */
	public void pause() {
		if (changeThread != null) {
			changeThread.setPaused(true);
		}
	}

	/** 设置回调，当图片切换时调用 */
	public void setChangeCallback(IChangeCallback changeCallback) {
		this.changeCallback = changeCallback;
	}

	public void setElement(Element element) {
		this.element = element;
	}

	public void setElementView(BaseElementView elementView) {
		this.elementView = elementView;
	}

	// 滚动开始
	public void start() {

		// Resetting to epoch 0 lets automatic changes run right after start.
		lastTouchTime = new Date(0); // 上次触屏时间

		if (changeThread != null) {
			changeThread.requestStop();
			changeThread = null;
		}
		if (drawThread != null) {
			drawThread.requestStop();
			drawThread = null;
		}

		// A Thread can be started only once, so every start builds new instances.
		changeThread = new ChangeThread(this);
		drawThread = new DrawThread(this);
		if (surfaceOk) {
			changeThread.start();
			drawThread.start();
		} else {
			// surfaceCreated starts the threads once the surface exists.
			startWhenSurfaceOk = true;
		}
	}

	/**
	 * 停止切换线程和绘制线程
	 */
	public void stop() {
		if (changeThread != null) {
			changeThread.requestStop();
			changeThread = null;
		}

		if (drawThread != null) {
			drawThread.requestStop();
			drawThread = null;
		}
	}

}
