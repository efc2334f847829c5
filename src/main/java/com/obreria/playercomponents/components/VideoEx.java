/*
 * Plays a looping playlist of video files, taken from the element's item data, in a VideoView that
 * fills this view, and handles named actions such as play, pause, seek, skip and volume changes.
 * The items are linked into a circular list that is built the first time play runs. Completion and
 * playback errors both move to the next item. In "synchronized" mode each item's length is read
 * from the file's metadata. The wall clock modulo the playlist's total length then picks the item
 * and offset to play, and the player seeks until it is within 100 ms of that point, unless a user
 * action came in the last 30 seconds.
 */
package com.obreria.playercomponents.components;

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
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.obreria.models.programdata.ActionData;
import com.obreria.models.programdata.ItemData;
import com.obreria.playercomponents.annotation.ElementTypeAttribute;
import com.obreria.playercomponents.components.util.VideoView;
import com.obreria.playercomponents.core.Element;
import com.obreria.playercomponents.core.ViewState;
import com.obreria.playercomponents.implement.BaseElementView;

import java.util.Date;
import java.util.List;

@ElementTypeAttribute(id = "b", type = "video")
public class VideoEx extends BaseElementView implements MediaPlayer.OnCompletionListener,
		MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener,
		MediaPlayer.OnSeekCompleteListener {
	/**
	 * Current node of the circular playlist. It is null until play builds the list, and previous,
	 * next, completion and errors all move it along the links.
	 */
	VideoItem currentVideoItem;

	VideoView videoView;
	/**
	 * Current playback volume as a fraction from 0 to 1. playFile resets it from each item, and
	 * the volume actions step it by 0.1.
	 */
	float volume = 0.0f;

	/**
	 * Set from the element's "mode" in setElement. It must be set before the playlist is built,
	 * because it decides whether item lengths come from metadata and whether onPrepared follows
	 * the clock.
	 */
	private boolean sync = false;
	/**
	 * Sum of all item lengths in milliseconds, used as the modulus that maps the wall clock onto a
	 * position in the playlist cycle.
	 */
	private long totalTime = 0;
	/**
	 * Starts at epoch zero, so IsUserControlling is false until the first doAction.
	 */
	private java.util.Date userControlTime = new java.util.Date(0);

	public VideoEx(Context context) {
		super(context);
		videoView = new VideoView(context);
		// The seek-complete listener is not set here. onPrepared attaches it only while
		// synchronized seeking is in progress.
		videoView.setOnCompletionListener(this);
		videoView.setOnErrorListener(this);
		videoView.setOnPreparedListener(this);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		lp.setMargins(0, 0, 0, 0);
		addView(videoView, lp);
	}

	// a user action within the last 30 seconds suspends synchronized playback
	private boolean IsUserControlling() {
		return new Date().getTime() - userControlTime.getTime() < 30000;
	}

	private void backward() {
		if (ViewState.PLAYING == state || ViewState.WORKING == state) {
			// Example: at 7,000 ms the target is -3,000, which is clamped to 0.
			int targetPosition = videoView.getCurrentPosition() - 10000;
			if (targetPosition <= 0) {
				targetPosition = 0;
			}
			videoView.stopPlayback();
			videoView.seekTo(targetPosition);
			videoView.start();
		}
	}

	// builds a circular linked list of the playlist items and returns its first item
	private VideoItem buildVideoItemCircle(Element element) {
		totalTime = 0;
		List<ItemData> items = element.getData().getItems();
		// Sentinel head. Real items are linked after it and first.next is returned. An empty item
		// list returns null, so play does nothing.
		VideoItem first = new VideoItem(this);
		VideoItem last = first;
		for (int i = 0; i < items.size(); i++) {
			ItemData media = items.get(i);
			VideoItem item = new VideoItem(this);
			item.index = i;
			item.src = media.get("src");
			item.fullPath = element.getDataProvider().getFilePrefix()
					+ item.src;
			// Cumulative offset. For example, lengths of 12,000 and 8,000 give start times of 0
			// and 12,000 and a totalTime of 20,000.
			item.startTime = totalTime;
			if (sync) {
				MediaMetadataRetriever retriever = null;
				try {
					retriever = new MediaMetadataRetriever();
					retriever.setDataSource(item.fullPath);
					item.length = Long.parseLong(retriever
							.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
				} catch (Exception e) {
					// A file whose duration cannot be read counts as 5,000 ms, the same as every
					// item outside synchronized mode.
					item.length = 5000;
				} finally {
					if (retriever != null) {
						try {
							retriever.release();
						} catch (Exception e) {
						}
					}
				}
			} else {
				item.length = 5000;
			}
			try {
				// The volume is given as a percentage, clamped to 0–100 and scaled, so "150"
				// becomes 1.0 and "40" becomes 0.4. A missing or non-numeric value throws and
				// falls back to 1.
				float volume = Float.parseFloat(media.get("volume"));
				if (volume > 100) {
					volume = 100f;
				}
				if (volume < 0) {
					volume = 0f;
				}
				volume = volume / 100f;
				item.volume = volume;
			} catch (Exception e) {
				item.volume = 1f;
			}
			totalTime += item.length;
			last.next = item;
			item.previous = last;
			// On the last item the ring is closed: the last item's next is the first real item,
			// and that item's previous is the last. A single item links to itself both ways.
			if (i == items.size() - 1) {
				item.next = first.next;
				first.next.previous = item;
			}
			last = item;
		}
		return first.next;
	}

	private void forward() {
		if (ViewState.PLAYING == state
				|| ViewState.WORKING == state) {
			int duration = videoView.getDuration();
			int targetPosition = videoView.getCurrentPosition() + 10000;
			// Example: at 55,000 ms of a 60,000 ms video the target of 65,000 is clamped to
			// 60,000.
			if (targetPosition > duration) {
				targetPosition = duration;
			}
			videoView.seekTo(targetPosition);
		}
	}

	private void next() {
		playNext();
	}

	private void playFile() {
		if (currentVideoItem != null) {
			try {
				String fileName = currentVideoItem.fullPath;
				// The previous file is stopped before the new URI is set. The item's volume is
				// applied after start.
				videoView.stopPlayback();
				videoView.setVideoURI(Uri.parse(fileName));
				videoView.start();
				volume = currentVideoItem.volume;
				videoView.setVolume(volume, volume);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void playNext() {
		if (currentVideoItem != null) {
			currentVideoItem = currentVideoItem.next;
			playFile();
		}
	}

	private void previous() {
		if (currentVideoItem != null) {
			currentVideoItem = currentVideoItem.previous;
			playFile();
		}
	}

	private void volumeDown() {
		// Example: 0.05 drops to -0.05 and is clamped to 0.
		volume -= 0.1;
		if (volume < 0) {
			volume = 0;
		} else if (volume > 1) {
			volume = 1;
		}
		videoView.setVolume(volume, volume);
	}

	private void volumeUp() {
		volume += 0.1;
		if (volume < 0) {
			volume = 0;
		} else if (volume > 1) {
			volume = 1;
		}
		videoView.setVolume(volume, volume);
	}

	@Override
	public void changeVolume(float volume) {
		// nothing
	}

	@Override
	public boolean doAction(ActionData actionData) {
		boolean doIt = true;
		// The time is stamped before dispatch, so every action, even one of an unknown type,
		// suspends synchronized positioning for 30 seconds.
		this.userControlTime = new java.util.Date();
		String type = actionData.get("type");
		if ("play".equals(type)) {
			play();
		} else if ("pause".equals(type)) {
			pause();
		} else if ("stop".equals(type)) {
			stop();
		} else if ("rewind".equals(type)) {
			backward();
		} else if ("fastforward".equals(type)) {
			forward();
		} else if ("previous".equals(type)) {
			previous();
		} else if ("next".equals(type)) {
			next();
		} else if ("volume_down".equals(type)) {
			volumeDown();
		} else if ("volume_up".equals(type)) {
			volumeUp();
		} else {
			doIt = false;
		}
		return doIt;
	}

	@Override
	public void drawSnapshot(Canvas canvas) {
		MediaMetadataRetriever m = null;
		try {
			m = new MediaMetadataRetriever();
			// A null current item throws here and is swallowed, so nothing is drawn. The position
			// is converted from milliseconds to the microseconds that getFrameAtTime expects, and
			// the frame is scaled into this view's window rectangle.
			m.setDataSource(currentVideoItem.fullPath);
			Bitmap thumbnail = m.getFrameAtTime(videoView.getCurrentPosition() * 1000L,
					MediaMetadataRetriever.OPTION_CLOSEST_SYNC); 
			ViewGroup.LayoutParams lp = getLayoutParams();
			int pos[] = new int[2];
			getLocationInWindow(pos);
			Rect dest = new Rect(
					pos[0],
					pos[1],
					pos[0] + lp.width,
					pos[1] + lp.height
					);

			int w = thumbnail.getWidth();
			int h = thumbnail.getHeight();
			Rect src = new Rect(0, 0, w, h);
			canvas.drawBitmap(thumbnail, src, dest, new Paint());
			thumbnail.recycle();
		} catch (Exception e) {
		} finally {
			if (m != null) {
				try {
					m.release();
				} catch (Exception e) {
				}
			}
		}
	}

	@Override
	public Bitmap getSnapshot() {
		Bitmap snapshot = null;
		MediaMetadataRetriever m = null;
		try {
			m = new MediaMetadataRetriever();
			m.setDataSource(currentVideoItem.fullPath);
			Bitmap thumbnail = m.getFrameAtTime(videoView.getCurrentPosition() * 1000L,
							MediaMetadataRetriever.OPTION_CLOSEST_SYNC); 
			ViewGroup.LayoutParams lp = getLayoutParams();
			// A non-positive layout width or height makes createBitmap throw, which yields a null
			// snapshot.
			snapshot = Bitmap.createBitmap(lp.width, lp.height, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(snapshot);
			canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
			Rect dest = new Rect(0, 0, lp.width, lp.height);
			int w = thumbnail.getWidth();
			int h = thumbnail.getHeight();
			Rect src = new Rect(0, 0, w, h);
			canvas.drawBitmap(thumbnail, src, dest,
					new Paint());
			thumbnail.recycle();
		} catch (Exception e) {
			snapshot = null;
		} finally {
			if (m != null) {
				try {
					m.release();
				} catch (Exception e) {
				}
			}
		}
		return snapshot;
	}

	@Override
	public void onCompletion(MediaPlayer mediaplayer) {
		// Because the list is a ring, completion of the last item wraps to the first, so the
		// playlist loops forever.
		playNext();
	}

	@Override
	public boolean onError(MediaPlayer player, int what, int extra) {
		playNext();
		// Returning true marks the error as handled, so MediaPlayer does not also call
		// onCompletion and skip twice.
		return true;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		if (currentVideoItem != null) {
			final String preparedSrc = currentVideoItem.src;
			new Thread(){
				@Override
				public void run() {
					sendLog("video", element.getData().get("id"), preparedSrc);
				}
			}.start();
			// in synchronized mode the playlist position follows the wall clock
			if (sync && !IsUserControlling()) {
				try {
					VideoItem findVideo = null;
					// Example: if totalTime is 20,000 and the clock in milliseconds modulo 20,000
					// is 15,000, the second item (start 12,000) matches at an offset of 3,000.
					long currentTime = (new java.util.Date()).getTime() % totalTime;
					VideoItem tempItem = currentVideoItem;
					// Walks at most one full loop of the ring, starting from the current item.
					while (true) {
						if (currentTime >= tempItem.startTime
								&& currentTime < tempItem.startTime
										+ tempItem.length) {
							findVideo = tempItem;
							break;
						}
						tempItem = tempItem.next;
						if (tempItem == currentVideoItem) {
							break;
						}
					}
					// When another item is due, the player steps back to that item's predecessor
					// and seeks to 1 s before the end of the current file. For example, a duration
					// of 30,000 gives a seek to 29,000, and completion then plays the wanted item
					// through playNext.
					if (currentVideoItem != findVideo) {
						// jump to the end of the item before the wanted one so completion advances to it
						currentVideoItem = findVideo.previous;
						int duration = videoView.getDuration();
						int position = duration - 1000;
						if (position < 0) {
							position = 0;
						}
						videoView.seekTo(position);
						Log.d("TESTSYNC", "duration=" + duration + ",position=" + position);
					} else {
						// Attaching the listener lets onSeekComplete repeat the seek until the
						// position matches the clock.
						videoView.setOnSeekCompleteListener(this);
						currentTime = (new java.util.Date()).getTime()
								% totalTime;
						// Offset within the item is the cycle position minus its start, for
						// example 15,000 − 12,000 = 3,000.
						int seek = (int) (currentTime - currentVideoItem.startTime);
						videoView.seekTo(seek);
						Log.d("TESTSYNC", "seek=" + seek + ",position=" + videoView.getCurrentPosition());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void onSeekComplete(MediaPlayer mp) {
		VideoItem findVideo = null;
		// The position is recomputed because time passed during the seek. If the clock now points
		// to another item, the listener is detached and completion handles the move.
		long currentTime = (new java.util.Date()).getTime() % totalTime;
		VideoItem tempItem = currentVideoItem;
		while (true) {
			if (currentTime >= tempItem.startTime
					&& currentTime < tempItem.startTime + tempItem.length) {
				findVideo = tempItem;
				break;
			}
			tempItem = tempItem.next;
			if (tempItem == currentVideoItem) {
				break;
			}
		}
		if (currentVideoItem != findVideo) {
			videoView.setOnSeekCompleteListener(null);
			return;
		}
		int position = mp.getCurrentPosition();
		currentTime = (new java.util.Date()).getTime() % totalTime;
		int ideal = (int) (currentTime - currentVideoItem.startTime);
		int skew = ideal - position;
		Log.d("TESTSYNC", "actual=" + position + ",should=" + ideal + ",offset=" + skew);
		// keep seeking until the position is within 100 ms of the clock
		if (Math.abs(skew) > 100) {
			videoView.seekTo(ideal);
		} else {
			videoView.setOnSeekCompleteListener(null);
		}
	}

	@Override
	public void pause() {
		videoView.pause();
		state = ViewState.PAUSED;
	}

	@Override
	public void play() {
		setVisibility(View.VISIBLE);
		if (currentVideoItem == null) {
			// The playlist is built here, which needs the element and sync from setElement to be
			// in place.
			currentVideoItem = buildVideoItemCircle(element);
		}
		if (currentVideoItem != null) {
			if (ViewState.PLAYING != state
					&& ViewState.WORKING != state) {
				// A paused player resumes in place. Any other idle state restarts the current item
				// from its beginning.
				if (state == ViewState.PAUSED) {
					videoView.start();
				} else {
					playFile();
				}
			}
			// State becomes WORKING even if playback was already running.
			state = ViewState.WORKING;
		}
	}

	@Override
	public void prepare() {
		state = ViewState.PREPARING;
	}

	@Override
	public void release() {
		if (videoView != null) {
			try {
				// The surface is released, then the child views are removed and the state returns
				// to INITIAL.
				videoView.getHolder().getSurface().release();
			} catch (Exception e) {
			}
		}
		
		removeAllViews();
		state = ViewState.INITIAL;
	}

	@Override
	public void resumeVolume() {
		// nothing
	}
	@Override
	public void setElement(Element element) {
		super.setElement(element);
		try {
			// An exception while reading the mode leaves sync unchanged.
			sync = "synchronized".equals(this.element.getData().get("mode"));
		} catch (Exception e) {
		}
	}

	@Override
	public void stop() {
		// The current item is kept, so a later play restarts that item through playFile, since
		// STOPPED is not PAUSED.
		setVisibility(View.GONE);
		videoView.stopPlayback();
		state = ViewState.STOPPED;
	}

	/**
	 * One node of the circular playlist, with its timing, path and volume, linked both ways to its
	 * neighbours.
	 */
	static class VideoItem {
		public int index;
		/**
		 * Offset in milliseconds from the start of the playlist cycle.
		 */
		public long startTime;
		public long length;
		public String src;
		public String fullPath;
		public float volume;
		public VideoItem next;
		public VideoItem previous;
		final VideoEx owner;

		VideoItem(final VideoEx owner) {
			this.owner = owner;
			// Defaults of 5,000 ms and full volume, which also apply to the sentinel head.
			this.length = 5000;
			this.volume = 1;
		}
	}

}
