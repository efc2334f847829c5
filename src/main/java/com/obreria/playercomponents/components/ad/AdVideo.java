package com.obreria.playercomponents.components.ad;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.obreria.models.programdata.ElementData;
import com.obreria.playercomponents.components.util.VideoView;
import com.obreria.playercomponents.core.IDataProvider;

/**
 * Wraps a full-size VideoView that plays one ad file at a time. Drawing and snapshots take the
 * frame at the current position from the file itself, scaled to this view's layout params.
 */
class AdVideo extends FrameLayout
  implements IAdPlayer
{
  private VideoView innerView;
  private ElementData data;
  private IDataProvider provider;
  /**
   * The file playing now, read by snapshots from other threads.
   */
  private volatile String fullPath;

  public AdVideo(Context context)
  {
    super(context);
    this.innerView = new VideoView(context);
    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, -1);
    params.setMargins(0, 0, 0, 0);
    this.innerView.setLayoutParams(params);
    addView(this.innerView);
  }

  /**
   * The frame nearest the current position, or null when there is no file or it cannot be read.
   */
  private Bitmap getFrame() {
    String path = this.fullPath;
    if (path == null) {
      return null;
    }
    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
    try {
      retriever.setDataSource(path);
      // The position is in ms and getFrameAtTime takes microseconds.
      return retriever.getFrameAtTime(this.innerView.getCurrentPosition() * 1000L, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
    } finally {
      try {
        retriever.release();
      } catch (Exception e) {}
    }
  }

  /**
   * Drawn at this view's window coordinates, scaled to its layout size; any failure draws nothing.
   */
  public void doDraw(Canvas canvas) {
    try {
      ViewGroup.LayoutParams layout = getLayoutParams();
      Bitmap frame = getFrame();
      int[] point = new int[2];
      this.getLocationInWindow(point);
      Rect dstRect = new Rect(point[0], point[1], point[0] + layout.width, point[1] + layout.height);
      Rect srcRect = new Rect(0, 0, frame.getWidth(), frame.getHeight());
      canvas.drawBitmap(frame, srcRect, dstRect, new Paint());
      frame.recycle();
    }catch(Exception e)
    {}
  }

  public Bitmap getSnapshot()
  {
    Bitmap bitmap = null;
    try {
      ViewGroup.LayoutParams params = this.getLayoutParams();
      Bitmap frame = getFrame();
      bitmap = Bitmap.createBitmap(params.width, params.height, Bitmap.Config.RGB_565);
      Canvas canvas = new Canvas(bitmap);
      canvas.drawBitmap(frame, new Rect(0, 0, frame.getWidth(), frame.getHeight()), new Rect(0, 0, params.width, params.height), new Paint());
      frame.recycle();
    }
    catch (Exception e) {
      // Any failure returns null instead of a bitmap.
      bitmap = null;
    }
    return bitmap;
  }

  /**
   * Plays prefix + src from its start, also when the same file is playing already. setData must
   * run before play. With an empty item list nothing plays.
   */
  public void play(String src) {
    if (this.data.getItems().size() == 0) {
      return;
    }
    this.fullPath = this.provider.getFilePrefix() + src;
    this.innerView.setVideoPath(this.fullPath);
    this.innerView.start();
  }

  /**
   * Runs on the schedule thread, so it only keeps the data.
   */
  public void setData(ElementData data, IDataProvider provider) {
    this.data = data;
    this.provider = provider;
  }

  /**
   * Volumes on 0..100, as in the ad list; out-of-range values are clamped.
   */
  public void setVolume(int left, int right) {
    this.innerView.setVolume(toVolume(left), toVolume(right));
  }

  private static float toVolume(int volume) {
    if (volume < 0) volume = 0;
    if (volume > 100) volume = 100;
    return volume / 100f;
  }

  /**
   * The inner view takes this view's current size, so setLayoutParams must run first.
   */
  public void startEx() {
    ViewGroup.LayoutParams layoutParams = getLayoutParams();
    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(layoutParams.width, layoutParams.height);
    params.setMargins(0, 0, 0, 0);
    this.innerView.setLayoutParams(params);
  }

  public void stopEx() {
    this.innerView.stopPlayback();
  }
}
