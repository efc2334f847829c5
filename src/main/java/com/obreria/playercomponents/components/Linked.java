/*
 * Embeds another program's element inside this view when the area is large enough, and forwards
 * playback, release, snapshot and state calls to it. setElement must run first. It reads
 * "programId" from this element's data and asks the data provider for that program's element data.
 * It then builds and prepares an inner Element covering the same box and adds that element's shell
 * view. Without an inner element, the lifecycle calls only change visibility and getState reports
 * WORKING.
 */
package com.obreria.playercomponents.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.Display;
import android.view.WindowManager;

import com.obreria.models.programdata.ActionData;
import com.obreria.models.programdata.ElementData;
import com.obreria.playercomponents.annotation.ElementTypeAttribute;
import com.obreria.playercomponents.core.Element;
import com.obreria.playercomponents.core.ViewState;
import com.obreria.playercomponents.implement.BaseElementView;

/**
 * <p/>
 * Description :关联组件,里面嵌入一个密接关联组件
 */
@ElementTypeAttribute(id = "y", type = "linked")
public class Linked extends BaseElementView {

    /**
     * Null until setElement has built it; every forwarding method checks for null first.
     */
    private Element innerElement;

    /**
     * Linked组件
     *
     * @param context Context对象
     */
    public Linked(Context context) {
        super(context);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void play() {

        setVisibility(VISIBLE);
        if (innerElement != null) {
            innerElement.play();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void pause() {
        if (innerElement != null) {
            innerElement.pause();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void stop() {

        setVisibility(GONE);
        if (innerElement != null) {
            innerElement.stop();
        }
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
    public void release() {
        if (innerElement != null) {
            innerElement.release();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setElement(Element element) {
        super.setElement(element);

        Display display = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int screenWidth = display.getWidth();
        int screenHeight = display.getHeight();

        // 只在区域足够大时嵌入关联内容
        if (this.element.width * this.element.height < 250000) {
            return;
        }
        //find innerElement data
        String programId = this.element.getData().get("programId");
        ElementData data = this.element.getDataProvider().getElementData(programId);
        if (data == null) {
            return;
        }

        // Placed at 0,0 with the outer width and height, so it covers this view; it shares the
        // outer cover and data provider and has no parent.
        Element innerElement = new Element();
        innerElement.y        = 0;
        innerElement.x        = 0;
        innerElement.width    = this.element.width;
        innerElement.height   = this.element.height;
        innerElement.setContext(getContext());
        innerElement.setCover(this.element.getCover());
        innerElement.setDataProvider(this.element.getDataProvider());
        innerElement.setParent(null);
        innerElement.setData(data);
        // Prepared before its shell view is added as a child.
        innerElement.prepare();

        this.innerElement = innerElement;
        addView(innerElement.getShellView());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Bitmap getSnapshot() {
        // Any snapshot error from the inner element is swallowed and turns into a null result.
        try {
            if (innerElement != null) {
                return innerElement.getSnapshot();
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void drawSnapshot(Canvas cvs) {
        try {
            if (innerElement != null) {
                innerElement.drawSnapshot(cvs);
            }
        } catch (Exception e) {
        }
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
    public int getState() {

        if (innerElement == null) {
            return ViewState.WORKING;
        }

        final int max = ViewState.MISC;
        // Scans from MISC minus one down to zero and returns the highest value for which the inner
        // element's isBranchState holds; if none holds, MISC itself is returned.
        int i = max - 1;
        for (; i >= 0; i--) {
            if (innerElement.isBranchState(i)) {
                return i;
            }
        }
        return max;
    }
}
