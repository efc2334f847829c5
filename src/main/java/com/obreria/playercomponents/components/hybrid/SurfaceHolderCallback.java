/*
 * Keeps the view's surfaceOk flag in step with the surface's lifetime, so the draw thread renders
 * only while a surface exists, and asks for a redraw whenever a new surface appears.
 */
package com.obreria.playercomponents.components.hybrid;

import android.view.SurfaceHolder;

class SurfaceHolderCallback implements SurfaceHolder.Callback {
    final ImageQueueView view;

    SurfaceHolderCallback(ImageQueueView view) {
        this.view = view;
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    public void surfaceCreated(SurfaceHolder holder) {
        this.view.surfaceOk = true;
        if (this.view.drawThread != null) {
            this.view.drawThread.invalidate();
        }
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
        this.view.surfaceOk = false;
    }
}
