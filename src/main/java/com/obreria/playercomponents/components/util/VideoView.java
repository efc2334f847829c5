package com.obreria.playercomponents.components.util;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaPlayer.OnSeekCompleteListener;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * A SurfaceView that plays one file or stream through a MediaPlayer.
 * <p>
 * The player is opened and prepared as soon as a path is set, with or without a surface; the
 * surface is attached whenever it exists, so a hidden view can preload its next file. start, seekTo
 * and setVolume given before the player is prepared are kept and applied once it is.
 * <p>
 * start shows the view and stopPlayback hides it, so of two views stacked in one frame only the
 * one playing covers the area. The path survives stopPlayback, and start after stopPlayback opens
 * the same path again.
 */
public class VideoView extends SurfaceView {

	private static final String TAG = "VideoView";

	private String path = null;
	/**
	 * Set when the source came from setVideoURI; a plain path is opened as a file name.
	 */
	private Uri uri = null;
	private volatile MediaPlayer mediaPlayer = null;
	private volatile boolean prepared = false;
	/**
	 * start was called and no pause, stop or completion came after it.
	 */
	private boolean playRequested = false;
	private int seekWhenPrepared = 0;
	private float leftVolume = 1, rightVolume = 1;
	private SurfaceHolder surfaceHolder = null;

	private OnCompletionListener onCompletionListener;
	private OnErrorListener onErrorListener;
	private OnPreparedListener onPreparedListener;
	private OnSeekCompleteListener onSeekCompleteListener;

	private final Handler handler = new Handler(Looper.getMainLooper());

	public VideoView(Context context) {
		super(context);
		getHolder().addCallback(surfaceCallback);
	}

	public void setOnCompletionListener(OnCompletionListener listener) {
		onCompletionListener = listener;
	}

	public void setOnErrorListener(OnErrorListener listener) {
		onErrorListener = listener;
	}

	public void setOnPreparedListener(OnPreparedListener listener) {
		onPreparedListener = listener;
	}

