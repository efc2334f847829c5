package com.obreria.playercomponents.components.util;

import android.view.SurfaceHolder;

class SurfaceHolderCallback implements SurfaceHolder.Callback {

	final NavigateGalleryView gallery;

	SurfaceHolderCallback(NavigateGalleryView gallery) {
		this.gallery=gallery;
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	/**
	 * Starts threads deferred by start(). Errors, such as starting a thread twice or null threads
	 * after stop(), are swallowed.
	 */
	public void surfaceCreated(SurfaceHolder holder) {
		this.gallery.surfaceOk=true;
		if(this.gallery.startWhenSurfaceOk){
			try{
				this.gallery.changeThread.start();
				this.gallery.drawThread.start();
			}catch(Exception e){
				
			}
		}
	}

	/**
	 * Clearing startWhenSurfaceOk means start() must be called again after the surface is
	 * recreated.
	 */
	public void surfaceDestroyed(SurfaceHolder holder) {
		this.gallery.surfaceOk=false;
		this.gallery.startWhenSurfaceOk=false;
		if (this.gallery.changeThread != null) {
			try{
				this.gallery.changeThread.requestStop();
				this.gallery.changeThread=null;
			}catch(Exception e){
				
			}
		}
		if (this.gallery.drawThread != null) {
			try{
				this.gallery.drawThread.requestStop();
				this.gallery.drawThread=null;
			}catch(Exception e){
				
			}
		}
	}
}
