/*
 * Plays the element's list of video files as an endless loop, using two stacked VideoViews so one
 * can load the next file while the other plays. buildVideoItemCircle turns the item list into a
 * ring of VideoItem nodes with durations and volumes. play starts a ChangeThread that sleeps
 * through each item's length and posts message 0 to handler, which calls playFile on the handler's
 * thread. In synchronized mode the item and start offset come from wall-clock time modulo the
 * ring's total length, so the position depends only on the clock. doAction, apiV1 and the
 * VidChange callbacks move currentVideoItem or change the volume, and any doAction suspends
 * automatic switching for 30 seconds.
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
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.obreria.constant.TransitType;
import com.obreria.models.programdata.ActionData;
import com.obreria.models.programdata.ItemData;
import com.obreria.playercomponents.annotation.ElementTypeAttribute;
import com.obreria.playercomponents.components.util.VideoView;
import com.obreria.playercomponents.core.Element;
import com.obreria.playercomponents.core.ViewState;
import com.obreria.playercomponents.implement.BaseElementView;
import com.obreria.playercomponents.implement.BaseElementView.VidChange;

import java.util.Date;
import java.util.List;

/*
 * 循环播放的视频组件
 */
@ElementTypeAttribute(id = "b", type = "video")
public class Video2 extends BaseElementView implements OnCompletionListener, OnErrorListener, OnPreparedListener, VidChange {

	/**
	 * Volume from 0 to 1 applied to the in-use view; playFile resets it from the item or the
	 * override on every switch, so volume_up and volume_down last only until the next file.
	 */
	float volume = 0;
	/**
	 * True when the element's data mode is "synchronized"; it makes the change thread use
	 * syncChange instead of normalChange.
	 */
	boolean sync = false;
	long totalTime = 0;//同步模式下的播放时间总计

	/**
	 * Time of the last doAction; starting at the epoch makes IsUserControlling false until the
	 * first action.
	 */
	private Date userControlTime = new Date(0);
	/**
	 * -1 in both means unset: volumeTemp keeps the volume from before changeVolume, and
	 * overrideVolume replaces each item's volume in playFile until resumeVolume.
	 */
	float volumeTemp = -1;
	float overrideVolume = -1;

	/**
	 * Set by apiV1; from then on the change thread no longer switches items and onCompletion
	 * restarts from index 0.
	 */
	boolean apiV1Mode = false;

	VideoView videoView1, videoView2, videoViewInuse;

	//用来切换线程
	private ChangeThread changeThread = null;

	/**
	 * Node of the circular play list; previous and next wrap around, so any walk over it must stop
	 * when it returns to its starting node.
	 */
	static class VideoItem {
		final Video2 video;
		public String src;
		public String fullPath;
		public long startTime;
		public long length;
		public float volume;
		public int index;
		public VideoItem previous;
		public VideoItem next;

		/**
		 * These defaults of 5000 ms and full volume stay when the file's duration or the item
		 * volume can't be read.
		 */
		VideoItem(Video2 video){
			this.video = video;
			length = 5000;
			volume = 1;
		}
	}

	VideoItem currentVideoItem;
	/**
	 * Item whose playback is logged on the next onPrepared.
	 */
	private VideoItem itemToLog;
	/**
	 * Number of items in the ring, used to range-check indexes from apiV1 and changeVideo.
	 */
	int listLength;

	@Override
	public void setElement(Element element) {
		super.setElement(element);

		// Any exception while reading the mode is swallowed and leaves sync unchanged.
		try{
			sync = "synchronized".equals(this.element.getData().get("mode"));
		}catch(Exception e){
			//ignore
		}
	}

	class ChangeThread extends Thread{
		private volatile boolean stopRequested = false;

		public ChangeThread(){
			super("Video2.SyncThread");
		}

		/**
		 * Interrupting ends a pending Thread.sleep at once, so the loop sees the flag without
		 * waiting out a whole item length.
		 */
		public synchronized void requestStop() {
			stopRequested = true;
			this.interrupt();
		}
		@Override
		public void run() {
			long sleepTime = 1000;
			boolean first = true;

			// Each pass either switches the item and sleeps until that item should end, or polls
			// again after 1000 ms while the user acted in the last 30 seconds, the view is not
			// playing, or apiV1 mode is on. Exceptions, including the interrupt from requestStop
			// or onError, just start the next pass.
			while(!stopRequested) {
				sleepTime = 1000;
				try{
					if(!IsUserControlling() && (state == ViewState.PLAYING || state == ViewState.WORKING) ){
						if(!apiV1Mode){
							if(sync)sleepTime = syncChange();
							else sleepTime = normalChange(first);
							// first turns false only after a real switch, so the first switch
							// plays the current item instead of skipping past it.
							first = false;
						}
					}

					Thread.sleep(sleepTime);
				} catch(Exception e){
					//ignore
				}
			}
		}

