/*
 * Plays a looping playlist of video files in a VideoView that fills the element's frame. On first
 * use, play builds a circular VideoItem list holding each clip's offset and length, then starts
 * the current clip; completion and playback errors step to the next node. In synchronized mode, a
 * SyncThread posts the clip that matches wall-clock time to handler, which switches to it unless a
 * user action came in the last 30 seconds. doAction maps control commands to stepping, seeking and
 * volume changes, and the snapshot methods grab the frame at the current position.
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.obreria.models.programdata.ActionData;
import com.obreria.models.programdata.ItemData;
import com.obreria.playercomponents.components.util.VideoView;
import com.obreria.playercomponents.core.Element;
import com.obreria.playercomponents.core.ViewState;
import com.obreria.playercomponents.implement.BaseElementView;

import java.util.Date;
import java.util.List;

public class Video extends BaseElementView implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener,
        MediaPlayer.OnPreparedListener{

    VideoView videoView;

    /**
     * Full URI of the clip last started; the snapshot methods read frames from it.
     */
    String currentUrl;
    /**
     * Playback volume in the 0 to 1 range, applied to both channels.
     */
    float volume = 0;
    /**
     * Set by setElement when the element's mode is "synchronized"; gates both the sync thread and
     * handler.
     */
    boolean sync = false;
    /**
     * Sum of all clip durations in milliseconds, the length of one lap of the ring; SyncThread
     * takes wall-clock time modulo this value.
     */
    long totalTime = 0;
    /**
     * Node now playing; null until play builds the ring, and still null if the element has no
     * items.
     */
    VideoItem currentVideoItem;

    /**
     * Time of the last doAction call; starting at the epoch means IsUserControlling is false until
     * a first action arrives.
     */
    private Date userControlTime = new Date(0);
    private SyncThread syncThread = null;

    /**
     * True within 30 seconds of the last doAction, so sync messages do not override a user's
     * manual control.
     */
    final boolean IsUserControlling()
    {
        return new Date().getTime() - userControlTime.getTime() < 1000 * 30;
    }

    public Video(Context context) {
        super(context);
        videoView = new VideoView(context);
        videoView.setOnCompletionListener(this);
        videoView.setOnErrorListener(this);
        videoView.setOnPreparedListener(this);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        lp.setMargins(0, 0, 0, 0);
        addView(videoView,  lp);
    }

    /**
     * Prefixes the node's url with the data provider's file prefix, restarts the view on that URI
     * and applies the node's own volume; any failure is only printed.
     */
    final void playCurrent()
    {
        try{
            String uri = element.getDataProvider().getFilePrefix() + currentVideoItem.url;
            videoView.stopPlayback();
            videoView.setVideoURI(Uri.parse(uri));
            currentUrl = uri;
            videoView.start();
            volume = currentVideoItem.volume;
            videoView.setVolume(volume, volume);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void startSync()
    {
        // Starts at most one thread: syncThread is non-null while one runs, and stopSync clears
        // it.
        if (sync && syncThread == null)
        {
            syncThread = new SyncThread(this);
            syncThread.start();
        }
    }

    private void stopSync()
    {
        if (syncThread != null){
            syncThread.requestStop();
            syncThread = null;
        }
        // Drops sync messages already queued, so none is handled after stopping.
        handler.removeMessages(0);
    }

    /**
     * Handles messages on the looper of the thread that constructs the Video, so playCurrent runs
     * there rather than on SyncThread. A message is applied only in synchronized mode, while
     * playing, with no recent user action and a non-empty ring.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg) {
            if (!sync) return;
            if ((state == ViewState.PLAYING || state == ViewState.WORKING)
                    && !IsUserControlling() && totalTime > 0)
            {
                currentVideoItem = (VideoItem) msg.obj;
                playCurrent();
            }
        }
    };

    /**
     * Builds a doubly linked ring with one node per item; the sentinel head only anchors the first
     * link. Each node's startTime is the running total before it, so durations of 10000 and 20000
     * ms give starts of 0 and 10000 and a totalTime of 30000. Returns the first node, or null when
     * there are no items.
     */
    private VideoItem buildVideoItemCircle(Element element)
    {
        totalTime = 0;
        VideoItem head = new VideoItem(this);
        VideoItem currentItem = head;

        List<ItemData> items = element.getData().getItems();
        for (int idx = 0; idx < items.size(); idx++)
        {
            ItemData node = items.get(idx);
            VideoItem item = new VideoItem(this);
            item.url = node.get("src");
            item.startTime = (int) totalTime;
            // Volume is given as a percentage and clamped to 0..100 first, so "50" becomes 0.5; a
            // missing or unparsable value keeps full volume 1.
            float volume = 1;
            try{
                volume = Float.parseFloat(node.get("volume"));
                if (volume > 100) volume = 100;
                if (volume < 0) volume = 0;
                volume = volume / 100f;
            }
            catch (Exception e)
            {

            }
            item.volume = volume;

            // Five seconds is used when the file's duration metadata cannot be read.
            long duration = 5 * 1000;
            try{
                String filePath = element.getDataProvider().getFilePrefix() + item.url;
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    retriever.setDataSource(filePath);
                    duration = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                } finally {
                    retriever.release();
                }
            }
            catch (Exception e)
            {

            }
            item.duration = duration;
            totalTime += item.duration;

            currentItem.next = item;
            item.previous = currentItem;

            // close the list into a ring
            if (idx == items.size() - 1){
                // Links the last node back to the first; with a single item, the node points to
                // itself in both directions.
                item.next = head.next;
                head.next.previous = item;
            }

            currentItem = item;
        }

        return head.next;
    }

    private void next()
    {
        // Stepping needs a built ring; before play, there is no node and the call does nothing.
        if (currentVideoItem == null) return;
        currentVideoItem = currentVideoItem.next;
        playCurrent();
    }

    private void previous()
    {
        if (currentVideoItem == null) return;
        currentVideoItem = currentVideoItem.previous;
        playCurrent();
    }

    private void backward()
    {
        if (state == ViewState.PLAYING || state == ViewState.WORKING) {
            int currentPosition = videoView.getCurrentPosition();
            // Rewinds 10 seconds, clamped at the start: at 4000 ms the target is negative and
            // becomes 0.
            int backwardForward = currentPosition - 10 * 1000;
            if (backwardForward <= 0) {
                backwardForward = 0;
            }
            videoView.stopPlayback();
            videoView.seekTo(backwardForward);
            videoView.start();
        }
    }

    private void forward()
    {
        if (state == ViewState.PLAYING || state == ViewState.WORKING) {
            int currentPosition = videoView.getCurrentPosition();
            int backwardForward = currentPosition + 10 * 1000;
            int videoDuration = videoView.getDuration();
            // Clamped to the clip's length, so from 55000 ms in a 60000 ms clip the seek goes to
            // 60000 rather than 65000.
            if (backwardForward >= videoDuration) {
                backwardForward = videoDuration;
            }
            videoView.seekTo(backwardForward);
        }
    }

    private void volumeUp()
    {
        // Steps of 0.1 are kept within 0..1; only the live volume changes, so the next playCurrent
        // restores the node's own volume.
        volume = (float)(volume + 0.1);
        if (volume < 0) volume = 0;
        if (volume > 1) volume = 1;
        videoView.setVolume(volume, volume);
    }

    private void volumeDown()
    {
        volume = (float)(volume - 0.1);
        if (volume < 0) volume = 0;
        if (volume > 1) volume = 1;
        videoView.setVolume(volume, volume);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        next();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion and the ring advances by only one clip.
        next();
        return true;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        if (currentVideoItem != null) {
            // The log is sent on a new thread so the prepared callback returns without waiting for
            // it.
            new Thread() {
                @Override
                public void run() {
                    sendLog("video",
                            element.getData().get("id"),
                            currentVideoItem.url);
                }
            }.start();
        }
    }

    @Override
    public void pause() {
        videoView.pause();
        state = ViewState.PAUSED;
    }

    @Override
    public void drawSnapshot(Canvas canvas)
    {
        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            Bitmap bmp;
            try {
                // Reads the frame from the file rather than from the view; the position in
                // milliseconds is scaled to the microseconds getFrameAtTime expects, and the
                // nearest sync frame is taken.
                retriever.setDataSource(currentUrl);
                int pos = videoView.getCurrentPosition();
                bmp = retriever.getFrameAtTime((long) pos * 1000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
            } finally {
                retriever.release();
            }
            ViewGroup.LayoutParams p = getLayoutParams();
            int[] location = new int[2];
            this.getLocationInWindow(location);
            // Places the frame where this view sits in the window, scaled to its layout width and
            // height.
            Rect dstRect = new Rect(location[0], location[1],
                    location[0] + p.width, location[1] + p.height);

            int srcWidth = bmp.getWidth();
            int srcHeight = bmp.getHeight();

            Rect srcRect = new Rect(0, 0, srcWidth, srcHeight);
            canvas.drawBitmap(bmp, srcRect, dstRect, new Paint());
            bmp.recycle();
        }
        catch (Exception e)
        {
        }
    }

    @Override
    public Bitmap getSnapshot()
    {
        Bitmap bmp = null;

        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(currentUrl);
                int pos = videoView.getCurrentPosition();
                bmp = retriever.getFrameAtTime((long) pos * 1000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
            } finally {
                retriever.release();
            }
            ViewGroup.LayoutParams p = getLayoutParams();
            // The output bitmap has the layout params' size and starts fully transparent; the
            // frame is stretched to fill it.
            Bitmap bmpFor = Bitmap.createBitmap(p.width, p.height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bmpFor);
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            Rect dstRect = new Rect(0, 0, p.width, p.height);
            int srcWidth = bmp.getWidth();
            int srcHeight = bmp.getHeight();

            Rect srcRect = new Rect(0, 0, srcWidth, srcHeight);
            canvas.drawBitmap(bmp, srcRect, dstRect, new Paint());
            bmp.recycle();
            bmp = bmpFor;
        }
        catch (Exception e)
        {
            // Any failure yields null instead of a partly drawn bitmap.
            bmp = null;
        }

        return bmp;
    }

    @Override
    public void play() {
        setVisibility(View.VISIBLE);
        // The ring is built only once; later calls reuse it and keep the current position.
        if (currentVideoItem == null){
            currentVideoItem = buildVideoItemCircle(element);
        }

        if (currentVideoItem == null) return;

        // Already running: playback is left alone.
        if (state == ViewState.PLAYING ||
            state == ViewState.WORKING)
        {

        }
        else if (state == ViewState.PAUSED)
        {
            // Resumes the paused clip at its position instead of restarting it.
            videoView.start();
        }
        else
        {
            playCurrent();
        }

        startSync();

        // Set on every path past an empty ring, including a resume from pause.
        state = ViewState.WORKING;
    }

    @Override
    public void prepare() {
        state = ViewState.PREPARING;
    }

    @Override
    public void release() {
        try {
            if (videoView != null) {
                // Releases the view's drawing surface; errors are ignored so the views are still
                // removed and the state reset.
                videoView.getHolder().getSurface().release();
            }
        } catch (Exception e) {

        }
        removeAllViews();
        state = ViewState.INITIAL;
    }

    @Override
    public void resumeVolume() {
    }

    @Override
    public void changeVolume(float vol) {
    }

    @Override
    public void setElement(Element data)
    {
        super.setElement(data);
        try {
            // Any other or missing mode gives false; if reading the data throws, sync keeps its
            // earlier value.
            sync = "synchronized".equals(element.getData().get("mode"));
        }
        catch (Exception e){}
    }

    @Override
    public boolean doAction(ActionData data) {
        // Recorded for every action, even an unknown type, which suspends sync switching for 30
        // seconds.
        userControlTime = new Date();
        String type = data.get("type");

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
            // Unknown types return false; the nine known ones return true.
            return false;
        }

        return true;
    }

    @Override
    public void stop() {
        setVisibility(View.GONE);
        // Sync stops before playback does, so a queued message cannot restart a clip after the
        // view is stopped.
        stopSync();
        videoView.stopPlayback();
        state = ViewState.STOPPED;
    }
}
