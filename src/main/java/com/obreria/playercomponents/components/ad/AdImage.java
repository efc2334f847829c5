/*
 * Wraps an ImageQueueView that fills this frame and relays playback, start and stop to it. It also
 * renders that view into bitmaps for snapshots.
 */
package com.obreria.playercomponents.components.ad;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.obreria.models.programdata.ElementData;
import com.obreria.playercomponents.core.IDataProvider;

class AdImage extends FrameLayout
  implements IAdPlayer
{
  private ImageQueueView innerView;
  private ElementData data;

  public AdImage(Context context)
  {
    super(context);
    this.innerView = new ImageQueueView(context);
    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, -1);
    params.setMargins(0, 0, 0, 0);
    this.innerView.setLayoutParams(params);
    addView(this.innerView);
  }

  /**
   * Renders the inner view into an RGB_565 bitmap of the layout size, then copies it onto the
   * canvas at this view's window position. A non-positive layout size, such as MATCH_PARENT, makes
   * createBitmap throw, and nothing is drawn.
   */
  public void doDraw(Canvas canvas) {
    try {
      ViewGroup.LayoutParams layout = getLayoutParams();
		
      Bitmap bitmap = Bitmap.createBitmap(layout.width, layout.height, Bitmap.Config.RGB_565);
      Canvas canvasp = new Canvas(bitmap);
      this.innerView.doScreenPrt(canvasp);
      int[] point = new int[2];
      this.getLocationInWindow(point);
      Rect dstRect = new Rect(point[0], point[1], point[0] + layout.width, point[1] + layout.height);
      Rect srcRect = new Rect(0, 0, layout.width, layout.height);
      Paint paint = new Paint();
      canvas.drawBitmap(bitmap, srcRect, dstRect, paint);

      bitmap.recycle();
    }catch(Exception e)
    {}
  }

  /**
   * Same rendering as doDraw without any offset; null when creation fails.
   */
  public Bitmap getSnapshot()
  {
    Bitmap bitmap = null;
    try {
      ViewGroup.LayoutParams params = this.getLayoutParams();
      bitmap = Bitmap.createBitmap(params.width, params.height, Bitmap.Config.RGB_565);
      Canvas canvas = new Canvas(bitmap);
      this.innerView.doScreenPrt(canvas);
    }
    catch (Exception e) {
      bitmap = null;
    }
    return bitmap;
  }

  public void play(String src) {
    // An empty item list means there is nothing to show, so the request is dropped.
    if (this.data.getItems().size() == 0) {
      return;
    }
    this.innerView.play(src);
  }

  public void setData(ElementData data, IDataProvider provider) {
    this.data = data;
    this.innerView.set(data, provider);
  }

  public void startEx() {
    // Requires layout params set beforehand, as AdArea.play does, otherwise getLayoutParams
    // returns null.
    ViewGroup.LayoutParams layoutParams = getLayoutParams();
    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(layoutParams.width, layoutParams.height);
    params.setMargins(0, 0, 0, 0);
    this.innerView.setLayoutParams(params);
    this.innerView.start();
  }

  public void stopEx() {
    this.innerView.stop();
  }
}