		/**
		 * Advances to the next node except on the first call, asks the handler to play it from the
		 * start, and returns its duration as the sleep.
		 */
		private long normalChange(boolean init){
			if(!init) currentVideoItem = currentVideoItem.next;
			handler.sendEmptyMessage(0);

			return currentVideoItem.length;
		}
		/**
		 * Picks the item that covers now modulo totalTime. With lengths of 10000 and 20000 ms,
		 * totalTime is 30000 and the starts are 0 and 10000; if now % 30000 is 12500, the second
		 * item plays from 2500 ms and the thread sleeps about 10000+20000-12500 = 17500 ms.
		 */
		private long syncChange(){
			long sleepTime = 1000;
			try{
				VideoItem videoItem = currentVideoItem;
				long global = (new Date().getTime()) % totalTime;
				while(true){
					if(global >= videoItem.startTime && global < videoItem.startTime+videoItem.length){
						break;
					}
					videoItem = videoItem.next;
					// The search began at currentVideoItem, so returning to it means the whole
					// ring was walked.
					if(videoItem == currentVideoItem){
						videoItem = null;	//不可能
						break;
					}
				}
				currentVideoItem = videoItem;
				long offset = global - videoItem.startTime;//这里减去了播放启动的时间
				if(offset < 40){//如果在很接近开始时播放才需要修正偏移量
					offset = 0;
				}
				//获取到当前的播放时长的位置
				//重新获取播放总时长
				long timeNow = (new Date().getTime()) % totalTime;
				sleepTime = videoItem.startTime + videoItem.length - timeNow;
				Message msg = new Message();
				msg.what = 0;
				msg.arg1 = (int) offset;
				handler.sendMessage(msg);
				return sleepTime;
			}catch(Exception e){
				//ignore
			}
			return sleepTime;
		}
	}

	/**
	 * Built with the no-argument constructor, so messages run on the looper of the thread that
	 * created this view; the change thread and the VidChange callbacks post here instead of
	 * touching the views. what 0 plays currentVideoItem from arg1 ms, 1 steps forward, and 2 steps
	 * back.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler(){
		public void handleMessage(Message message) {
			switch(message.what){
				case 0 : int millis = message.arg1; playFile(millis);break;
				case 1 : next();break;
				case 2 : previous();break;
			}
		}
	};

	@Override
	public void release() {
		// Each surface is released in its own try, so a failure on the first does not skip the
		// second.
		try{
			videoView1.getHolder().getSurface().release();
		}catch(Exception e){
			//ignore
		}
		try{
			videoView2.getHolder().getSurface().release();
		}catch(Exception e){
			//ignore
		}

		removeAllViews();
		state = ViewState.INITIAL;

	}

	final void next(){
		playNext();
	}

	public Video2(Context context) {
		super(context);
		// Both views fill this layout and sit on top of each other.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT);
		params.setMargins(0, 0, 0, 0);
		videoView1 = new VideoView(context);
		videoView1.setOnCompletionListener(this);
		videoView1.setOnErrorListener(this);
		videoView1.setOnPreparedListener(this);
		addView(videoView1, params);

		videoView2 = new VideoView(context);
		videoView2.setOnCompletionListener(this);
		videoView2.setOnErrorListener(this);
		videoView2.setOnPreparedListener(this);
		addView(videoView2, params);
	}

	@Override
	public void prepare() {
		state = ViewState.PREPARING;
	}

	/**
	 * The ring is built once, on the first play; with no items it stays null and the view is only
	 * marked WORKING. From PAUSED the in-use view resumes, and from any other non-playing state
	 * the change thread starts and plays the current item itself.
	 */
	public void play(){
		this.setVisibility(View.VISIBLE);

		if(currentVideoItem == null){
			currentVideoItem = buildVideoItemCircle(element);
		}
		if(currentVideoItem == null){
			state = ViewState.WORKING;
		}else{
			if(state != ViewState.PLAYING && state != ViewState.WORKING){
				if(state == ViewState.PAUSED){
					getVideoViewInuse().start();
				}else{
					startChange();//启动切换线程
				}
			}
			state = ViewState.PLAYING;

			this.setVidChange(this);
		}
	}

