/*
 * Shows the text items of an element's data, one at a time, as a horizontally scrolling strip
 * drawn on a translucent SurfaceView placed on top. start() creates a DrawThread and starts it at
 * once if the surface exists; otherwise SurfaceHolderCallback starts it when the surface is
 * created. The thread calls buildTextItem, which renders the text into a padded bitmap and asks
 * the Ilayoutable host to resize the view. It then copies a view-wide window of that bitmap to the
 * surface and moves the window by the item's speed between 50 ms sleeps. When the text has
 * scrolled out, it builds the next item and reports its position through IChangeCallback. The
 * fields currentItem, index and paused are shared between the calling thread and the draw thread.
 */
package com.obreria.playercomponents.components.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.obreria.models.programdata.ItemData;
import com.obreria.playercomponents.core.Element;

import java.util.List;

public class TextInsertView extends SurfaceView {

    /**
     * These are the values of the element's "position" setting; any other value leaves all margins
     * at zero, which is the same as top.
     */
    private final static String POS_TOP = "top";
    private final static String POS_BOTTOM = "bottom";
    private final static String POS_MIDDLE = "center";
    Element element;
    SurfaceHolder holder;
    private Ilayoutable layoutable;

    public TextInsertView(Context context, Ilayoutable layoutable) {
        super(context);
        this.layoutable = layoutable;
        this.setZOrderOnTop(true);
        holder = getHolder();
        holder.setFormat(PixelFormat.TRANSLUCENT);
        holder.addCallback(new SurfaceHolderCallback(this));
    }

    IChangeCallback changeCallback;
    DrawThread drawThread;
    boolean surfaceOk = false;
    boolean startWhenSurfaceOK = false;
    /**
     * This is the item being scrolled; it is null before the first build, when the list is empty,
     * and after the draw thread ends.
     */
    TextItem currentItem = null;
    /**
     * Index of the next item to build; buildTextItem increments it after use, so index - 1 is the
     * item on screen.
     */
    int index = 0;

