/*
 * Owns all drawing on the gallery surface. On start it builds the item ring and starts decoding,
 * then loops about every 20 ms: it redraws when invalidated, plays one frame of any transition
 * animation and applies one step of a queued glide. Touch scrolling calls increaseOffset directly,
 * while next, previous and current queue a 12-step glide toward minus width, plus width or zero.
 * Crossing a full width switches currentImageItem and starts a decode, whose completion sets
 * invalidated again. Drawing holds the holder's monitor, and the offset list is guarded by this
 * object's monitor.
 */
package com.obreria.playercomponents.components.weather;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.view.ViewGroup;

import com.obreria.playercomponents.components.util.Animations;

import java.util.ArrayList;
import java.util.List;

/**
 * 画图专用线程。
 */
class DrawThread     extends Thread {

  final WeatherGalleryView  gallery;
  // 停止请求
  private volatile boolean   stopRequested    = false;

  // 当前正在播放的切换动画
  private Animations.IAnimation animation         = null;

  // 当前图片的水平偏移。
  // 正数表示显示图片被右拉了，就需要显示前一张图片
  // 负数表示显示图片被左拉了，就需要显示后一张图片
  private int               offset      = 0;
  // 是否需要重画
  private volatile boolean  invalidated = true;
  // 滑动到目标位置时，用分段的offset序列模拟惯性，每帧取一个。
  private List<Integer>     offsetList  = new ArrayList<Integer>();

  public DrawThread(WeatherGalleryView gallery) {
    super("WeatherGalleryView.DrawThread");
    this.gallery = gallery;
  }

  /**
   * Draws the current bitmap shifted by offset and, when shifted, the neighbour sliding in on the
   * uncovered side. With width 480 and offset -100, the current bitmap covers x -100..380 and the
   * next one fills 380..860. The source rectangle is the full layout size because decodeBitmap
   * renders bitmaps at that size.
   */
  private void doDraw(Object canvasObject) {
    // lockCanvas can return null, for example when the surface is not ready, and then nothing is
    // drawn.
    if (canvasObject == null) {
      return;
    }
    Canvas canvas = (Canvas)canvasObject;
    int offset = this.offset;

    Paint p = new Paint();
    p.setFlags(Paint.ANTI_ALIAS_FLAG);
    ViewGroup.LayoutParams lp = gallery.getLayoutParams();

    // The surface is transparent, so the previous frame is cleared to fully transparent pixels
    // first.
    canvas.drawColor(0x00000000, PorterDuff.Mode.CLEAR);
    // 当前图片
    if (gallery.currentImageItem.bitmap != null) {
      canvas.drawBitmap(gallery.currentImageItem.bitmap,
        new Rect(0, 0, lp.width, lp.height),
        new Rect(offset, 0, offset + lp.width, lp.height),
        p);
    }
    // 向右拖动，需要显示前一张图
    if (offset > 0) {
      if (gallery.currentImageItem.previous.bitmap != null) {
        canvas.drawBitmap(gallery.currentImageItem.previous.bitmap,
          new Rect(0, 0, lp.width, lp.height),
          new Rect(offset - lp.width, 0, offset, lp.height),
          p);
      }
    }
    // 向左拖动，需要显示后一张图
    if (offset < 0) {
      if (gallery.currentImageItem.next.bitmap != null) {
        canvas.drawBitmap(gallery.currentImageItem.next.bitmap,
          new Rect(0, 0, lp.width, lp.height),
          new Rect(lp.width + offset, 0, offset + lp.width * 2, lp.height),
          p);
      }
    }
  }

  /**
   * Replaces any pending glide with 12 evenly spaced targets from the current offset to the goal,
   * used one per loop pass, so a glide takes about 12 × 20 ms. From 0 to -480 the list is -40,
   * -80, ..., -440 and then exactly -480, so the last step lands on the goal despite integer
   * truncation.
   */
  private void increaseOffsetTo(int offset) {
    double unit = (offset - this.offset) / 12.0;
    int temp = this.offset;
    this.offsetList.clear();
    for (int i = 1; i < 12; i++) {
      this.offsetList.add((int)(temp + (i * unit)));
    }
    this.offsetList.add(offset);
  }

  public synchronized void current() {
    increaseOffsetTo(0);
  }

  public void increaseOffset(double off) {
    if (0 != off) {
      offset += off;

      boolean switched = false;
      int width = gallery.getLayoutParams().width;
      if (offset <= - width) {
        // show next image
        gallery.currentImageItem = gallery.currentImageItem.next;
        switched = true;
      }
      if (offset >= width) {
        // show previous image
        gallery.currentImageItem = gallery.currentImageItem.previous;
        switched = true;
      }
      // offset保持在(-width, width)之内
      offset = offset % width;
      if (switched) {
        // 换了当前图片。需要notify一下，做预处理
        gallery.currentImageItem.notifyDecode();
      }

      // 因为这个invalidated是做为一个status来影响下面的线程跑的结果，
      // 所以，把他放在最后设置，尽量让所有标志都已经被修改好。
      // refresh在下次run的时候，就开开心心的跑着吧...
      invalidated = true;
    }
  }