	/**
	 * A throwaway cursor node serves as head, so the first real node is head.next and is returned,
	 * or null for an empty list. The last node's next links back to the first and the first's
	 * previous to the last; a single item links to itself. startTime accumulates the lengths of
	 * the items before it.
	 */
	private VideoItem buildVideoItemCircle(final Element element){
		VideoItem head = null;
		//构建一个视频项的循环链表
		totalTime = 0;
		VideoItem cursor = new VideoItem(this);
		head = cursor;
		List<ItemData> items = element.getData().getItems();
		for(int i=0;i<items.size();i++){
			ItemData item = items.get(i);
			VideoItem nextItem = new VideoItem(this);
			nextItem.index = i;
			nextItem.src = item.get("src");
			nextItem.fullPath = element.getDataProvider().getFilePrefix()+nextItem.src;
			nextItem.startTime = totalTime;

			long length = 5000;
			try{
				android.media.MediaMetadataRetriever retriever = new android.media.MediaMetadataRetriever();
				try{
					retriever.setDataSource(nextItem.fullPath);
					// The duration comes in milliseconds; any failure to read or parse it keeps
					// 5000.
					String length_info = retriever.extractMetadata(android.media.MediaMetadataRetriever.METADATA_KEY_DURATION);
					length = Long.parseLong(length_info);
				}finally{
					retriever.release();
				}
			}catch(Exception e){
				//ignore
			}
			nextItem.length = length;

			float volume = 1;
			try{
				// The item volume is a percentage clamped to 0..100 and scaled to 0..1, so "150"
				// gives 1.0 and "40" gives 0.4; a missing or bad value keeps 1.
				volume = Float.parseFloat(item.get("volume"));
				if(volume > 100)volume = 100;
				if(volume < 0)volume = 0;
				volume = volume / 100;
			}catch(Exception e){
				//ignore
			}
			nextItem.volume = volume;

			totalTime+=nextItem.length;

			cursor.next = nextItem;
			nextItem.previous = cursor;

			if(i==items.size()-1){
				nextItem.next = head.next;//尾部最后一个next置首部
				head.next.previous = nextItem;
			}

			cursor = nextItem;
		}
		listLength = items.size();
		return head.next;
	}

	@Override
	public void pause() {
		getVideoViewInuse().pause();
		state = ViewState.PAUSED;
	}

	@Override
	public void stop() {
		setVisibility(View.GONE);
		// Dropping the thread means the next play creates a new one, which replays the current
		// item from the start.
		stopChange();
		getVideoViewInuse().stopPlayback();
		state = ViewState.STOPPED;
	}
	private void startChange(){
		if(changeThread == null){
			changeThread = new ChangeThread();
			changeThread.start();
		}
	}

	private void stopChange(){
		if(changeThread != null){
			changeThread.requestStop();
			changeThread = null;
		}
		// Removes queued play requests so none fires after stopping.
		handler.removeMessages(0);
	}

	@Override
	public boolean doAction(ActionData aData) {
		boolean retVal = true;

		// Set even for unknown action types, so any action suspends automatic switching.
		userControlTime = new Date();

		String type = aData.get("type");
		if("play".equals(type)){
			play();
		}else if("pause".equals(type)){
			pause();
		}else if("stop".equals(type)){
			stop();
		}else if("rewind".equals(type)){
			backward();
		}else if("fastforward".equals(type)){
			forward();
		}else if("previous".equals(type)){
			previous();
		}else if("next".equals(type)){
			next();
		}else if("volume_down".equals(type)){
			volumeDown();
		}else if("volume_up".equals(type)){
			volumeUp();
		}else{
			retVal = false;
		}

		return retVal;
	}

	final boolean IsUserControlling(){
		long delta = new Date().getTime() - userControlTime.getTime();
		if(delta < 30000)return true; else return false;
	}

