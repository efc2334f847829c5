package com.obreria.playercomponents.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.obreria.models.programdata.ActionData;
import com.obreria.models.programdata.ItemData;
import com.obreria.playercomponents.annotation.ElementTypeAttribute;
import com.obreria.playercomponents.core.ViewState;
import com.obreria.playercomponents.implement.BaseElementView;

import java.util.List;
import java.util.Timer;

/**
 * <p/>
 * Description :LocalWeb组件，
 * <p/>
 * 按列表轮播本地保存的HTML，
 * 以file://的路径形式加载显示
 */
@ElementTypeAttribute(id = "s", type = "localweb")
public class LocalWeb extends BaseElementView {

    /**
     * Position of the next item to show; playOne advances it before loading, and stop resets it to
     * 0.
     */
    int index = 0;
    WebView webView;

    /**
     * Non-null only between play and a pause or stop; each pause or stop cancels it, and play
     * creates a fresh one.
     */
    Timer timer = null;

    Handler handler = new PlayOneHandler(this);

    /**
     * 构造器
     *
     * @param context Context对象
     */
    public LocalWeb(Context context) {
        super(context);

        webView = new WebView(context);

        FrameLayout.LayoutParams mlp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        mlp.setMargins(0, 0, 0, 0);
        addView(webView, mlp);

        WebSettings webSettings = webView.getSettings();
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setEnableSmoothTransition(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setAllowFileAccess(true);

        // Page scripts reach the LocalWebJsInterface methods as QH.getDeviceId() and so on.
        webView.addJavascriptInterface(new LocalWebJsInterface(this), "QH");
        webView.setWebChromeClient(new LocalWebChromeClient(this));
        webView.setWebViewClient(new LocalWebViewClient(this));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean topMost() {
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void prepare() {

        state = ViewState.PREPARING;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void play() {

        this.setVisibility(VISIBLE);

        ViewGroup.LayoutParams lp = getLayoutParams();

        FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(lp.width, lp.height);
        param.setMargins(0, 0, 0, 0);

        webView.setLayoutParams(param);
        webView.setVisibility(VISIBLE);

        // Only a start from a state other than PLAYING or WORKING creates the timer and shows an
        // item; a repeated play only refreshes the layout. After a pause the index already points
        // past the shown item, so resuming moves on to the next one.
        if (ViewState.PLAYING != state && ViewState.WORKING != state) {
            timer = new Timer("LocalWeb.timer");

            playOne();
        }

        state = ViewState.WORKING;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void pause() {

        if (timer != null) {
            timer.purge();
            timer.cancel();
            timer = null;
        }

        state = ViewState.PAUSED;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void stop() {

        this.setVisibility(GONE);

        if (timer != null) {
            timer.purge();
            timer.cancel();
            timer = null;
        }

        webView.stopLoading();
        webView.setVisibility(GONE);
        webView.clearView();
        // Replaces the page with a blank document so the last page no longer shows.
        webView.loadData("  ", "text/html", "UTF-8");
        webView.freeMemory();

        index = 0;

        state = ViewState.STOPPED;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void release() {

        // Drops pending play messages so a tick queued by the timer does not reach playOne after
        // the WebView is destroyed.
        handler.removeCallbacksAndMessages(null);

        this.removeAllViews();
        webView.destroy();

        state = ViewState.INITIAL;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void changeVolume(float vol) {

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void resumeVolume() {

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean doAction(ActionData action) {
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Bitmap getSnapshot() {

        Bitmap snapshot = null;
        if (state == ViewState.STOPPED || state == ViewState.INITIAL) {
            return null;
        }

        try {
            ViewGroup.LayoutParams p = getLayoutParams();
            // Sized from the layout params; if creating the bitmap or drawing fails, the exception
            // is swallowed and null may be returned.
            snapshot = Bitmap.createBitmap(p.width, p.height, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(snapshot);

            webView.draw(c);
        } catch (Exception e) {
        }

        return snapshot;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void drawSnapshot(Canvas cvs) {

        try {
            if (state == ViewState.STOPPED || state == ViewState.INITIAL) {
                return;
            }

            ViewGroup.LayoutParams p = getLayoutParams();
            Bitmap snapshot = Bitmap.createBitmap(p.width, p.height, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(snapshot);

            webView.draw(c);

            int[] location = new int[2];
            getLocationInWindow(location);

            Rect src = new Rect(0, 0, p.width, p.height);
            // Places the copy at this view's position in the window, measured in the coordinates
            // of cvs.
            Rect dst = new Rect(location[0], location[1], location[0] + p.width, location[1] + p.height);

            Paint paint = new Paint();
            cvs.drawBitmap(snapshot, src, dst, paint);
            snapshot.recycle();
        } catch (Exception e) {
        }
    }

    final void playOne() {

        List<ItemData> items = element.getData().getItems();
        if (items == null || items.size() == 0) {
            return;
        }

        // Example with 3 items and index 2: item 2 is shown and index wraps to 0.
        ItemData data = items.get(index);
        index++;
        index = index % items.size();

        String src = data.get("src");
        if (src != null) {
            src = src.trim();
        }

        String url = "file://" + element.getDataProvider().getFilePrefix() + src;

        // Display time in ms: a "len" of "2.5" gives 2500; a missing or unparsable value keeps
        // 5000.
        int millis = 5000;
        String length = data.get("len");
        if (length != null && !TextUtils.isEmpty(length)) {
            try {
                millis = (int) (1000.0 * Double.parseDouble(length));
            } catch (Exception e) {
            }
        }

        // An unchanged URL is not reloaded, so no log is sent for it.
        if (!url.equals(webView.getUrl())) {

            load(url);
        }

        // With a single item no tick is scheduled, so that one page stays loaded.
        if (items.size() > 1 && this.timer != null) {
            this.timer.purge();

            this.timer.schedule(new PlayTimerTask(this), millis);
        }
    }

    /**
     * load
     *
     * @param url String
     */
    public void load(String url) {

        webView.clearHistory();
        webView.stopLoading();
        // Resets any cache-only mode that LocalWebViewClient.onReceivedError may have left from an
        // earlier retry.
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.loadUrl(url);

        List<ItemData> items = element.getData().getItems();
        if (items == null || items.size() == 0) {
            return;
        }

        // playOne has already advanced index, so the item just loaded sits one position back;
        // example: 3 items and index 0 give pos -1, wrapped to 2.
        int pos = index - 1;
        if (pos < 0) {
            pos += items.size();
        }

        ItemData data = items.get(pos);
        int millis = 5000;
        String length = data.get("len");
        if (length != null && !TextUtils.isEmpty(length)) {
            try {
                millis = (int) (1000.0 * Double.parseDouble(length));
            } catch (Exception e) {
            }
        }

        new SendLogThread(this, url, millis).start();
    }

}
