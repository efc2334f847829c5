/*
 * A transparent SurfaceView that shows a ring of weather cards, one per configured city, and
 * cycles through them on a timer or by touch. start() replaces the drawing and timer threads and
 * launches them at once, or later when the surface appears. DrawThread builds the ring from the
 * element's items, and the threads share the current item, the holder and the latest touch time
 * kept here. Touches go to a GestureDetector, and a release it does not claim snaps the slide
 * through DrawThread.onUp.
 */
package com.obreria.playercomponents.components.weather;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.obreria.models.programdata.ItemData;
import com.obreria.playercomponents.core.Element;

import java.util.Date;
import java.util.List;

class WeatherGalleryView extends SurfaceView {

  Element   element;
  Context   context;

  SurfaceHolder holder;
  DrawThread  drawThread;
  ChangeThread changeThread;
  /**
   * The latest background decoder; notifyDecode stops it before starting a replacement.
   */
  DecodeThread  task;
  boolean     surfaceOk           = false;
  // 当surface还没有好的时候，launch的thread。
  // 只等surface ok了，就开始launch这些thread。这个行为由这个变量决定
  boolean     startWhenSurfaceOk  = false;
  // 最近的触摸时刻
  private volatile Date      lastTouchTime       = new Date(0);
  // 之所以是circle，是因为weather页面的图片要连起来显示，到最后一张图的时候，
  // 再切换图片的时候就切到第一张图上了
  ImageItem     currentImageItem    = null;

  public WeatherGalleryView(Context context) {
    super(context);
    this.context = context;

    holder = getHolder();
    // 必须增加callback，以便知道situation
    holder.addCallback(new SurfaceHolderCallback(this));

    // 是否背景透明
    setZOrderOnTop(true);
    holder.setFormat(PixelFormat.TRANSPARENT);
    // 警惕gestureListener的一些事件，比如onDown什么的。
    // 这些事件，如果handleed是false的话，那么touchEvent就也是false，
    // 如果有其他组件监听touchEvent，那么它就不能获得事件了
    gesture = new GestureDetector(context, new GestureListener(this));
  }

  // 显示的图片是circle，是因为要滑动到第一张图，再滑就到最后一张了。
  // 参数根据data来组织
  final ImageItem buildImageItemCircle(Element element) {
    // A sentinel head that is never part of the ring, since the method returns first.next. Three
    // items give A, B, C linked A→B→C→A in both directions, and no items give null, which ends
    // DrawThread's run.
    ImageItem first = new ImageItem(this);
    ImageItem last = first;
    List<ItemData> data = element.getData().getItems();
    for (int i = 0; i < data.size(); i++) {
      ItemData item = data.get(i);
      ImageItem current = new ImageItem(this);

      current.index     = i;
      current.id        = item.get("cityId");
      current.name      = item.get("name");
      current.animation = item.get("animation");

      last.next       = current;
      current.previous  = last;

      if (i == data.size() - 1) {
        // make circle
        current.next              = first.next;
        first.next.previous = current;
      }

      String len = item.get("len");
      if (len == null) {
        len = "5";
      }
      // get len;
      if (len != null && (!TextUtils.isEmpty(len))) {
        try {
          // len is in seconds and may be fractional, so "2.5" gives 2500 ms; an unparsable value
          // leaves the 5000 ms default.
          double l = Double.parseDouble(len);
          current.length = (int) (l * 1000);
        } catch (Exception e) {
        }
      }
      last = current;
    }
    return first.next;
  }

  /**
   * 30秒以内被摸过！认为正在摸着！
   */
  final boolean inTouching() {
    return ((new Date()).getTime() - lastTouchTime.getTime() < 30000);
  }

  public void doScreenPrt(Canvas canvas) {
    if (currentImageItem.bitmap != null) {
      canvas.drawBitmap(currentImageItem.bitmap, 0, 0, new Paint());
    }
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // 最近有人摸过！设定时间为现在
    lastTouchTime = new Date();

    /**
     * 判断拖动是否结束（手指抬起）。
     */
    boolean isEnd = (event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP;

    /**
     * 这里的gesture，是一个gestureDetector的，用来处理fling的固定动作
     */
    boolean processed = gesture.onTouchEvent(event);

    if (isEnd) {
      // 如果手指在屏幕上结束。那么，就需要根据offset的位置来决定，下一张图片显示哪个。
      if (!processed && drawThread != null) {
          // 如果使用了gestureDetector，就不要做这个事情了。
          drawThread.onUp();
      }
    }
    // The detector's result is returned because onDown returns true, which claims the down event
    // so the rest of the gesture keeps arriving here.
    return processed;
  }

  public void pause() {
    if (changeThread != null) {
      changeThread.setPaused(true);
    }
  }

  public void setElement(Element el) {
    element = el;
  }

  public void setWeatherNew(String id) {
    // Only the item on screen is re-decoded; the others pick up new data when decoding next
    // reaches them.
    if ((currentImageItem != null) && currentImageItem.id.equals(id)) {
      currentImageItem.notifyDecode();
    }
  }

  public void start() {
    // Epoch time makes inTouching false, so automatic switching resumes at once.
    lastTouchTime  = new Date(0);

    if (changeThread != null) {
      changeThread.requestStop();
      changeThread = null;
    }
    if (drawThread != null) {
      drawThread.requestStop();
      drawThread = null;
    }

    changeThread = new ChangeThread(this);
    drawThread      = new DrawThread(this);

    if (surfaceOk) {
      changeThread.start();
      drawThread.start();
    } else {
      // SurfaceHolderCallback.surfaceCreated starts the two threads created above once the surface
      // exists.
      startWhenSurfaceOk = true;
    }
  }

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

  private GestureDetector gesture;

}
