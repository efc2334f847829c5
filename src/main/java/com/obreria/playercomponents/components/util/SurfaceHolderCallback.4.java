package com.obreria.playercomponents.components.util;

import android.view.SurfaceHolder;

class SurfaceHolderCallback implements SurfaceHolder.Callback {
	final PictureGalleryView gallery;
	
	SurfaceHolderCallback(PictureGalleryView gallery){
		this.gallery = gallery;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Threads created by start() wait for this. A thread started twice throws
		// IllegalThreadStateException, which is ignored here.
		gallery.surfaceOk = true;
		if(gallery.startWhenSurfaceOk){
			try{
				gallery.changeThread.start();
				gallery.drawThread.start();
			}catch(Exception e){}
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Clears the pending start, so after the surface returns, start() must be called again.
		gallery.surfaceOk = false;
		gallery.startWhenSurfaceOk = false;
		if (gallery.changeThread != null) {
			try{
				gallery.changeThread.requestStop();
				gallery.changeThread = null;
			}catch(Exception e){}
		}
		if (gallery.drawThread != null) {
			try{
				gallery.drawThread.requestStop();
				gallery.drawThread = null;
			}catch(Exception e){}
		}
	}

}
