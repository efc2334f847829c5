/*
 * Runs once per second to advance the gallery automatically. When the current item's display time
 * has passed and nobody has touched the view in the last 30 seconds, it gives DrawThread a
 * transition animation from the current bitmap to the next one. It never moves currentImageItem
 * itself; DrawThread does that when the animation ends. While paused it keeps resetting the timer,
 * so the full interval starts again on resume, and requestStop sets a flag and then interrupts the
 * sleep so the loop exits at its next check.
 */
package com.obreria.playercomponents.components.weather;

import android.view.ViewGroup;

import com.obreria.playercomponents.components.util.Animations;

import java.util.Date;

/**
 * 按每张图片的显示时长自动切换图片，每秒检查一次。
 */
class ChangeThread extends Thread {
  /**
   * Set from another thread by requestStop and read by the loop on each pass, which is why it is
   * volatile.
   */
  private volatile boolean      stopRequested   = false;
  // 状态，暂停或者停止
  private volatile boolean      paused    = false;
  // 上次切换的时间
  private volatile Date         lastChangeTime  = new Date();

  final WeatherGalleryView gallery;

  public ChangeThread(WeatherGalleryView weatherGalleryView) {
    super("WeatherGalleryView.ChangeThread");
    this.gallery = weatherGalleryView;
    this.lastChangeTime = new Date();
  }

  public synchronized void requestStop() {
    stopRequested = true;
    // interrupt 其实这个interrupt并不是说该线程真的停下来了，而是说可以中途打断这个线程休眠。
    // 而休眠之后，线程就不再继续了。
    interrupt();
  }

  @Override
  public void run() {
    while (!stopRequested) {
      try {
        if (gallery.currentImageItem != null) {
          if (paused) {
            // 暂停中，不切换
            // 不断更新时间，恢复后重新计时
            lastChangeTime = new Date();
          } else if (!gallery.inTouching()) {
            // 没有触摸，才按时长切换
            Date now            = new Date();
            int interval  = gallery.currentImageItem.length;
            // length is in milliseconds, and with the default 5000 and one check per second the
            // switch fires 5 to about 6 seconds after lastChangeTime. lastChangeTime is not
            // refreshed while the view is being touched, so an overdue switch fires at the first
            // check after the 30-second touch window ends.
            if (now.getTime() - lastChangeTime.getTime() < interval) {
              // 未到约切换时间,继续休眠idle
            } else {
              // 显示weather内容时，进行了一次切换，等一下需要显示动画切换...
              // 更新时间
              lastChangeTime = new Date();

              ViewGroup.LayoutParams p = gallery.getLayoutParams();

              // 使用动画，进行一次切换...
              // 动画由其他Thread负责绘制，同时也由其他Thread去控制他的结束
              // 在这个线程里面，只是给予一个动画就好了。
              gallery.drawThread.setAnimation(
                  Animations.getAnimation(gallery.currentImageItem.animation,
                            p.width, p.height,
                            gallery.currentImageItem.bitmap,
                            gallery.currentImageItem.next.bitmap, 20));
            }
          }
        }
        // An interrupt from requestStop arrives here as InterruptedException, which is swallowed;
        // the while condition then ends the loop.
        Thread.sleep(1000);
      } catch (InterruptedException ex) {
      } catch (Exception ex) {
        // 这个可能是runtime error，如果看到，请重视
        // do nothing...
      }
    }
  }

  public synchronized void setPaused(boolean b) {
    paused = b;
  }

}
