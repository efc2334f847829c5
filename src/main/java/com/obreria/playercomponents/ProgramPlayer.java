/*
 * FrameLayout that hosts one program. loadData turns a string or ElementData into a root Element
 * that fills this view, and adds a Cover as a child before the element's shell view. Most playback
 * calls are passed to the root element and do nothing while none is loaded. apiV1 searches the
 * view tree and doActionByRemark searches the element tree. D-pad keys go to a ProgramViewManager,
 * which moves focus between navigation views and clicks the focused one.
 */
package com.obreria.playercomponents;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.obreria.models.programdata.ActionData;
import com.obreria.models.programdata.ElementData;
import com.obreria.models.programdata.ElementDataHelper;
import com.obreria.playercomponents.core.Element;
import com.obreria.playercomponents.core.IDataProvider;
import com.obreria.playercomponents.implement.BaseElementView;

public class ProgramPlayer
extends FrameLayout
{
    private Element element;
    private IDataProvider dataProvider;
    
    public ProgramPlayer(Context context, IDataProvider dataProvider)
    {
        super(context);
        this.dataProvider = dataProvider;
        this.manager = new ProgramViewManager(this, dataProvider);
    }
    
    private ProgramViewManager manager;
    
    /**
     * Every visible video or picture element view receives the call, except one nested inside
     * another view that already matched, because the search stops descending at a match. Hidden
     * and non-matching views are still searched through.
     */
    private void apiV1Inner(int code, String data, ViewGroup root)
    {
        if (root instanceof BaseElementView)
        {
            BaseElementView elementView = (BaseElementView) root;
            if (root.getVisibility() == VISIBLE)
            {
                String type = elementView.getElement().getData().get("type");
                if ("video".equals(type) || "picture".equals(type))
                {
                    elementView.apiV1(code, data);
                    return;
                }
            }
        }
        
        int count = root.getChildCount();
        for (int i = 0; i < count; i++)
        {
            View child = root.getChildAt(i);
            if (child instanceof ViewGroup)
                apiV1Inner(code, data, (ViewGroup)child);
        }
    }
    public void apiV1(int code, String data)
    {
        apiV1Inner(code, data, this);
    }
    
    public void changePicture(int index)
    {
        if (this.element != null)
            this.element.changePicture(index);
    }
    
    public void changeVideo(int index)
    {
        if (this.element != null)
            this.element.changeVideo(index);
    }
    
    public void changeVolume(float volume)
    {
        if (this.element != null)
            this.element.changeVolume(volume);
    }
    
    /**
     * Returns true once an action with the given remark is found in this element or, depth first,
     * in a descendant, and only that first match runs. The destination is looked up from the root
     * element, so a missing destination still counts as found and stops the search. remark must
     * not be null.
     */
    private boolean doActionByRemark(Element element, String remark)
    {
        for (ActionData action : element.getData().getActions())
        {
            String actionRemark = action.get("remark");
            if (remark.equals(actionRemark))
            {
                String elementId = action.get("destination");
                Element destination = this.element.findElementById(elementId);
                if (destination != null)
                    destination.doAction(action);
                return true;
            }
        }
        
        boolean result = false;
        for (Element child : element.getChildren())
        {
            result = doActionByRemark(child, remark);
            if (result)
                break;
        }
        return result;
    }
    public void doActionByRemark(String remark)
    {
        if (this.element != null)
            doActionByRemark(this.element, remark);
    }
    
    public void drawSnapshot(Canvas canvas)
    {
        if (this.element != null)
            this.element.drawSnapshot(canvas);
    }
    
    public Bitmap getSnapshot()
    {
        if (this.element != null)
            return this.element.getSnapshot();
        else
            return  null;
    }
    
    public Object loadData(Object data)
    {
        return this.loadData(data, null);
    }
    
    /**
     * Returns the parsed ElementData. Returns null without touching the current program when data
     * is null, of another type, or parses to null.
     */
    public Object loadData(Object data, Element parent)
    {
        ElementData elementData = null;
        if (data != null)
        {
            if (data instanceof String)
                elementData = ElementDataHelper.parse((String)data);
            else if (data instanceof ElementData)
                elementData = (ElementData) data;
            if (elementData != null)
            {
                reset();
                removeAllViews();
                // Sizes come from this view's current width and height, so loading before layout
                // gives a zero-size cover and element.
                Cover cover = new Cover(getContext());
                cover.setLayoutParams(new FrameLayout.LayoutParams(getWidth(), getHeight()));
                addView(cover);
                
                Element element = new Element();
                element.y = 0;
                element.x = 0;
                element.width = getWidth();
                element.height = getHeight();
                element.setContext(getContext());
                element.setCover(cover);
                element.setDataProvider(this.dataProvider);
                element.setParent(parent);
                // With a parent, the new root is also added to that parent's children before its
                // data is set and prepared.
                if (parent != null)
                {
                    parent.getChildren().add(element);
                }
                element.setData(elementData);
                element.prepare();
                // The previous element was released by reset() above before the views were replaced.
                this.element = element;
                this.addView(element.getShellView());
                return elementData;
            }
        }
        return null;
    }
    
    public void nextVideo()
    {
        if (this.element != null)
            this.element.nextVideo();
    }
    
    public void nextPicture()
    {
        if (this.element != null)
            this.element.nextPicture();
    }
    
    /**
     * Every key is reported as handled, including keys other than the listed D-pad ones, so none
     * reach default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        switch (keyCode)
        {
            case KeyEvent.KEYCODE_DPAD_CENTER:
            {
                manager.fireClick();
                break;
            }
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_UP:
            {
                manager.focusPrevious();
                break;
            }
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case KeyEvent.KEYCODE_DPAD_DOWN:
            {
                manager.focusNext();
                break;
            }
        }
        return true;
    }
    
    public void pause()
    {
        if (this.element != null)
            this.element.pause();
    }
    
    public void play()
    {
        if (this.element != null)
            this.element.play();
    }
    
    public void previousPicture()
    {
        if (this.element != null)
            this.element.previousPicture();
    }
    
    public void previousVideo()
    {
        if (this.element != null)
            this.element.previousVideo();
    }
    
    /**
     * After this, the forwarding methods do nothing until loadData succeeds again.
     */
    public void reset()
    {
        if (this.element != null)
        {
            this.element.release();
            this.element = null;
        }
    }
    
    public void resumeVolume()
    {
        if (this.element != null)
            this.element.resumeVolume();
    }
    
    public void stop()
    {
        if (this.element != null)
            this.element.stop();
    }
}
