/*
 * Shows a QR bitmap, fetched from a content provider, on a translucent SurfaceView kept on top in
 * z-order. prepare() registers a broadcast receiver that only sets bitmapChanged. A background
 * DrawThread polls that flag every 25 ms, reloads the bitmap sized to this view's layout, and
 * draws it scaled into a centred square on white. Once a loaded bitmap is older than 30 seconds,
 * the thread clears it and the surface. play() starts the thread, waiting until the surface
 * exists; pause() and stop() end it, and release() unregisters the receiver.
 */
package com.obreria.playercomponents.components;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.net.Uri;

import com.obreria.models.programdata.ActionData;
import com.obreria.playercomponents.core.ViewState;
import com.obreria.playercomponents.implement.BaseElementView;

import java.util.Date;

public class QRCode extends BaseElementView {

	/**
	 * Broadcast action that marks the bitmap as stale; the reload itself happens on the draw
	 * thread.
	 */
	private static final String QRCODE_CHANGED = "qihang.intent.action.qrcode.changed";
	private static final String CONTENT_URI = "content://com.obreria.qrcode.provider.TransferProvider";
	private static final String METHOD = "getBitmap";
	private static final String BITMAP = "bitmap";
	/**
	 * Last loaded code, or null when nothing is shown. The draw thread writes it and the snapshot
	 * methods read it, skipping their drawing while it is null.
	 */
	Bitmap bitmap;
	private InnerSurfaceView innerView;

	volatile boolean bitmapChanged = true;

	/** Time of the last load, kept here so a restarted draw thread continues the same timeout. */
	volatile long lastLoadTime = 0;

	QRCodeReceiver qrCodeReceiver;

