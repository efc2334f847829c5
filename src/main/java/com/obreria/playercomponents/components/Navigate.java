/*
 * Shows a NavigateGalleryView that fills this view and logs each change of the shown item, and
 * turns single taps into "home" or "back" navigation between associated elements. setElement hands
 * the element to the gallery, and play starts the gallery with this view as its change callback.
 * Taps go from onTouchEvent to a GestureDetector. Its NavigateGestureListener reads the element's
 * "action" and posts it to NavigateHandler. Snapshots have the gallery draw itself into a bitmap
 * through doScreenPrt.
 */
package com.obreria.playercomponents.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.os.Handler;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.obreria.models.programdata.ActionData;
import com.obreria.models.programdata.ItemData;
import com.obreria.playercomponents.annotation.ElementTypeAttribute;
import com.obreria.playercomponents.components.util.NavigateGalleryView;
import com.obreria.playercomponents.components.util.NavigateGalleryView.IChangeCallback;
import com.obreria.playercomponents.core.Element;
import com.obreria.playercomponents.core.ViewState;
import com.obreria.playercomponents.implement.BaseElementView;

/**
 * <p/>
 * Description :Navigate组件
 */
@ElementTypeAttribute(id = "m", type = "navigate")
public class Navigate extends BaseElementView implements IChangeCallback {

    /**
     * Created in the constructor and kept hidden until play.
     */
    NavigateGalleryView gallery;
    /**
     * Receives the "action" string from single taps; see NavigateHandler.
     */
    Handler handler = new NavigateHandler(this);

    private GestureDetector gesture;

    /**
     * 构造器
     *
     * @param context Context对象
     */
    public Navigate(Context context) {
        super(context);

        gallery = new NavigateGalleryView(context);
        FrameLayout.LayoutParams mlp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        mlp.setMargins(0, 0, 0, 0);
        gallery.setLayoutParams(mlp);
        this.addView(gallery);
        gallery.setVisibility(GONE);
        gallery.setElementView(this);

        gesture = new GestureDetector(context, new NavigateGestureListener(this));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean topMost() {
        // Unlike LocalWeb, this view reports topMost as true.
        return true;
    }

    @Override
    public void change(int index) {
        try {
            ItemData data = element.getData().getItems().get(index);
            String src = data.get("src");
            int millis = 5000;
            String length = data.get("len");
            if (length != null && !TextUtils.isEmpty(length)) {
                try {
                    millis = (int) (1000.0 * Double.parseDouble(length));
                } catch (Exception e) {
                }
            }
            super.sendLog("navigate", element.getData().get("id"), src, millis);
        } catch (Exception e) {
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void prepare() {

        state = ViewState.PREPARING;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void play() {

        this.setVisibility(VISIBLE);

        // The gallery is sized to the layout and started only when not already playing, so it is
        // started again after a pause, while repeated play calls leave it running.
        if (ViewState.PLAYING != state && ViewState.WORKING != state) {

            ViewGroup.LayoutParams lp = getLayoutParams();

            FrameLayout.LayoutParams mlp = new FrameLayout.LayoutParams(lp.width, lp.height);
            mlp.setMargins(0, 0, 0, 0);

            gallery.setLayoutParams(mlp);
            gallery.setChangeCallback(this);
            gallery.setVisibility(VISIBLE);
            gallery.start();
        }

        // Navigate records PLAYING where LocalWeb records WORKING.
        state = ViewState.PLAYING;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void pause() {
        gallery.pause();
        state = ViewState.PAUSED;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void stop() {

        this.setVisibility(GONE);
        gallery.stop();
        gallery.setVisibility(GONE);

        state = ViewState.STOPPED;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void changeVolume(float vol) {

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void resumeVolume() {

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void release() {

        try {
            // Errors from reaching or releasing the gallery's surface are ignored so that the
            // child views are still removed.
            gallery.getHolder().getSurface().release();
        } catch (Exception e) {
        }

        this.removeAllViews();

        state = ViewState.INITIAL;
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public void setElement(Element element) {
        // The gallery gets the same element after the base class has stored it.
        super.setElement(element);

        gallery.setElement(element);
    }

    /**
     * 轮播图
     * {@inheritDoc}
     */
    @Override
    public Bitmap getSnapshot() {

        Bitmap snapshot = null;

        if (state == ViewState.STOPPED || state == ViewState.INITIAL) {
            return null;
        }

        try {
            ViewGroup.LayoutParams p = getLayoutParams();
            snapshot = Bitmap.createBitmap(p.width, p.height, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(snapshot);
            // Clears the bitmap to fully transparent before the gallery draws into it.
            c.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

            gallery.doScreenPrt(c);
        } catch (Exception e) {
        }
        return snapshot;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void drawSnapshot(Canvas cvs) {
        try {
            if (state == ViewState.STOPPED || state == ViewState.INITIAL) {
                return;
            }

            ViewGroup.LayoutParams p = getLayoutParams();
            Bitmap snapshot = Bitmap.createBitmap(p.width, p.height, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(snapshot);

            gallery.doScreenPrt(c);

            int[] location = new int[2];
            getLocationInWindow(location);

            Rect src = new Rect(0, 0, p.width, p.height);
            Rect dst = new Rect(location[0], location[1], location[0] + p.width, location[1] + p.height);

            Paint paint = new Paint();
            cvs.drawBitmap(snapshot, src, dst, paint);
            snapshot.recycle();
        } catch (Exception e) {
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean doAction(ActionData action) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector's result is returned, so the true from onDown in NavigateGestureListener
        // keeps the rest of the gesture, including the tap, coming here.
        return gesture.onTouchEvent(event);
    }
}
