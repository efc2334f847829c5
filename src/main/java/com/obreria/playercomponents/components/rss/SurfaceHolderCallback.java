/*
 * Tracks the surface's lifecycle for RssView. Creation marks the surface usable and starts a
 * thread that start() deferred. Destruction marks it unusable and stops drawing.
 */
package com.obreria.playercomponents.components.rss;

import android.view.SurfaceHolder;

class SurfaceHolderCallback implements SurfaceHolder.Callback {

	final RssView rssView;
	SurfaceHolderCallback(RssView rssView) {
		this.rssView = rssView;
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	public void surfaceCreated(SurfaceHolder holder) {
		rssView.surfaceOk = true;

		if (rssView.startWhenSurfaceOK) {
			try
			{
				if (rssView.drawThread != null) {
					// Thread.start throws if this thread was already started, and the catch
					// ignores that.
					rssView.drawThread.start();
				}
			} catch (Exception ex) {

			}
		}
	}

	public void surfaceDestroyed(SurfaceHolder holder)
	{
		rssView.surfaceOk = false;
		rssView.stop();
	}

}