    /**
     * Picks items[index % size] and parses its style. Missing or bad numbers fall back to black,
     * white, 40 and 1. The view is sized to the text height, and a bitmap is drawn only for "rl"
     * or "lr". For example, with 3 items and index 4, item 1 is built and index becomes 2.
     */
    final void buildTextItem() {
        List<ItemData> items = element.getData()
                .getItems();
        if (items == null || items.size() == 0) {
            currentItem = null;
            return;
        }
        index = index % items.size();
        ItemData item = items.get(index);
        index++;
        String content = item.get("content");

        // colors are stored as RGB values; adding 0xff000000 makes them opaque
        int backColor = Color.BLACK;
        try {
            // Adding 0xff000000 sets the alpha byte, so 255 becomes 0xFF0000FF. A parse failure,
            // including a null value, keeps the default.
            backColor = Integer.parseInt(item.get("backcolor")) + 0xff000000;
        } catch (Exception ex) {
        }
        int textColor = Color.WHITE;
        try {
            textColor = Integer.parseInt(item.get("forecolor")) + 0xff000000;
        } catch (Exception ex) {
        }
        String font = item.get("font");
        float fontsize = 40.0f;
        try {
            fontsize = Float.parseFloat(item.get("fontsize"));
        } catch (Exception ex) {
        }
        boolean ifBold = Boolean.parseBoolean(item.get("bold"));
        boolean ifItalic = Boolean.parseBoolean(item.get("italic"));
        boolean ifUnderline = Boolean.parseBoolean(item.get("underline"));
        boolean ifStrikeOut = Boolean.parseBoolean(item.get("strikeout"));
        boolean ifTransparent = Boolean.parseBoolean(item.get("transparent"));
        String moveDirection = item.get("movedirection");

        int speed = 1;
        try {
            speed = Integer.parseInt(item.get("speed"));
        } catch (Exception ex) {
        }

        // The transparent flag overrides any parsed back color.
        if (ifTransparent)
            backColor = Color.TRANSPARENT;

        Paint painter = new Paint();
        painter.setFlags(Paint.ANTI_ALIAS_FLAG);
        painter.setTextSize(fontsize);
        painter.setColor(textColor);


        // A null font name falls back to sans serif; bold and italic are ORed into one style for
        // the derived typeface.
        Typeface typeface = font != null ? Typeface.create(font, Typeface.NORMAL) : Typeface.SANS_SERIF;
        int style = 0;
        if (ifBold)
            style = style | Typeface.BOLD;
        if (ifItalic)
            style = style | Typeface.ITALIC;
        painter.setTypeface(Typeface.create(typeface, style));
        painter.setUnderlineText(ifUnderline);
        painter.setStrikeThruText(ifStrikeOut);

        Bitmap bitmap = null;

        Paint.FontMetrics fontMetrics = painter.getFontMetrics();
        // The strip height runs from the font's top to its descent, rounded up, plus 2 pixels. For
        // example, top -38.2 and descent 9.6 give ceil(47.8) + 2 = 50.
        int height = (int) (Math.ceil(fontMetrics.descent - fontMetrics.top) + 2);
        String position = element.getData().get("position");

        // The layout starts at the element's size; the height is then cut to the text height and
        // the top margin places the strip. With an element height of 300 and a strip of 50,
        // "bottom" gives a margin of 250 and "center" gives 150 - 25 = 125.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(element.width, element.height);
        if (POS_BOTTOM.equals(position)) {
            params.setMargins(0, element.height - height, 0, 0);
        } else if (POS_TOP.equals(position)) {
            params.setMargins(0, 0, 0, 0);
        } else if (POS_MIDDLE.equals(position)) {
            params.setMargins(0, element.height / 2 - height / 2, 0, 0);
        }
        params.height = height;
        layoutable.layout(params);


        if (moveDirection.equalsIgnoreCase("rl") ||
                moveDirection.equalsIgnoreCase("lr")) {
            float width = painter.measureText(content);
            // Text wider than 20000 pixels is cut to the characters that fit in 20000, measured
            // forward, so the bitmap width stays bounded.
            if (width > 20000) {
                width = 20000f;
                content = content.substring(0, painter.breakText(content, true, 20000f, null));
            }
            // text is padded by one view width on each side so it can scroll fully in and out
            bitmap = Bitmap.createBitmap((int) (Math.floor(width + 0.5) + params.width * 2), (int) Math.floor(params.height + 0.5), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(backColor);
            // The text starts at x = view width, so the first view-wide window is empty
            // background. The baseline sits at -ascent, which puts the text's top at y = 0.
            canvas.drawText(content, params.width, -painter.getFontMetrics().ascent, painter);
        }

        // For a direction other than "rl" or "lr", the bitmap stays null, and the run loop treats
        // the item as unbuilt and rebuilds each cycle.
        TextItem ti = new TextItem(this);
        ti.bitmap = bitmap;
        ti.speed = speed;
        ti.moveDirection = moveDirection;
        currentItem = ti;
    }

    /**
     * Draws the current frame into another canvas at this view's position in the window, without
     * clearing what lies beneath it.
     */
    public void drawSnapshot(Canvas canvas) {
        if (drawThread != null) {
            int[] location = new int[2];
            getLocationInWindow(location);
            drawThread.copyImage(canvas, false, location);
        }
    }

    /**
     * Returns a bitmap the size of the view's layout params, holding the current frame on a
     * cleared background; returns null when no thread exists.
     */
    public Bitmap getSnapshot() {
        if (drawThread == null)
            return null;
        ViewGroup.LayoutParams params = getLayoutParams();
        Bitmap ret = Bitmap.createBitmap(params.width, params.height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(ret);
        drawThread.copyImage(canvas, true, new int[]{0, 0});
        return ret;
    }


    volatile boolean paused = false;

    /**
     * The draw thread keeps looping and sleeping but neither draws nor advances while paused;
     * start() clears the flag.
     */
    public void pause() {
        paused = true;
    }

    public void setChangeCallback(IChangeCallback changeCallback) {
        this.changeCallback = changeCallback;
    }

    public void setElement(Element element) {
        this.element = element;
    }

    /**
     * Any previous thread is stopped and joined first, so only one DrawThread touches the surface
     * and the shared item.
     */
    public void start() {
        stop();
        drawThread = new DrawThread(TextInsertView.this);
        if (surfaceOk)
            drawThread.start();
        else
            startWhenSurfaceOK = true;
        paused = false;
    }

    /**
     * Waits for the thread to end, which also clears currentItem; an interrupt during join is
     * swallowed and leaves drawThread set.
     */
    public void stop() {
        try {
            if (drawThread != null) {
                drawThread.requestStop();
                drawThread.join();
                drawThread = null;
            }
        } catch (Exception ex) {
        }
    }

    public interface IChangeCallback {
        public void change(int index);
    }

    public interface Ilayoutable {
        void layout(FrameLayout.LayoutParams layoutParams);
    }

    static class DrawThread extends Thread {
        final TextInsertView view;

        public DrawThread(final TextInsertView view) {
            super("TextView.DrawThread");
            this.view = view;
        }

        /**
         * The source is a view-wide window beginning at offset. For other directions the rectangle
         * stays empty. The destination is the view's size at startPosInCanvas.
         */
        final void copyImage(Canvas canvas, boolean ifClearBackground, int[] startPosInCanvas) {
            Rect src = new Rect();
            ViewGroup.LayoutParams params = view.getLayoutParams();

            if (view.currentItem.moveDirection.equalsIgnoreCase("rl") ||
                    view.currentItem.moveDirection.equalsIgnoreCase("lr")) {
                src.set(offset, 0, offset + params.width, params.height);
            }
            if (ifClearBackground)
                canvas.drawColor(0, PorterDuff.Mode.CLEAR);
            canvas.drawBitmap(view.currentItem.bitmap, src, new Rect(startPosInCanvas[0], startPosInCanvas[1],
                    startPosInCanvas[0] + params.width,
                    startPosInCanvas[1] + params.height
            ), new Paint());
        }


        /**
         * Left edge of the visible window inside the item bitmap, in pixels.
         */
        private int offset = 0;

        /**
         * Advances offset by speed and reports the end of the scroll. With a 1300-wide bitmap and
         * a 400-wide view, "rl" runs offset from 0 to 900, which takes 180 steps at speed 5. "lr"
         * runs it from 900 down to 0. Any other direction never finishes.
         */
        private boolean finished() {
            boolean ret = false;
            ViewGroup.LayoutParams params = view.getLayoutParams();
            if (view.currentItem.moveDirection.equalsIgnoreCase("lr")) {
                offset -= view.currentItem.speed;
                if (offset <= 0) {
                    ret = true;
                }
            }
            if (view.currentItem.moveDirection.equalsIgnoreCase("rl")) {
                offset = offset + view.currentItem.speed;
                if (offset >= (view.currentItem.bitmap.getWidth() - params.width)) {
                    ret = true;
                }
            }
            return ret;
        }

        /**
         * "rl" starts on the empty left padding, so the text enters from the right; "lr" starts on
         * the right padding, so the text enters from the left.
         */
        private void initializeOffset() {
            if (view.currentItem == null || view.currentItem.bitmap == null) {
                return;
            }
            ViewGroup.LayoutParams params = view.getLayoutParams();
            if (view.currentItem.moveDirection.equalsIgnoreCase("rl")) {
                offset = 0;
            } else if (view.currentItem.moveDirection.equalsIgnoreCase("lr")) {
                offset = view.currentItem.bitmap.getWidth() - params.width;
            }
        }

        private volatile boolean stopRequested = false;

        /**
         * The interrupt wakes the thread from its sleep, which makes the loop break at once
         * instead of waiting up to 50 ms.
         */
        public synchronized void requestStop() {
            stopRequested = true;
            interrupt();
        }

        @Override
        public void run() {


            view.buildTextItem();
            initializeOffset();
            if (view.changeCallback != null && view.currentItem != null) {
                // The index was advanced by the build; a negative result is wrapped by the list
                // size.
                int pos = view.index - 1;
                if (pos < 0)
                    pos = pos + view.element.getData().getItems().size();
                view.changeCallback.change(pos);
            }

            while (!stopRequested) {
                try {
                    if (!view.paused) {
                        if (view.currentItem == null || view.currentItem.bitmap == null) {
                            view.buildTextItem();
                            initializeOffset();
                        } else {
                            Canvas canvas = null;
                            try {
                                synchronized (view.holder) {
                                    // The canvas is posted in finally, so the surface is released
                                    // even when copyImage throws.
                                    canvas = view.holder.lockCanvas();
                                    copyImage(canvas, true, new int[]{0, 0});
                                }
                            } catch (Exception ex) {
                            } finally {
                                if (canvas != null)
                                    view.holder.unlockCanvasAndPost(canvas);
                            }
                            if (finished()) {
                                // With an empty list the current item is kept, so its scroll
                                // starts again from the beginning.
                                if (view.element.getData().getItems().size() != 0) {
                                    view.buildTextItem();
                                }
                                initializeOffset();
                                if (view.changeCallback != null && view.currentItem != null) {
                                    // index already points past the item just built
                                    view.changeCallback.change((view.index - 1) % view.element.getData().getItems().size());
                                }
                            }
                        }
                    }
                    try {
                        // This caps the frame rate at about 20 frames per second; the scroll speed
                        // is in pixels per frame.
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        // An interrupt comes from requestStop, so the loop ends without rechecking
                        // the flag.
                        break;
                    }
                } catch (Exception e) {
                    // Any other failure, for example in buildTextItem, is printed and the loop
                    // goes on to the next cycle.
                    e.printStackTrace();
                }
            }
            // Clearing the item makes the next thread rebuild from the current index.
            view.currentItem = null;
        }


    }

    static class SurfaceHolderCallback implements SurfaceHolder.Callback {
        final TextInsertView view;

        SurfaceHolderCallback(final TextInsertView view) {
            this.view = view;
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        /**
         * A thread that was already started makes Thread.start throw, and the catch absorbs this;
         * startWhenSurfaceOK is never reset here.
         */
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            view.surfaceOk = true;
            if (view.startWhenSurfaceOK) {
                try {
                    if (view.drawThread != null)
                        view.drawThread.start();
                } catch (Exception ex) {
                }
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // Losing the surface stops and joins the thread, so it never locks a canvas that is
            // gone.
            view.surfaceOk = false;
            view.stop();
        }
    }

    /**
     * The default direction "rl" is always replaced by buildTextItem with the item's own
     * movedirection value.
     */
    static class TextItem {
        final TextInsertView view;
        public Bitmap bitmap;
        public String moveDirection;
        public int speed;

        TextItem(TextInsertView view) {
            this.view = view;
            moveDirection = "rl";
        }
    }


}
