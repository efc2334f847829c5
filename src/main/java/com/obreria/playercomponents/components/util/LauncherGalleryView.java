package com.obreria.playercomponents.components.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.obreria.models.programdata.ItemData;
import com.obreria.playercomponents.core.Element;
import com.obreria.playercomponents.implement.BaseElementView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a series of images in turn, each for its own length. Depends on the system time.
 *
 */

public class LauncherGalleryView extends SurfaceView {

    BaseElementView elementView;

    IChangeCallback changeCallback;

    Element element;

    boolean surfaceOk = false;

    boolean startWhenSurfaceOk = false;

    ChangeThread changeThread;

    DrawThread drawThread;

    DecodeThread task;

    SurfaceHolder holder;

    ImageItem currentImageItem = null;

    private List<ImageItem> imageItemList = new ArrayList<ImageItem>();

    long totalTime = 0;

    public LauncherGalleryView(Context context) {
        super(context);
        holder = getHolder();
        holder.addCallback(new SurfaceHolderCallback(this));
        // A translucent surface on top, so areas cleared to transparent while drawing show
        // whatever lies beneath the view.
        setZOrderOnTop(true);
        holder.setFormat(PixelFormat.TRANSLUCENT);
    }

    /**
     * Builds a circular doubly linked ring of items from the element's data, with a header node
     * used only to reach the first item. For example, "len" values "2" and "3.5" give lengths 2000
     * and 3500 ms, start times 0 and 2000, and totalTime 5500. With no data items,
     * currentImageItem ends up null.
     */
    final void buildImageItemCircle(Element element) {

        totalTime = 0;

        ImageItem header = new ImageItem(LauncherGalleryView.this);
        List<ItemData> dataItems = element.getData().getItems();
        ImageItem last = header;

        for (int index = 0; index < dataItems.size(); ++ index) {
            ItemData data = dataItems.get(index);
            ImageItem item = new ImageItem(LauncherGalleryView.this);
            imageItemList.add(item);
            item.index = index;
            item.url = data.get("src");
            item.animation = data.get("animation");
            item.startTime = (int) totalTime;
            last.next = item;
            item.previous = last;
            // The last item closes the ring back to the first, so with one item that item is its
            // own next and previous.
            if (index == dataItems.size() - 1) {
                item.next = header.next;
                header.next.previous = item;
            }
            String lenstr = data.get("len");
            // A missing or empty "len" keeps the item's default length of 5000 ms.
            if (lenstr != null && !TextUtils.isEmpty(lenstr)) {
                try {
                    item.length = (int) (1000 * Double.parseDouble(lenstr));
                    totalTime += item.length;
                } catch (Exception ex) {
                }
            }
            last = item;
        }
        currentImageItem = header.next;
    }

    /**
     * Draws the current bitmap at the origin. currentImageItem must be non-null here.
     */
    public void doScreenPrt(Canvas canvas) {
        if (currentImageItem.bitmap != null)
            canvas.drawBitmap(currentImageItem.bitmap, 0, 0, new Paint());
    }

    /**
     * Only slide changes stop; the draw thread keeps running and finishes any animation in
     * progress.
     */
    public void pause() {
        if (changeThread != null) {
            changeThread.setPaused(true);
        }
    }

    public void setChangeCallback(IChangeCallback callback) {
        changeCallback = callback;
    }

    public void setElement(Element element) {
        this.element = element;
    }

    public void setElementView(BaseElementView v) {
        elementView = v;
    }

    /**
     * Replaces any running threads with fresh ones. If the surface does not exist yet, startup is
     * deferred to surfaceCreated.
     */
    public void start() {
        if (changeThread != null) {
            changeThread.requestStop();
            changeThread = null;
        }
        if (drawThread != null) {
            drawThread.requestStop();
            drawThread = null;
        }
        changeThread = new ChangeThread(LauncherGalleryView.this);
        drawThread = new DrawThread(LauncherGalleryView.this);
        if (surfaceOk) {
            changeThread.start();
            drawThread.start();
        } else {
            startWhenSurfaceOk = true;
        }
    }

    public void stop() {
        if (changeThread != null) {
            changeThread.requestStop();
            changeThread = null;
        }
        if (drawThread != null) {
            drawThread.requestStop();
            drawThread = null;
        }
    }

    public interface IChangeCallback {
        void change(int index);
    }

}
