/*
 * Draws an element's background image file onto a translucent SurfaceView, leaving out the areas
 * where the element's children sit. play builds the file path from the element's data and the
 * provider's file prefix. setImageUrl then creates a draw thread, started at once if the surface
 * exists or later by surfaceCreated. The thread locks the canvas, draws one frame and posts it.
 * getSnapshot uses the same drawing on an off-screen bitmap, placed by window position and without
 * cutouts, and losing the surface stops drawing and hides the view.
 */
package com.obreria.playercomponents.surfacelayout;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Region;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.obreria.playercomponents.core.Element;
import com.obreria.playercomponents.core.ElementShellView;
import com.obreria.playercomponents.core.IElementView;

import java.io.File;

/**
 * 背景图像层
 *
 */
class GroundSurfaceViewInner extends SurfaceView implements SurfaceHolder.Callback {
    private SurfaceHolder holder;
    private GroundSurfaceDrawThread thread;
    /**
     * Tracks the surface's life from the holder callbacks; the flag below records that a draw
     * thread is waiting for surfaceCreated.
     */
    private boolean surfaceOk = false;
    private boolean startWhenSurfaceOK = false;
    private Element element;
    private String src;

    class GroundSurfaceDrawThread extends Thread {
        private SurfaceHolder holder;

        public GroundSurfaceDrawThread(SurfaceHolder holder) {
            super();
            this.holder = holder;
            this.setName(GroundSurfaceDrawThread.class.getSimpleName());
        }

        public void requestStop() {
            this.interrupt();
        }

        @Override
        public void run() {
            // Each thread draws exactly one frame; showing another picture needs a new thread from
            // setImageUrl.
            Canvas c = null;
            try {
                // Locking and drawing happen under the holder's monitor, and the finally block
                // posts only a canvas that was actually obtained.
                synchronized (holder) {
                    c = holder.lockCanvas();
                    doDraw(c, true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (c != null) {
                    holder.unlockCanvasAndPost(c);
                }
            }
        }
    }

    public GroundSurfaceViewInner(Context context) {
        super(context);
        this.holder = this.getHolder();
        this.holder.setFormat(PixelFormat.TRANSLUCENT);
        this.holder.addCallback(this);
    }

    private void setImageUrl(String src) {
        this.src = src;
        // A Java thread can be started only once, so each call makes a fresh thread after
        // interrupting and dropping the old one.
        if (thread != null) {
            thread.requestStop();
            thread = null;
        }

        thread = new GroundSurfaceDrawThread(this.holder);
        // If the surface is not created yet, surfaceCreated starts the waiting thread.
        if (surfaceOk) {
            thread.start();
        } else {
            startWhenSurfaceOK = true;
        }
    }


    public void doDraw(Canvas c, boolean isPutOnSurface) {
        if (src == null)
            return;
        ViewGroup.LayoutParams params = this.getLayoutParams();
        // The requested size comes from the layout params that the outer view sets; a null bitmap
        // leaves the canvas untouched.
        Bitmap image = this.element.getDataProvider().getBitmap(this.src, params.width, params.height);
        if (image == null) {
            return;
        }

        final int viewWidth = params.width;
        final int viewHeight = params.height;
        //源区域
        Rect src = new Rect(0, 0, viewWidth, viewHeight);
        if (isPutOnSurface) {
            //处理与下面视频区域重合。 将视频区域无背景绘制
            for (Element e : this.element.getChildren()) {
                ElementShellView shell = e.getShellView();
                if (shell == null)
                    continue;
                // Children whose view reports topMost are not clipped, so the image is also drawn
                // over their area.
                if (shell instanceof IElementView) {
                    if (shell.topMost()) {
                        continue;
                    }
                }
                // Child coordinates become local to this element: a child at x 300 and width 200
                // inside an element at x 100 clips local x 200 to 400.
                int x = e.x - this.element.x;
                int y = e.y - this.element.y;
                int right = e.x + e.width - this.element.x;
                int bottom = e.y + e.height - this.element.y;
                c.clipRect(new Rect(x, y, right, bottom),
                        Region.Op.DIFFERENCE);
            }
            c.drawBitmap(image, src, src, new Paint());
        } else {
            int[] local = new int[2];
            this.getLocationInWindow(local);
            //按视图在窗口中的位置绘制
            Rect region = new Rect(local[0], local[1], local[0] + params.width, local[1] + params.height);
            c.drawBitmap(image, src, region, new Paint());
        }
        // The bitmap is recycled after each draw, so every draw asks the data provider for it
        // again.
        image.recycle();
    }

    public Bitmap getSnapshot() {
        ViewGroup.LayoutParams params = this.getLayoutParams();
        Bitmap bitmap = Bitmap.createBitmap(params.width, params.height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        Canvas c = new Canvas(bitmap);
        doDraw(c, false);
        return bitmap;
    }

    public void play() {
        boolean hasBackground = false;

        // The loop body runs once; the background is used only when the data names one and the
        // prefixed file exists, otherwise the view is hidden.
        do {
            String fileName;
            if ((fileName = element.getData().get("background")) != null
                    && !TextUtils.isEmpty(fileName)) {
                fileName = element.getDataProvider().getFilePrefix() + fileName;
                File f = new File(fileName);
                if (f.exists()) {
                    this.setImageUrl(fileName);
                    hasBackground = true;
                }
            }
        } while (false);
        if (!hasBackground) {
            this.setVisibility(View.GONE);
        } else {
            this.setVisibility(View.VISIBLE);
        }
    }

    public void setElement(Element element) {
        this.element = element;
    }

    /**
     * 停止播放 。
     */
    public void stop() {
        // Dropping the thread here means only a later setImageUrl draws again.
        if (thread != null) {
            thread.requestStop();
            thread = null;
        }
        if (this.getVisibility() == View.VISIBLE)
            this.setVisibility(View.GONE);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Starts a draw thread that setImageUrl created before the surface existed.
        surfaceOk = true;
        if (startWhenSurfaceOK)
            if (thread != null) {
                thread.start();
            }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // With surfaceOk false, the next setImageUrl waits for surfaceCreated again; stop drops
        // the thread and hides the view.
        surfaceOk = false;
        stop();
    }

}
