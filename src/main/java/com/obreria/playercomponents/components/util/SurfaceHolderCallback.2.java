package com.obreria.playercomponents.components.util;

import android.view.SurfaceHolder;

class SurfaceHolderCallback implements SurfaceHolder.Callback {

    final LauncherGalleryView gallery;

    SurfaceHolderCallback(LauncherGalleryView gallery) {
        this.gallery = gallery;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        gallery.surfaceOk = true;
        if (gallery.startWhenSurfaceOk)
            try {
                gallery.changeThread.start();
                gallery.drawThread.start();
            } catch (Exception ex) {
            }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Clearing startWhenSurfaceOk means a later surfaceCreated starts nothing until start() is
        // called again.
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
