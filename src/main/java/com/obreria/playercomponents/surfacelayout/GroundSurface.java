/*
 * Element view that shows a background image through an inner SurfaceView filling the frame. play
 * makes the frame visible, sizes the inner view to the frame's own layout size and starts it. stop
 * hides the frame and stops the inner view, and release frees the inner surface and removes the
 * inner view. setElement passes the element on, which the inner view needs before play.
 */
package com.obreria.playercomponents.surfacelayout;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.obreria.models.programdata.ActionData;
import com.obreria.playercomponents.core.Element;
import com.obreria.playercomponents.implement.BaseElementView;

public class GroundSurface extends BaseElementView {

    private GroundSurfaceViewInner innerView;

    public GroundSurface(Context context) {
        super(context);
        innerView = new GroundSurfaceViewInner(context);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        params.setMargins(0, 0, 0, 0);
        addView(innerView, params);
    }

    @Override
    public Bitmap getSnapshot() {
        // Any exception while drawing the snapshot gives null instead of propagating.
        Bitmap bmp = null;
        try {
            bmp = innerView.getSnapshot();
        } catch (Exception e) {
        }
        return bmp;
    }

    @Override
    public void drawSnapshot(Canvas c) {

    }

    @Override
    public void changeVolume(float vol) {

    }

    @Override
    public boolean doAction(ActionData action) {
        return false;
    }

    @Override
    public void pause() {

    }

    @Override
    public void play() {
        this.setVisibility(VISIBLE);
        ViewGroup.LayoutParams selfParams = this.getLayoutParams();
        // The inner view draws at the sizes in its layout params, so it gets explicit values
        // copied from this view's params; this view must already have layout params.
        LayoutParams params = new LayoutParams(selfParams.width, selfParams.height);
        params.setMargins(0, 0, 0, 0);
        innerView.setLayoutParams(params);
        innerView.play();
    }

    @Override
    public void release() {
        try {
            // A failure to release the surface is ignored, so the inner view is still removed.
            innerView.getHolder().getSurface().release();
        } catch (Exception e) {
        }
        this.removeAllViews();
    }

    @Override
    public void resumeVolume() {

    }

    @Override
    public void setElement(Element element) {
        super.setElement(element);
        this.innerView.setElement(element);
    }

    @Override
    public void stop() {
        this.setVisibility(GONE);
        this.innerView.stop();
    }

    @Override
    public boolean topMost() {
        return false;
    }

}
