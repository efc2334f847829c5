/*
 * Connects the surface lifecycle to TextView: it starts a deferred draw thread once the surface
 * exists and stops drawing when the surface is destroyed.
 */
package com.obreria.playercomponents.components.util;

import android.view.SurfaceHolder;

class TextViewSurfaceHolderCallback implements SurfaceHolder.Callback {

	final TextView textView;
	
	TextViewSurfaceHolderCallback(TextView textView){
		this.textView = textView;
	}
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		textView.surfaceOk = true;
		if (textView.startWhenSurfaceOK) {
			try {
				if(textView.drawThread!=null){
					// An exception from start, such as when the thread was already started, is
					// ignored.
					textView.drawThread.start();
				}
			} catch (Exception e) {

			}
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		textView.surfaceOk = false;
		textView.stop();
	}
}