	private void playFile(){
		playFile(0);
	}
	/**
	 * Plays currentVideoItem on the idle view, skipping setVideoPath when that path was preloaded
	 * there, then swaps roles: the old view is stopped and loaded with the next item's path so the
	 * following switch can start it directly. A skipTime of 0 plays from the start.
	 */
	final void playFile(int skipTime){//根据当前的currentVideoItem来播放
		if(this.currentVideoItem == null)return;
		itemToLog = this.currentVideoItem;
		try{
			VideoView viewInuse = getVideoViewInuse();
			viewInuse.pause();

			String playPath = this.currentVideoItem.fullPath;
			VideoView viewIdle = getVideoViewIdle();

			if(!playPath.equals(viewIdle.getVideoPath())){
				viewIdle.setVideoPath(playPath);
			}
			if(skipTime > 0){
				viewIdle.seekTo(skipTime);
			}
			viewIdle.start();

			if(-1 != overrideVolume)
				volume  =  overrideVolume;
			else
				volume = this.currentVideoItem.volume;

			Log.i("playFileVolume",volume+"");
			viewIdle.setVolume(volume, volume);

			setVideoViewInuse(viewIdle);

			viewInuse.stopPlayback();

			viewInuse.setVideoPath(currentVideoItem.next.fullPath);

		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Walks the ring from the current item looking for the 0-based index; if no node matches, the
	 * current item and playback stay unchanged.
	 */
	private void playIndex(int index){
		VideoItem item = this.currentVideoItem;
		while (true){
			if(index == item.index){
				break;
			}
			item = item.next;
			if(item == this.currentVideoItem){
				item = null;
				break;
			}
		}
		if(item!=null){
			this.currentVideoItem = item;
			handler.sendEmptyMessage(0);
		}
	}

	private void playNext(){
		if(this.currentVideoItem == null)return;

		this.currentVideoItem = currentVideoItem.next;

		playFile();
	}

	final void previous(){
		if(this.currentVideoItem == null)return;

		this.currentVideoItem = currentVideoItem.previous;

		playFile();
	}

	private void backward(){
		if(ViewState.PLAYING == state || ViewState.WORKING == state){
			VideoView viewInuse = getVideoViewInuse();
			// Rewinds 10 s and clamps at 0, so a position of 4000 ms gives 0.
			int time = viewInuse.getCurrentPosition() - 10*1000;
			if(time <= 0)time = 0;
			viewInuse.stopPlayback();
			viewInuse.seekTo(time);
			viewInuse.start();
		}
	}

	private void forward(){
		if(ViewState.PLAYING == state || ViewState.WORKING == state){
			VideoView viewInuse = getVideoViewInuse();
			// Skips ahead 10 s, clamped to the file's duration.
			int time = viewInuse.getCurrentPosition() + 10*1000;
			int duration = viewInuse.getDuration();
			if(time>duration)time = duration;
			viewInuse.seekTo(time);
		}
	}

	private void volumeUp(){
		// Steps of 0.1, clamped to 0..1.
		volume += 0.1;
		if(volume < 0)volume = 0;
		if(volume > 1)volume = 1;
		getVideoViewInuse().setVolume(volume, volume);
	}

	private void volumeDown(){
		volume -= 0.1;
		if(volume < 0)volume = 0;
		if(volume > 1)volume = 1;
		getVideoViewInuse().setVolume(volume, volume);
	}

	@Override
	public void onCompletion(MediaPlayer mediaPlayer) {
		// Only in apiV1 mode, where the change thread does not switch items, does the end of a
		// file restart the list at index 0.
		if(apiV1Mode && (currentVideoItem != null)){
			playIndex(0);
		}
	}

	@Override
	public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
		//同步不是会停，正常的要继续播放
		if(changeThread != null) changeThread.interrupt();
		// The interrupt above cuts the change thread's sleep, and WORKING still counts as playing,
		// so the thread at once recomputes the position in sync mode or moves to the next item in
		// normal mode.
		this.state = ViewState.WORKING;
		return true;
	}

	@Override
	public void onPrepared(MediaPlayer mediaPlayer) {
		state = ViewState.WORKING;

		// Logged once per item played; the next file's preload prepares too.
		final VideoItem item = itemToLog;
		itemToLog = null;
		if(item != null){
			// sendLog runs on its own thread rather than inside the player callback.
			new Thread(){
				public void run() {
					sendLog("video", element.getData().get("id"), item.src);
				};
			}.start();
		}
	}

	private VideoView getVideoViewIdle(){
		if(videoViewInuse == null)videoViewInuse = videoView1;
		return (videoViewInuse == videoView1) ? videoView2 : videoView1;
	}

	private VideoView getVideoViewInuse(){
		if(videoViewInuse == null)videoViewInuse = videoView1;
		return videoViewInuse;
	}

	private void setVideoViewInuse(VideoView vInuse){
		videoViewInuse = vInuse;
	}
	@Override
	public void previousVideo() {
		handler.sendEmptyMessage(2);
	}

	@Override
	public void nextVideo() {
		handler.sendEmptyMessage(1);
	}

	@Override
	public void drawSnapshot(Canvas canvas) {
		try{
			VideoView viewInuse = getVideoViewInuse();
			android.media.MediaMetadataRetriever retriever = new android.media.MediaMetadataRetriever();
			Bitmap bmap;
			try{
				String playPath = this.currentVideoItem.fullPath;
				retriever.setDataSource(playPath);
				int position = viewInuse.getCurrentPosition();
				// The position is in milliseconds, while getFrameAtTime takes microseconds, hence
				// the multiplication by 1000; it returns the nearest sync frame.
				bmap = retriever.getFrameAtTime(position*1000L,MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
			}finally{
				retriever.release();
			}
			ViewGroup.LayoutParams params = getLayoutParams();
			int[] location = new int[2];
			getLocationInWindow(location);
			// The frame is scaled into this view's rectangle in window coordinates, sized by its
			// layout params.
			Rect des = new Rect(location[0],location[1],location[0]+params.width,location[1]+params.height);
			int w = bmap.getWidth(), h = bmap.getHeight();
			Rect src = new Rect(0,0,w,h);

			canvas.drawBitmap(bmap, src, des, new Paint());
			bmap.recycle();
		}catch(Exception e){
			//ignore
		}
	}

	@Override
	public Bitmap getSnapshot() {
		try{
			VideoView viewInuse = getVideoViewInuse();
			android.media.MediaMetadataRetriever retriever = new android.media.MediaMetadataRetriever();
			Bitmap bmap;
			try{
				String playPath = this.currentVideoItem.fullPath;
				retriever.setDataSource(playPath);
				int position = viewInuse.getCurrentPosition();
				bmap = retriever.getFrameAtTime(position*1000L,MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
			}finally{
				retriever.release();
			}
			ViewGroup.LayoutParams params = getLayoutParams();
			Bitmap bmpImage = Bitmap.createBitmap(params.width, params.height, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bmpImage);
			canvas.drawColor(Color.TRANSPARENT,PorterDuff.Mode.CLEAR);
			Rect dest = new Rect(0,0,params.width,params.height);
			int w = bmap.getWidth(), h = bmap.getHeight();
			Rect src = new Rect(0,0,w,h);
			canvas.drawBitmap(bmap, src, dest, new Paint());
			bmap.recycle();
			return bmpImage;
		}catch(Exception e){
			// Any failure, such as having no current item or no frame, yields null.
			return null;
		}
	}

	@Override
	public void apiV1(int action, String data) {
		apiV1Mode = true;
		try{
			if(TransitType.ApiV1Replay == action){
				// Replays the current item from its start.
				handler.sendEmptyMessage(0);
			}else if(TransitType.ApiV1Select == action){
				int index = Integer.parseInt(data);
				// Select takes a 0-based index.
				if(index >= 0 && index < listLength){
					playIndex(index);
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public void changeVideo(int index) {
		// changeVideo takes a 1-based index, so 1 selects the first item.
		if(index <= listLength && index > 0){
			playIndex(index - 1);
		}
	}

	@Override
	public void changeVolume(float value) {
		VideoView viewInuse = getVideoViewInuse();
		// The previous volume is kept for resumeVolume, and the override also applies to every
		// file that playFile starts until then.
		volumeTemp = volume;
		overrideVolume = value;
		Log.i("ChangeVolume",overrideVolume+"");
		viewInuse.setVolume(overrideVolume, overrideVolume);
	}

	@Override
	public void resumeVolume() {
		VideoView viewInuse = getVideoViewInuse();
		// Restores the saved volume only when changeVolume has stored one; otherwise the current
		// volume is reapplied.
		if(-1 != volumeTemp){
			volume = volumeTemp;
			if(-1 != overrideVolume)
				overrideVolume = -1;
		}
		Log.i("ResumeVolume",volume+"");
		viewInuse.setVolume(volume,volume);
	}
}
