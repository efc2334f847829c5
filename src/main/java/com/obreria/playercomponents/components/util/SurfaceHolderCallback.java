package com.obreria.playercomponents.components.util;

import android.view.SurfaceHolder;

class SurfaceHolderCallback implements SurfaceHolder.Callback {
	final DocumentGalleryView gallery;

	SurfaceHolderCallback(DocumentGalleryView gallery) {
		this.gallery = gallery;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// start() may have deferred the threads until now.
		gallery.surfaceOk = true;
		if (gallery.startWhenSurfaceOk) {

			// Thread.start throws if a thread was already started. That exception is swallowed
			// here.
			try {
				gallery.changeThread.start();
				gallery.drawThread.start();
			} catch (Exception ex) {
			}
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		gallery.surfaceOk = false;
		// After the surface is destroyed, the threads stay stopped until start() is called again.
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
