/*
 * Plays an element's audio items one after another through a single MediaPlayer, wrapping back to
 * the first item after the last. prepare must run first to create the player and register this
 * object as its completion, error and prepared listener. play either resumes after a pause or
 * starts the sequence with playOne. Completion and errors each move on to the next item. Items
 * that fail are skipped until as many consecutive failures as there are items have occurred, at
 * which point the state becomes STOPPED.
 */
package com.obreria.playercomponents.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.text.TextUtils;

import com.obreria.models.programdata.ActionData;
import com.obreria.models.programdata.ItemData;
import com.obreria.playercomponents.annotation.ElementTypeAttribute;
import com.obreria.playercomponents.core.ViewState;
import com.obreria.playercomponents.implement.BaseElementView;

import java.util.List;

@ElementTypeAttribute(id = "c", type = "audio")
public class Audio extends BaseElementView implements
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener {
    /**
     * Created by prepare and set to null by release; play and playOne assume prepare has already
     * run.
     */
    MediaPlayer audioPlayer;
    /**
     * Index of the next item to play. It wraps modulo the item count and is reset to 0 by stop.
     */
    int index;
    /**
     * Counts consecutive failed attempts; it is cleared on a successful start or when playback
     * gives up.
     */
    private int failures;

    public Audio(Context context) {
        super(context);

    }

    private void playOne() {
        // If an exception is thrown before count is set, count stays 0, so the check below stops
        // playback at once instead of retrying.
        int count = 0;
        try {
            List<ItemData> items = element.getData().getItems();
            if (items == null || items.size() == 0) {
                return;
            }
            count = items.size();
            ItemData data = items.get(index++);
            // With 3 items, successive calls play indices 0, 1, 2 and then wrap back to 0.
            index %= items.size();

            String path = data.get("src");
            path = element.getDataProvider().getFilePrefix() + path;
            // Resets the player to its idle state, which setDataSource requires on a player that
            // has already been used.
            audioPlayer.reset();
            audioPlayer.setDataSource(path);

            // The synchronous prepare lets start follow immediately.
            audioPlayer.prepare();
            audioPlayer.start();
            failures = 0;

            sendLog("audio", element.getData().get("id"),
                    path);
            // Volume is applied per item, after start.
            this.setVolume(data);

        } catch (Exception e) {
            e.printStackTrace();
            // Each retry advances to the next item. With 3 items that all fail, three attempts are
            // made: failures 1 and 2 retry, and 3 stops with state STOPPED.
            if (++failures < count) {
                playOne();
            } else {
                failures = 0;
                state = ViewState.STOPPED;
            }
        }
    }

    /**
     * A missing or empty value keeps the current volume, and non-numeric text is ignored.
     * Otherwise the value is clamped to 0..100 and scaled to 0..1, so "150" gives 1.0 and "40"
     * gives 0.4.
     */
    private void setVolume(ItemData data) {

        if (audioPlayer != null) {
            String vol = data.get("volume");
            if (vol == null || TextUtils.isEmpty(vol)) {
                return;
            }
            try {
                float volume = Float.parseFloat(vol);
                if (volume > 100) {
                    volume = 100;
                }
                if (volume < 0) {
                    volume = 0;
                }
                volume = volume / 100;
                audioPlayer.setVolume(volume, volume);
            } catch (Exception ex) {

            }
        }

    }


    @Override
    public boolean doAction(ActionData data) {
        return false;
    }

    @Override
    public void drawSnapshot(Canvas canvas) {

    }

    @Override
    public Bitmap getSnapshot() {

        return null;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {

        // Moving straight to the next item makes the list loop indefinitely until stop or release.
        playOne();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        playOne();
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        return true;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        state = ViewState.WORKING;

    }

    @Override
    public void pause() {
        if (audioPlayer != null && audioPlayer.isPlaying()) {
            audioPlayer.pause();
        }
        state = ViewState.PAUSED;
    }

    @Override
    public void play() {
        // When already PLAYING or WORKING, only the state is set to PLAYING. PAUSED resumes the
        // current item. Any other state starts over through playOne.
        if (state != ViewState.PLAYING && state != ViewState.WORKING) {
            if (state == ViewState.PAUSED) {
                audioPlayer.start();
            } else {
                // State is set before playOne, and the method returns afterward, so a STOPPED set
                // by playOne when all items fail is not overwritten.
                state = ViewState.PLAYING;
                playOne();
                return;
            }
        }
        state = ViewState.PLAYING;
    }

    @Override
    public void prepare() {
        // Frees any earlier player first, then moves from the INITIAL set by release to PREPARING.
        release();

        audioPlayer = new MediaPlayer();
        audioPlayer.setOnCompletionListener(this);
        audioPlayer.setOnErrorListener(this);
        audioPlayer.setOnPreparedListener(this);

        state = ViewState.PREPARING;
    }

    @Override
    public void release() {
        if (audioPlayer != null) {
            try {
                audioPlayer.reset();
                audioPlayer.release();
                audioPlayer = null;
            } catch (Exception ex) {

            }
        }
        // Reached even when reset or release throws.
        state = ViewState.INITIAL;
    }

    @Override
    public void stop() {
        if (audioPlayer != null) {
            audioPlayer.stop();
        }
        // A later play from STOPPED goes through playOne, which resets the player and begins at
        // the first item.
        index = 0;
        state = ViewState.STOPPED;
    }

    @Override
    public boolean topMost() {
        return true;
    }

    @Override
    public void changeVolume(float volume) {

    }

    @Override
    public void resumeVolume() {

    }

}
