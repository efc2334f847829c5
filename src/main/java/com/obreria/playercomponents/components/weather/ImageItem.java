/*
 * One node of a circular, doubly linked ring of gallery entries. Each node holds a city id, a
 * name, a display time, a transition name and a bitmap rendered on demand. decodeBitmap renders
 * the weather layout for the node's data, and notifyDecode restarts the shared background decoder
 * around a node. The two clean methods either free bitmaps away from the current node or tear down
 * the whole ring.
 */
package com.obreria.playercomponents.components.weather;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.ViewGroup;

import com.obreria.models.weather.CurrentModel;

import java.util.List;

/**
 * 这个不是真正的图片，而是设置，具体可以获得一个image
 * do not believe it as a real image item. it's simply a setting for WeatherGalleryView,
 * it can get a bitmap of itself.
 */
class ImageItem {
  final WeatherGalleryView gallery;

  // 缓存的图片资源...
  public Bitmap   bitmap;

  // 前后两个相邻图片...
  public ImageItem  next;
  public ImageItem  previous;

  // 在列表中的序号（从0开始）...
  public int    index;
  public String   id;
  public String   name;

  public int      length;
  public String   animation;
  // 当前显示的内容
  private WeatherComponentsModel  components;

  ImageItem(WeatherGalleryView gallery) {
    this.gallery  = gallery;
    // Default display time in milliseconds, kept when the item's len value is missing or cannot be
    // parsed.
    length = 5 * 1000;
  }

  private void cleanBitmap() {
    if (bitmap != null) {
      try {
        bitmap.recycle();
        bitmap  = null;
      } catch (Exception ex) {}
    }
  }

  /**
   * Fetches the forecast list and the current conditions for id, and re-renders only when there is
   * no bitmap yet or the model differs from the last one rendered, so repeat decodes of unchanged
   * data are cheap. A style of null or "default" picks LayoutDefault, "flat" picks LayoutFlat, and
   * any other value picks LayoutSimple. A fresh bitmap marks the draw thread's frame invalid.
   */
  final synchronized void decodeBitmap() {
    try {
      List data = (List) gallery.element.getDataProvider().getData("weather",id);
      CurrentModel current = (CurrentModel) gallery.element.getDataProvider().getData("current_weather", id);

      WeatherComponentsModel model = new WeatherComponentsModel(this.name, current, data);
      if ((bitmap == null) || (components == null) || !components.equals(model)) {
        components = model;

        ViewGroup.LayoutParams lp = gallery.getLayoutParams();
        LayoutBase layout = null;

        String style = gallery.element.getData().get("style");
        String unit = gallery.element.getData().get("unit");

        if(style == null || style.equals("default")) {
        	layout = new LayoutDefault(gallery.context, model);
        } else if(style.equals("flat")) {
        	layout = new LayoutFlat(gallery.context, model);
        } else {
        	layout = new LayoutSimple(gallery.context, model);
        }
        layout.setUnit(unit);
        bitmap = FragmentHelper.toBitmap(lp.width, lp.height, layout);
        if (gallery.drawThread != null) {
          gallery.drawThread.notifyDecodeOver();
        }
      }
    } catch (Exception e) {
    	e.printStackTrace();
    }
  }


  /**
   * Walks the ring from two steps ahead back to this node, skipping the direct neighbours. In a
   * ring A to E with A current, it visits C, D and E but frees only C and D. With one or two items
   * the walk ends at once.
   */
  final void notifyCleanAllButNeighbours() {
    ImageItem  next = this.next.next;

    while (next != this) {
      if (next == this.next || next == this.previous) {
        next = next.next;
        continue;
      }
      next.cleanBitmap();
      next  = next.next;
    }
  }

  /**
   * 释放整条链条上的data
   */
  public void cleanAndDestroy() {
    Log.d(getClass().getName(),"cleanAndDestroy");
    cleanBitmap();
    ImageItem next  = this.next;
    while (next != this) {
      next.cleanBitmap();
      ImageItem temp = next.next;
      next.next       = null;
      next.previous   = null;
      next            = temp;
    }
    this.previous     = null;
    this.next         = null;
  }

  /**
   * 在后台解码当前图片及其相邻图片
   */
  public void notifyDecode() {
    // 中断上一个decodeTask，它会在各步之间检查中断状态，发出此命令即可...
    if (gallery.task != null) {
      gallery.task.requestStop();
    }

    gallery.task   = new DecodeThread(gallery);
    gallery.task.start();
  }
}