	@SuppressLint("NewApi")
	public QRCode(Context context) {
		super(context);
		innerView = new InnerSurfaceView(this,context);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
    			ViewGroup.LayoutParams.FILL_PARENT);
        params.setMargins(0, 0, 0, 0);
		addView(innerView,params);
	}

	/**
	 * Asks the provider for a bitmap sized to the layout, passing the size as WIDTHxHEIGHT, so 400
	 * by 300 gives "400x300". A missing provider, a null reply or any other failure returns null,
	 * which the draw thread shows as a cleared surface.
	 */
	final Bitmap getBitmap() {
		Bitmap b = null;
		try {
			ViewGroup.LayoutParams lp = this.getLayoutParams();
			int width = lp.width;
			int height = lp.height;
			Bundle reply = getContext().getContentResolver().call(Uri.parse(CONTENT_URI),
					METHOD, ((new StringBuilder()).append(width).append("x").append(height)).toString(), null);
			b = reply.getParcelable(BITMAP);
		} catch (Exception ex) {
		}
		return b;
	}

	private void registerReceiver() {
		// Dropping any earlier receiver first keeps repeated prepare() calls from registering two.
		unregisterReceiver();
		qrCodeReceiver = new QRCodeReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction(QRCODE_CHANGED);
		getContext().registerReceiver(qrCodeReceiver, filter);
	}

	private void unregisterReceiver() {
		if (qrCodeReceiver != null) {
			getContext().unregisterReceiver(qrCodeReceiver);
			qrCodeReceiver = null;
		}
	}

	@Override
	public void changeVolume(float volume) {

	}

	@Override
	public boolean doAction(ActionData action) {
		return false;
	}

	@Override
	public void drawSnapshot(Canvas canvas) {
		if (state == ViewState.STOPPED || state == ViewState.INITIAL
				|| bitmap == null) {
			return;
		}
		try {
			int[] xy = new int[2];
			this.getLocationInWindow(xy);
			canvas.drawBitmap(bitmap, xy[0], xy[1], new Paint());
		} catch (Exception exc) {

		}
	}

	@Override
	public Bitmap getSnapshot() {
		if (state == ViewState.STOPPED || state == ViewState.INITIAL
				|| bitmap == null) {
			return null;
		}
		Bitmap b = null;
		try {
			ViewGroup.LayoutParams lp = this.getLayoutParams();
			// An ARGB_8888 copy sized from the layout. The stored bitmap is drawn at its own size
			// from the top-left, without the centring or white fill the surface uses.
			b = Bitmap.createBitmap(lp.width, lp.height,
					Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(b);
			canvas.drawBitmap(bitmap, 0, 0, new Paint());

		} catch (Exception exc) {

		}
		return b;
	}

	@Override
	public void pause() {
		innerView.stop();
		state = ViewState.PAUSED;

	}

	@Override
	public void play() {
		setVisibility(VISIBLE);
		ViewGroup.LayoutParams lp = this.getLayoutParams();
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(lp.width, lp.height);
		params.setMargins(0, 0, 0, 0);
		innerView.setLayoutParams(params);
		// Layout params are applied on every call, but the thread starts only from a state other
		// than PLAYING or WORKING. The state then becomes WORKING.
		if (ViewState.PLAYING != state && ViewState.WORKING != state) {
			innerView.start();
			innerView.setVisibility(VISIBLE);
		}

		state = ViewState.WORKING;

	}

	@Override
	public void prepare() {
		super.prepare();
		state = ViewState.PREPARING;
		registerReceiver();
	}

	@Override
	public void release() {
		try {
			innerView.getHolder().getSurface().release();
		} catch (Exception ex) {

		}
		removeAllViews();
		unregisterReceiver();
		state = ViewState.INITIAL;

	}

	@Override
	public void resumeVolume() {

	}

	@Override
	public void stop() {
		setVisibility(GONE);
		innerView.stop();
		innerView.setVisibility(GONE);
		state = ViewState.STOPPED;
	}

	@Override
	public boolean topMost() {
		return true;
	}

	class QRCodeReceiver extends BroadcastReceiver {

		final QRCode qrCode;

		QRCodeReceiver(QRCode code) {
			this.qrCode = code;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			qrCode.bitmapChanged = true;
		}

	}

	class InnerSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

		SurfaceHolder holder;

		private DrawThread thread;

		private boolean surfaceOk = false;

		/**
		 * Set when start() runs before the surface exists. surfaceCreated() then starts the
		 * current thread, unless stop() has cleared it.
		 */
		private boolean startWhenSurfaceOK = false;

		final QRCode qrCode;

		public InnerSurfaceView(QRCode code,Context context) {
			super(context);
			qrCode=code;
			// Kept on top with a translucent format, so areas cleared to transparent show what
			// lies beneath.
			this.setZOrderOnTop(true);
			holder=getHolder();
			holder.setFormat(PixelFormat.TRANSLUCENT);
			holder.addCallback(this);
		}


		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {
		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			surfaceOk = true;
			if (startWhenSurfaceOK && thread != null) {
				thread.start();
			}
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			surfaceOk = false;
			stop();
		}

		public void start() {
			// A new thread is made on each start, since a Thread object can be started only once.
			thread = new DrawThread(this);
			if (surfaceOk) {
				thread.start();
			} else {
				startWhenSurfaceOK = true;
			}
		}

		public void stop() {
			if (thread != null) {
				thread.stopEx();
				thread = null;
			}
		}

		class DrawThread extends Thread {

			private volatile boolean requestStop = false;

			final InnerSurfaceView surfaceView;

			public DrawThread(InnerSurfaceView view) {
				this.surfaceView = view;
				super.setName(DrawThread.class.getSimpleName()+"QRCode");
			}

			@Override
			public void run() {
				long lastLoadTime = surfaceView.qrCode.lastLoadTime;
				long defaultLoadTime=30*1000;
				while (!requestStop) {
					boolean canDraw = false;
					if (surfaceView.qrCode.bitmapChanged) {
						// The flag is cleared before loading, so a broadcast that arrives during
						// the load causes another load on the next pass.
						surfaceView.qrCode.bitmapChanged = false;
						surfaceView.qrCode.bitmap = surfaceView.qrCode.getBitmap();
						canDraw = true;
						lastLoadTime=new Date().getTime();
						surfaceView.qrCode.lastLoadTime = lastLoadTime;
					} else {
						// the code is cleared again once it has been shown for longer than defaultLoadTime
						if (surfaceView.qrCode.bitmap != null) {
							long now = new Date().getTime();
							long interval=now-lastLoadTime;
							// For example, after a load at time t the bitmap is dropped on the
							// first pass after t + 30000 ms. Once it is null, it triggers no
							// further redraws.
							if(interval>defaultLoadTime) {
								surfaceView.qrCode.bitmap = null;
								canDraw = true;
							}
						}
					}

					if (canDraw) {
						Canvas canvas = null;
						try {
							synchronized (surfaceView.holder) {
								canvas = surfaceView.holder.lockCanvas();
								// The surface is cleared to transparent first, so with a null
								// bitmap it ends up empty.
								canvas.drawColor(Color.TRANSPARENT,
										PorterDuff.Mode.CLEAR);
								if (surfaceView.qrCode.bitmap != null) {
									canvas.drawColor(Color.WHITE);
									ViewGroup.LayoutParams lp = surfaceView
											.getLayoutParams();

									// centre a square target area in the view
									int x1 = 0;
									int y1 = 0;
									int x2 = lp.width;
									int y2 = lp.height;
									// For 400x300 the margin v is 50, giving a destination from x
									// 50 to 350 over the full height, a 300 by 300 square. Integer
									// halving means an odd difference such as 401x300 leaves a
									// 301-wide area.
									if (lp.width > lp.height) {
										int v = (lp.width - lp.height) / 2;
										x1 = v;
										x2 -= v;
									} else {
										int v = (lp.height - lp.width) / 2;
										y1 = v;
										y2 -= v;
									}
									Paint paint = new Paint();
									paint.setAntiAlias(true);
									paint.setFilterBitmap(true);
									Rect src = new Rect(0, 0, surfaceView.qrCode.bitmap.getWidth(),
											surfaceView.qrCode.bitmap.getHeight());
									Rect dst = new Rect(x1, y1, x2, y2);
									canvas.drawBitmap(surfaceView.qrCode.bitmap, src, dst, paint);
								}
							}
						} catch (Exception ex) {
							ex.printStackTrace();
						} finally {
							// lockCanvas() can return null when the surface is unavailable. The
							// exception that follows is caught and nothing is unlocked.
							if (canvas != null) {
								surfaceView.holder.unlockCanvasAndPost(canvas);
							}
						}
					}

					try {
						Thread.sleep(25);
					} catch (InterruptedException e) {
						// An interrupt from stopEx() ends the sleep early, and the loop then exits
						// on requestStop.
						e.printStackTrace();
					}

				}
			}

			public synchronized void stopEx() {
				requestStop = true;
				this.interrupt();
			}

		}

	}

}