  public synchronized void next() {
	  increaseOffsetTo(-gallery.getLayoutParams().width);
  }

  public void notifyDecodeOver() {
    this.invalidated = true;
  }

  /**
   * Snaps after a release that the gesture detector did not claim: more than half a width to the
   * right goes to previous, more than half to the left goes to next, and anything less glides
   * back. With width 480, offset 300 glides to 480, which increaseOffset turns into a switch to
   * previous with offset 0.
   */
  public void onUp() {
    if (offset > gallery.getLayoutParams().width / 2) {
      previous();
    } else if (offset < -gallery.getLayoutParams().width / 2) {
      // 拖过一半，切到下一张
      next();
    } else {
      current();
    }
  }

  public synchronized void previous() {
	  increaseOffsetTo(gallery.getLayoutParams().width);
  }

  public synchronized void requestStop() {
    stopRequested = true;
    // 中禁掉当前Thread，如果线程正在睡眠，会抛异常。
    // 不过有try，就不会有问题...
    interrupt();
  }

  @Override
  public void run() {
    // 自己做一个工作，就是刷新当前的屏幕：
    // 1. 如果滑动一点，就修改Offset，刷新一次像素
    // 2. 如果有动画，就运行下一帧，刷新一次像素
    // 3. 启动时先建立图片环并开始解码

    ImageItem ring = null;
    try {
      ring = gallery.buildImageItemCircle(gallery.element);
      gallery.currentImageItem = ring;
      if (gallery.currentImageItem == null) {
        return;
      } else {
        gallery.currentImageItem.notifyDecode();
      }
    } catch (Exception ex) {
    }

    boolean sleep = false;
    while (true) {
      if (sleep) {
        sleep = false;
      }
      if (stopRequested) {
        // This thread's ring is released here, so a later start builds a fresh one; a ring built
        // by a newer thread stays in place.
        ring.cleanAndDestroy();
        if (gallery.currentImageItem != null && gallery.currentImageItem.next == null) {
          gallery.currentImageItem = null;
        }
        break;
      }
      if (gallery.inTouching()) {
        // 如果被touch了，就可以停止动画了。
        setAnimation(null);
      }

      // 刷新screen attempt
      if (invalidated) {
        // 设置好invalidated状态
        invalidated = false;
        Object cv = null;
        try {
          // 按当前offset重画
          synchronized (gallery.holder) {
            cv = gallery.holder.lockCanvas();
            doDraw(cv);
          }
        } catch (Exception ex) {
          ex.printStackTrace();
        } finally {
          if(cv != null) {
            gallery.holder.unlockCanvasAndPost((Canvas)cv);
          }
        }
      }

      // 使动画每桢发生刷新
      if (animation != null) {
        Object cv = null;
        try {
          synchronized (gallery.holder) {
            cv = gallery.holder.lockCanvas();
            animation.draw((Canvas)cv);
          }
        } catch (Exception ex) {
          ex.printStackTrace();
        } finally {
          if (cv != null) {
            gallery.holder.unlockCanvasAndPost((Canvas)cv);
          }
        }
        try {
          // next() returning false marks the last frame, so the ring advances one item and
          // decoding re-centres on it. An animation cleared by a touch never gets here, so the
          // current item stays.
          if (!animation.next()) {
            setAnimation(null);
            gallery.currentImageItem = gallery.currentImageItem.next;
            gallery.currentImageItem.notifyDecode();
          }
        } catch (Exception ex) {
        }
      }

      // 滑动的情况，马上刷新一次。并不需要及时，反正也是和动画模拟的
      try {
        // Uses the same monitor as next, previous and current, so a new glide cannot replace the
        // list between reading its head and removing it.
        synchronized (this) {
          if (offsetList.size() > 0) {
            int i = offsetList.get(0).intValue();
            offsetList.remove(0);
            // 值与offset不一样，就刷新一次
            int diff = i - this.offset;
            if (diff != 0) {
              // List entries are absolute offsets, so passing the difference makes offset equal
              // the target even if a scroll moved it in the meantime.
              increaseOffset(diff);
              // 刷新...
              invalidated = true;
            }
          }
        }
      } catch (Exception ex) {
      }

      try {
        // Gives roughly 50 passes per second, and an interrupt from requestStop cuts the wait
        // short so the stop flag is seen on the next pass.
        sleep(2 * 10);
      } catch (InterruptedException ex) {
        sleep = true;
      }
    }
  }

  public synchronized void setAnimation(Animations.IAnimation a) {
    this.animation = a;
  }


}
