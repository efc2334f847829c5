/*
 * Hosts a scrolling or inserted text element as a free-standing view rather than as part of a
 * program layout. loadData turns its input into an Element placed at the origin and sized from the
 * player's current layout params, attaches the inner TextInsert view, and hands the element down
 * to it and its TextInsertView. play, pause, stop and the snapshot calls are all forwarded to that
 * inner view, which tracks its own State. layout() applies new params on the UI thread, and
 * reset() detaches the inner view so it can be loaded again.
 */
package com.obreria.playercomponents;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.obreria.models.programdata.ActionData;
import com.obreria.models.programdata.ElementData;
import com.obreria.models.programdata.ElementDataHelper;
import com.obreria.models.programdata.ItemData;
import com.obreria.playercomponents.components.util.TextInsertView;
import com.obreria.playercomponents.core.Element;
import com.obreria.playercomponents.implement.BaseElementView;

public class TextInsertPlayer extends FrameLayout implements TextInsertView.Ilayoutable {
    /**
     * Created once in the constructor and reused across loads; it is attached only by loadData and
     * detached by reset.
     */
    TextInsert text;

    public TextInsertPlayer(Context context) {
        super(context);
        text = new TextInsert(context);

    }

    public void drawSnapshot(android.graphics.Canvas canvas) {

        text.drawSnapshot(canvas);
    }

    public Bitmap getSnapshot() {
        return text.getSnapshot();
    }

    /**
     * Runs on the UI thread through post. The player keeps the given margins, while the inner view
     * and its text view get copies with zero margins, so both fill the player from its top-left
     * corner.
     */
    public void layout(final FrameLayout.LayoutParams params) {
        this.post(new Runnable() {

            @Override
            public void run() {
                TextInsertPlayer.this.setLayoutParams(params);
                FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams((ViewGroup.MarginLayoutParams) params);
                params2.setMargins(0, 0, 0, 0);
                text.setLayoutParams(new FrameLayout.LayoutParams((ViewGroup.MarginLayoutParams) params2));
                text.textView.setLayoutParams(new FrameLayout.LayoutParams((ViewGroup.MarginLayoutParams) params2));
            }
        });

    }

    /**
     * Accepts a String to parse or a ready ElementData; an object of any other type leaves data
     * null, yet an element is still built and attached. A null argument attaches nothing and
     * returns null. Layout params must already be set, since their width and height size the
     * element. The inner view must have no parent when added, so call reset before loading again.
     */
    public Object loadData(Object obj) {

        ElementData data = null;
        if (obj != null) {
            if (obj instanceof String) {
                data = ElementDataHelper.parse((String) obj);

            } else if (obj instanceof ElementData) {
                data = (ElementData) obj;
            }


            android.view.ViewGroup.LayoutParams lp = this.getLayoutParams();

            Element ele = new Element();
            ele.y = 0;
            ele.x = 0;
            ele.width = lp.width;
            ele.height = lp.height;


            ele.setContext(getContext());
            ele.setData(data);

            // Added before setElement so the element is handed to a view that is already in the
            // player.
            this.addView(text);
            text.setElement(ele);
        }
        return data;
    }

    public void pause() {
        text.pause();
    }

    public void play() {
        text.play();
    }

    public void reset() {
        // Removing the inner view undoes the addView in loadData.
        text.stop();
        this.removeAllViews();
    }

    public void stop() {
        text.stop();
    }

    enum State {
        NONE, PLAYING, PAUSED, STOPED
    }

    /**
     * Starts in NONE with its text view hidden; the text view only becomes visible when play is
     * called.
     */
    public class TextInsert extends BaseElementView implements TextInsertView.IChangeCallback {
        State state = State.NONE;
        TextInsertView textView;

        public TextInsert(Context context) {
            super(context);
            // Passes the outer player as the layoutable callback so the text view can resize the
            // player.
            textView = new TextInsertView(context, TextInsertPlayer.this);
            this.addView(textView);
            textView.setVisibility(View.GONE);
        }

        @Override
        public boolean doAction(ActionData data) {

            return false;
        }

        @Override
        public void drawSnapshot(Canvas canvas) {
            try {
                // A stopped view contributes nothing, and any drawing error is swallowed, so a
                // snapshot simply lacks the text.
                if (state != State.STOPED) {
                    textView.drawSnapshot(canvas);
                }

            } catch (Exception e) {

            }

        }


        @Override
        public Bitmap getSnapshot() {
            Bitmap bitmap = null;
            try {
                if (state != State.STOPED) {
                    bitmap = textView.getSnapshot();
                }

            } catch (Exception e) {

            }
            return bitmap;
        }

        @Override
        public void pause() {
            textView.pause();
            state = State.PAUSED;
        }

        @Override
        public void play() {
            this.setVisibility(View.VISIBLE);
            // Only starts the text view when not already playing, so repeated play calls do not
            // restart it; from PAUSED it calls start again.
            if (state != State.PLAYING) {
                textView.setVisibility(View.VISIBLE);
                textView.start();
            }
            state = State.PLAYING;

        }

        @Override
        public void setElement(Element element) {

            super.setElement(element);
            textView.setElement(element);
        }

        @Override
        public void stop() {
            this.setVisibility(View.GONE);
            textView.stop();
            textView.setVisibility(View.GONE);
            state = State.STOPED;
        }


        @Override
        public boolean topMost() {
            return true;
        }

        /**
         * Reads the item at the given index and logs its content with speed and times. A missing
         * or non-numeric speed or times falls back to 1.
         */
        @Override
        public void change(int index) {
            ItemData item = element.getData().getItems().get(index);
            String text = item.get("content");


            int speed = 1;
            try {
                speed = Integer.parseInt(item.get("speed"));
            } catch (Exception e) {
            }
            int times = 1;
            try {
                times = Integer.parseInt(item.get("times"));
            } catch (Exception e) {
            }

            String log = text;
            // Content longer than 50 characters is logged as its first 49. For example, a
            // 60-character text logs 49 characters, while a text of exactly 50 is logged whole.
            if (log.length() > 50) {
                log = log.substring(0, 49);
            }

            sendLog("text", element.getData().get("id"), log, speed, times);
        }

        @Override
        public void changeVolume(float volume) {

        }

        @Override
        public void resumeVolume() {

        }


    }

}
