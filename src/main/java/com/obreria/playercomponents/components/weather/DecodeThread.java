/*
 * Decodes the current item's bitmap, then the next one, then the previous one, at minimum
 * priority, and afterwards frees every other bitmap in the ring. Checking Thread.interrupted
 * between steps lets a newer DecodeThread cancel this one without waiting, although a decode
 * already under way still finishes.
 */
package com.obreria.playercomponents.components.weather;

/**
 *  当要显示的图片换了,就需要重新获取图片。单独发起一个重取线程。
 *  同时也提前解码前后相邻的图片，并释放其余图片。
 */
class DecodeThread extends Thread {
  final WeatherGalleryView gallery;

  public DecodeThread(WeatherGalleryView gallery) {
    super("WeatherGalleryView.DecodeThread");
    this.gallery = gallery;
  }

  public void requestStop() {
    // 中禁掉当前Thread，如果线程正在睡眠，会抛异常。
    interrupt();
  }

  @Override
  public void run() {
    Thread.currentThread().setPriority(MIN_PRIORITY);

    try {
      gallery.currentImageItem.decodeBitmap();
      if (Thread.interrupted()) {
        // 如果线程已经被中止就不要再走后面了...
        return;
      }
      gallery.currentImageItem.next.decodeBitmap();
      if (Thread.interrupted()) {
        return;
      }
      gallery.currentImageItem.previous.decodeBitmap();
      if (Thread.interrupted()) {
        return;
      }

      gallery.currentImageItem.notifyCleanAllButNeighbours();
    } catch (Exception ex) {
    }

  }

}
