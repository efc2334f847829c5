/*
 * Plays the element's items as video URLs in a VideoView, one after another in list order. Every
 * advance goes through PlayHandler message 0. It is sent by play(), by the completion and error
 * callbacks, and by a TimerTask set for the item's len seconds when the list holds more than one
 * item. The handler acts only while handlerEnabled is set. pause() and stop() disable the handler
 * and cancel the Timer, and stop() also resets the position to the first item.
 */
package com.obreria.playercomponents.components;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.obreria.models.programdata.ActionData;
import com.obreria.models.programdata.ItemData;
import com.obreria.playercomponents.annotation.ElementTypeAttribute;
import com.obreria.playercomponents.components.util.VideoView;
import com.obreria.playercomponents.core.ViewState;
import com.obreria.playercomponents.implement.BaseElementView;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

@ElementTypeAttribute(type = "streamvideo", id="k")
public class StreamVideo extends BaseElementView implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
		MediaPlayer.OnPreparedListener
{

	/**
	 * Index of the item the next playOne() call plays, kept within the item count by modulo.
	 */
	int index;
	VideoView videoView;
	boolean handlerEnabled = false;
	private Timer timer;
	private TimerTask advanceTask;
	/**
	 * Bound to the looper of the thread that constructs this view, so playOne() runs there even
	 * when the Timer thread triggers it.
	 */
	Handler handler = new PlayHandler(this);

	String currentUrl;

	public StreamVideo(Context context) {
		super(context);
		videoView = new VideoView(context);
		videoView.setOnCompletionListener(this);
		videoView.setOnErrorListener(this);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
    			ViewGroup.LayoutParams.FILL_PARENT);
        params.setMargins(0, 0, 0, 0);
        addView(videoView,params);

	}

	final void playOne() {
		List<ItemData> items = element.getData().getItems();
		// With no items, nothing is stopped, played or scheduled.
		if (items == null || items.size() == 0) {
			return;
		}
		// The current index is played, then advanced with wrap-around: with three items, index 2
		// plays the last item and leaves 0.
		ItemData item = items.get(index);
		this.index = this.index + 1;
		index %= items.size();
		String url = item.get("url");
		if (url != null) {
			url = url.trim();
		}
		videoView.stopPlayback();
        videoView.setVideoURI(Uri.parse(url));
        currentUrl=url;
        videoView.start();
		setVolume(item);
		// A single item gets no timer and no log entry. Completion or error then replays it, since
		// 0 + 1 modulo 1 is 0.
		if (items.size() != 1) {
            // len is in seconds, so "12" gives 12000 ms; a missing or unparsable value keeps 5000
            // ms.
            int durationms = 5000 ;
            String len=item.get("len");
            if(len!=null&&!TextUtils.isEmpty(len)) {
                try{
                    durationms = (int)(Double.parseDouble(len)*1000);
                } catch(Exception ee) {}
            }
			super.sendLog("streamvideo", element.getData().get("id"), url,durationms);
        // The timer is null after pause() or stop(), and then no advance is scheduled.
        if (timer != null) {
				if (advanceTask != null) {
					// Cancelling the previous task keeps at most one advance pending, and purge()
					// drops cancelled tasks from the timer queue.
					advanceTask.cancel();
				}
				timer.purge();
				advanceTask = new TimerTask() {

					@Override
					public void run() {
						handler.sendEmptyMessage(0);

					}
				};
				timer.schedule(advanceTask, durationms);

			}
		}

	}

	/**
	 * Maps a 0 to 100 volume onto the player's 0 to 1 scale and clamps values outside that range.
	 * "150" gives 1.0, "-5" gives 0 and "40" gives 0.4; an unparsable value leaves the volume
	 * unchanged.
	 */
	private void setVolume(ItemData item) {
		if (videoView != null) {
			String volume = item.get("volume");
			if (volume != null && !TextUtils.isEmpty(volume)) {
				try {
					float actual = 0;
					float max = 100;
					float current = Float.parseFloat(volume);
					if (current > max) {
						current = 100;
					}
					if (current < 0) {
						current = actual;
					}
					current = current / max;
					videoView.setVolume(current, current);
				} catch (Exception ex) {

				}
			}
		}
	}

	@Override
	public void changeVolume(float volume) {

	}

	@Override
	public boolean doAction(ActionData action) {
		return false;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void drawSnapshot(Canvas canvas) {
		MediaMetadataRetriever r = new MediaMetadataRetriever();
		try{
			r.setDataSource(currentUrl);
			// The position is in milliseconds and getFrameAtTime takes microseconds. The nearest
			// sync frame is used, so the image can differ from the frame on screen.
			Bitmap bitmap = r.getFrameAtTime(videoView.getCurrentPosition()*1000L, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
			ViewGroup.LayoutParams lp = this.getLayoutParams();
			int[] xy = new int[2];
			this.getLocationInWindow(xy);
			int x1 = xy[0];
			int y1 = xy[1];
			int x2 = x1 + lp.width;
			int y2 = y1 + lp.height;
			Rect rect = new Rect(x1, y1, x2, y2);
			// The frame is stretched to this view's size at its window position.
			int w = bitmap.getWidth();
			int h = bitmap.getHeight();
			canvas.drawBitmap(bitmap, new Rect(0, 0, w, h), rect,new Paint());
			bitmap.recycle();
			}catch(Exception exc) {

			} finally {
				try {
					r.release();
				} catch (Exception ignored) {
				}
			}

	}

	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	@Override
	public Bitmap getSnapshot() {
		Bitmap b = null;
		MediaMetadataRetriever r = new MediaMetadataRetriever();
		try {
			r.setDataSource(currentUrl);
			Bitmap bitmap = r.getFrameAtTime(videoView.getCurrentPosition()*1000L, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
			ViewGroup.LayoutParams lp = this.getLayoutParams();
			b = Bitmap.createBitmap(lp.width, lp.height,Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(b);
			canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
			Rect rect = new Rect(0, 0, lp.width, lp.height);
			canvas.drawBitmap(bitmap,new Rect(0,0,bitmap.getWidth(),bitmap.getHeight()),rect, new Paint());
			bitmap.recycle();
		} catch(Exception exc) {
			// Any failure returns null, even if the target bitmap was already created.
			b = null;
		} finally {
			try {
				r.release();
			} catch (Exception ignored) {
			}
		}
		
		return b;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		this.handler.sendEmptyMessage(0);

	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		this.handler.sendEmptyMessage(0);
		return true;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {

	}

	@Override
	public void pause() {
		handlerEnabled = false;
		videoView.pause();
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		this.state = ViewState.PAUSED;

	}

	@Override
	public void play() {
		setVisibility(VISIBLE);
		// PAUSED also enters this branch. If the handler runs on the same thread as play(), the
		// message is handled after the state becomes WORKING, so playOne() starts the next item
		// rather than resuming the paused one.
		if (ViewState.PLAYING != this.state && ViewState.WORKING != this.state) {
			handlerEnabled = true;
			timer = new Timer(true);
			handler.sendEmptyMessage(0);
		}
		state = ViewState.WORKING;

	}

	@Override
	public void prepare() {
		this.state = ViewState.PREPARING;
	}

	@Override
	public void release() {
		try {
			videoView.getHolder().getSurface().release();
		} catch (Exception ex) {

		}
		removeAllViews();
		this.state = ViewState.INITIAL;

	}

	@Override
	public void resumeVolume() {

	}

	public void stop() {
		handlerEnabled = false;
		setVisibility(GONE);
		videoView.stopPlayback();
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		// Reset so the next play() starts at the first item.
		index = 0;
		this.state = ViewState.STOPPED;
	}

	@Override
	public boolean topMost() {
		return false;
	}



	class PlayHandler extends Handler {

		final StreamVideo video;

		PlayHandler(StreamVideo video) {
			this.video = video;
		}

		@Override
		public void handleMessage(Message msg) {
			if (video.handlerEnabled) {
				if (msg.what == 0) {
					// While PAUSED with the handler enabled, a message only sets the state to
					// WORKING and plays nothing.
					if (state == ViewState.PAUSED) {
						state = ViewState.WORKING;
					} else {
						video.playOne();
					}
				}
			}
		}
	}
}
