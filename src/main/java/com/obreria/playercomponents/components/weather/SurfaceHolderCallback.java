/*
 * Ties the gallery's threads to the surface's lifetime. Creation marks the surface usable and
 * starts any threads that start() left pending. Destruction stops and drops both threads and
 * clears the pending flag, so a new surface shows nothing until start() is called again.
 */
package com.obreria.playercomponents.components.weather;

import android.view.SurfaceHolder;

class SurfaceHolderCallback     implements SurfaceHolder.Callback {

  final WeatherGalleryView gallery;
  SurfaceHolderCallback(WeatherGalleryView gallery) {
    this.gallery = gallery;
  }

  @Override
  public void surfaceChanged(SurfaceHolder holder, int format, int width,
      int height) {
    // 变大，变小，尺寸变化。
    // 这个app没地方动画~
  }

  @Override
  public void surfaceCreated(SurfaceHolder holder) {
    gallery.surfaceOk = true;
    if (gallery.startWhenSurfaceOk) {
      // 建立surface之前，已经接收到绘图启动事件了。
      // 现在再启动一下！
      try {
        // Starting a thread twice throws IllegalThreadStateException, which the catch absorbs.
        gallery.changeThread.start();
        gallery.drawThread.start();
      } catch (Exception ex) {
        // 线程已经启动了。
      }
    }
  }

  @Override
  public void surfaceDestroyed(SurfaceHolder holder) {
    gallery.surfaceOk = false;
    gallery.startWhenSurfaceOk = false;
    if (gallery.changeThread != null) {
      try {
        gallery.changeThread.requestStop();
        gallery.changeThread = null;
      } catch (Exception ex) {
      }
    }
    if (gallery.drawThread != null) {
      try {
        gallery.drawThread.requestStop();
        gallery.drawThread = null;
      } catch (Exception ex) {
      }
    }
  }

}
