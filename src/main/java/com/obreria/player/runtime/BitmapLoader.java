/*
 * Decodes an image file to an exact requested size. It reads the bounds first, picks a
 * power-of-two sample size capped at 4, and stretches the sampled bitmap onto a new
 * width-by-height bitmap.
 */
package com.obreria.player.runtime;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import java.io.File;

final class BitmapLoader {
	/**
	 * Picks the largest reduction whose pixel count still meets or exceeds the target. For
	 * example, a 2000x2000 source and a 400x400 target give candidates 4000000, 1000000, 250000
	 * and 62500 against 160000. The value 250000 has the smallest non-negative error, so the
	 * sample is 4. If no candidate reaches the target, index 0 gives 1.
	 */
	private static int computeSampleSize(int dstWidth, int dstHeight,
			int srcWidth, int srcHeight) {
		int dstPixels = dstWidth * dstHeight;
		int srcPixels = srcWidth * srcHeight;
		float[] supportedPixels = { srcPixels, srcPixels / 4, srcPixels / 16,
				srcPixels / 64, srcPixels / 256 };
		int[] supportedSample = { 1, 2, 4, 8, 16 };

		float minErrPixels = Float.MAX_VALUE;
		int minErrIndex = 0;
		for (int i = 0; i < 5; ++i) {
			float err = supportedPixels[i] - dstPixels;
			if (err < minErrPixels && err >= 0) {
				minErrPixels = err;
				minErrIndex = i;
			}
		}

		return supportedSample[minErrIndex];
	}

	/**
	 * Synchronized, so one decode runs at a time per loader. Returns null if the thread is already
	 * interrupted, if the file is missing, or when any Throwable, including out-of-memory, is
	 * caught.
	 */
	public synchronized Bitmap decodeScaled(String file, int width, int height) {
		if (Thread.currentThread().isInterrupted()) {
			return null;
		}

		File f = new File(file);
		Bitmap bitmap = null;
		if (f.exists()) {
			try {
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(file, opts);

				opts.inJustDecodeBounds = false;
				opts.inPreferQualityOverSpeed = true;
				opts.inSampleSize = computeSampleSize(width, height, opts.outWidth,
						opts.outHeight);
				if (opts.inSampleSize >= 4) {
					opts.inSampleSize = 4;
				}
				
				Bitmap resizeBitmap = BitmapFactory.decodeFile(file, opts);
				Bitmap.Config config = resizeBitmap.getConfig();
				// The output keeps the decoded config, or RGB_565 when getConfig reports null. The
				// whole source is drawn into the whole target rectangle, so the aspect ratio is
				// not preserved.
				bitmap = Bitmap.createBitmap(width, height,
						config == null ? Bitmap.Config.RGB_565 : config);
				Canvas canvas = new Canvas(bitmap);
				Paint paint = new Paint();
				paint.setAntiAlias(true);
				paint.setFilterBitmap(true);
				canvas.drawBitmap(resizeBitmap, new Rect(0, 0,
						resizeBitmap.getWidth(), resizeBitmap.getHeight()),
						new Rect(0, 0, width, height), paint);
				resizeBitmap.recycle();
				System.gc();
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}

		return bitmap;
	}

}