	/**
	 * null removes the listener.
	 */
	public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
		onSeekCompleteListener = listener;
	}

	public void setVideoPath(String path) {
		this.uri = null;
		setSource(path);
	}

	public void setVideoURI(Uri uri) {
		this.uri = uri;
		setSource(uri == null ? null : uri.toString());
	}

	/**
	 * The last path or URI given, also after stopPlayback.
	 */
	public String getVideoPath() {
		return path;
	}

	private void setSource(String path) {
		this.path = path;
		seekWhenPrepared = 0;
		openVideo();
	}

	/**
	 * Drops any earlier player and prepares a new one for the current path. A source that cannot
	 * be opened is reported to the error listener from the main loop, not from inside this call.
	 */
	private void openVideo() {
		releasePlayer();
		if (path == null) {
			return;
		}
		final MediaPlayer mp = new MediaPlayer();
		mediaPlayer = mp;
		mp.setOnPreparedListener(preparedListener);
		mp.setOnCompletionListener(completionListener);
		mp.setOnErrorListener(errorListener);
		mp.setOnSeekCompleteListener(seekCompleteListener);
		try {
			if (uri != null) {
				mp.setDataSource(getContext(), uri);
			} else {
				mp.setDataSource(path);
			}
			if (surfaceHolder != null) {
				mp.setDisplay(surfaceHolder);
			}
			mp.setVolume(leftVolume, rightVolume);
			mp.prepareAsync();
		} catch (Exception e) {
			Log.w(TAG, "Unable to open " + path, e);
			handler.post(new Runnable() {
				@Override
				public void run() {
					errorListener.onError(mp, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
				}
			});
		}
	}

	private void releasePlayer() {
		MediaPlayer mp = mediaPlayer;
		mediaPlayer = null;
		prepared = false;
		if (mp != null) {
			try {
				mp.reset();
				mp.release();
			} catch (Exception e) {
				// ignore
			}
		}
	}

	/**
	 * Shows the view and plays; before preparation the play waits for it. After stopPlayback the
	 * same path is opened again, starting at the position given to seekTo, if any.
	 */
	public void start() {
		setVisibility(VISIBLE);
		playRequested = true;
		if (mediaPlayer == null) {
			openVideo();
		} else if (prepared) {
			try {
				mediaPlayer.start();
			} catch (Exception e) {
				Log.w(TAG, "start failed", e);
			}
		}
	}

	public void pause() {
		playRequested = false;
		if (mediaPlayer != null && prepared) {
			try {
				if (mediaPlayer.isPlaying()) {
					mediaPlayer.pause();
				}
			} catch (Exception e) {
				// ignore
			}
		}
	}

	/**
	 * Releases the player and hides the view; the path is kept.
	 */
	public void stopPlayback() {
		playRequested = false;
		seekWhenPrepared = 0;
		releasePlayer();
		setVisibility(INVISIBLE);
	}

	/**
	 * Seeks now when prepared, otherwise once preparation completes.
	 */
	public void seekTo(int msec) {
		if (mediaPlayer != null && prepared) {
			try {
				mediaPlayer.seekTo(msec);
			} catch (Exception e) {
				Log.w(TAG, "seekTo failed", e);
			}
			seekWhenPrepared = 0;
		} else {
			seekWhenPrepared = msec;
		}
	}

	/**
	 * 0 until the player is prepared.
	 */
	public int getCurrentPosition() {
		MediaPlayer mp = mediaPlayer;
		if (mp != null && prepared) {
			try {
				return mp.getCurrentPosition();
			} catch (Exception e) {
				// ignore
			}
		}
		return 0;
	}

	/**
	 * -1 until the player is prepared.
	 */
	public int getDuration() {
		MediaPlayer mp = mediaPlayer;
		if (mp != null && prepared) {
			try {
				return mp.getDuration();
			} catch (Exception e) {
				// ignore
			}
		}
		return -1;
	}

	/**
	 * Both values on 0..1; kept for every player opened later.
	 */
	public void setVolume(float left, float right) {
		leftVolume = left;
		rightVolume = right;
		if (mediaPlayer != null) {
			try {
				mediaPlayer.setVolume(left, right);
			} catch (Exception e) {
				// ignore
			}
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// A view taken out of the window no longer plays; start opens the path again.
		playRequested = false;
		releasePlayer();
		super.onDetachedFromWindow();
	}

	private final OnPreparedListener preparedListener = new OnPreparedListener() {
		@Override
		public void onPrepared(MediaPlayer mp) {
			if (mp != mediaPlayer) {
				return;
			}
			prepared = true;
			if (onPreparedListener != null) {
				onPreparedListener.onPrepared(mp);
			}
			// The listener may have stopped or replaced the player.
			if (mp != mediaPlayer) {
				return;
			}
			if (seekWhenPrepared != 0) {
				mp.seekTo(seekWhenPrepared);
				seekWhenPrepared = 0;
			}
			if (playRequested) {
				mp.start();
			}
		}
	};

	private final OnCompletionListener completionListener = new OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mp) {
			if (mp != mediaPlayer) {
				return;
			}
			playRequested = false;
			if (onCompletionListener != null) {
				onCompletionListener.onCompletion(mp);
			}
		}
	};

	/**
	 * The failed player is released after the listener has run, unless the listener already set
	 * another source; start then opens the path again.
	 */
	private final OnErrorListener errorListener = new OnErrorListener() {
		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			if (mp != mediaPlayer) {
				return true;
			}
			Log.w(TAG, "Error " + what + "," + extra + " playing " + path);
			prepared = false;
			playRequested = false;
			if (onErrorListener != null) {
				onErrorListener.onError(mp, what, extra);
			}
			if (mp == mediaPlayer) {
				releasePlayer();
			}
			// Handled here, so the player does not also report completion.
			return true;
		}
	};

	private final OnSeekCompleteListener seekCompleteListener = new OnSeekCompleteListener() {
		@Override
		public void onSeekComplete(MediaPlayer mp) {
			if (mp != mediaPlayer) {
				return;
			}
			if (onSeekCompleteListener != null) {
				onSeekCompleteListener.onSeekComplete(mp);
			}
		}
	};

	private final SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			surfaceHolder = holder;
			if (mediaPlayer != null) {
				try {
					mediaPlayer.setDisplay(holder);
				} catch (Exception e) {
					Log.w(TAG, "setDisplay failed", e);
				}
			}
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			surfaceHolder = null;
			if (mediaPlayer != null) {
				try {
					mediaPlayer.setDisplay(null);
				} catch (Exception e) {
					// ignore
				}
			}
		}
	};
}
