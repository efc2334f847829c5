/*
 * Gives D-pad focus over the visible navigate and launcher element views inside the managed
 * ViewGroup. Each call rebuilds the list of those views in depth-first order and finds the focused
 * one by its element id. It then moves focus with wrap-around, or taps the centre of the focused
 * view with synthetic touch events. The focused view is outlined by an ImageView added to the
 * WindowManager as a system alert window, and HighlightRemover removes it two seconds after the
 * last highlight.
 */
package com.obreria.playercomponents;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import com.obreria.playercomponents.core.IDataProvider;
import com.obreria.playercomponents.implement.BaseElementView;

import java.util.ArrayList;

class ProgramViewManager
{
    private Handler handler = new Handler();
    /**
     * Empty means nothing is focused yet. Storing the element id rather than the view keeps focus
     * across list rebuilds.
     */
    private String focusViewId = "";
    
    ViewGroup viewGroup;
    WindowManager windowManager;
    WindowManager.LayoutParams windowParams;
    ImageView highlightView;
    AlphaAnimation alphaAnimation;
    private Runnable task;
    
    public ProgramViewManager(ViewGroup viewGroup, IDataProvider dataProvider)
    {
        this.viewGroup = viewGroup;
        
        windowManager = (WindowManager) viewGroup.getContext().getSystemService("window");
        windowParams = new WindowManager.LayoutParams();
        windowParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        windowParams.format = 1;
        
        highlightView = new ImageView(viewGroup.getContext());
        Drawable drawable = (Drawable)dataProvider.getData("resource", "highlight_rectangle");
        highlightView.setBackgroundDrawable(drawable);
        
        task = new HighlightRemover(this);
        highlightView.setFocusable(false);
    }
    
    private ArrayList<ViewItem> getViews()
    {
        ArrayList<ViewItem> list = new ArrayList<ViewItem>();
        getViews(list, viewGroup);
        return list;
    }
    
    /**
     * A matching element view is listed and its children are still searched, so nested navigation
     * views come after their container.
     */
    private void getViews(ArrayList<ViewItem> list, ViewGroup viewGroup)
    {
        if (viewGroup instanceof BaseElementView)
        {
            BaseElementView elementView = (BaseElementView) viewGroup;
            if ((elementView.getVisibility() == View.VISIBLE))
            {
                String type = elementView.getElement().getData().get("type");
                if ("navigate".equals(type) || "launcher".equals(type))
                {
                    ViewItem viewItem = new ViewItem();
                    viewItem.view = viewGroup;
                    viewItem.id = elementView.getElement().getData().get("id");
                    list.add(viewItem);
                }
            }
        }
        
        int count = viewGroup.getChildCount();
        for (int i = 0; i < count; i++)
        {
            View child = viewGroup.getChildAt(i);
            if (child instanceof ViewGroup)
                getViews(list, (ViewGroup)child);
        }
    }
    
    private void highlight(View view)
    {
        // Cancels any pending removal and takes off the current overlay first, so the overlay is
        // added only once and the two second timer restarts from this call.
        handler.removeCallbacks(task);
        try
        {
            this.windowManager.removeView(highlightView);
        }
        catch (Exception e)
        {
        }
        
        int array[] = new int[2];
        view.getLocationInWindow(array);
        
        windowParams.flags = 40;
        windowParams.x = array[0];
        windowParams.y = array[1];
        // Uses the view's measured pixel size, so MATCH_PARENT or WRAP_CONTENT views are outlined
        // at their actual size.
        windowParams.width = view.getWidth();
        windowParams.height = view.getHeight();
        windowParams.gravity = Gravity.LEFT | Gravity.TOP;
        
        windowManager.addView(highlightView, windowParams);
        handler.postDelayed(task, 2000L);
    }
    
    private int indexOf(ArrayList<ViewItem> list, String id)
    {
        // A listed view with a null id throws here, because equals is called on each item's id.
        int size = list.size();
        for (int i = 0; i < size; i++)
            if (list.get(i).id.equals(id))
                return i;
        return -1;
    }
    
    public void fireClick()
    {
        ArrayList<ViewItem> list = getViews();
        if (list.size() == 0)
            return;
        int index = -1;
        if (!TextUtils.isEmpty(focusViewId))
            index = indexOf(list, focusViewId);
        // No click is sent when nothing is focused or the focused id is no longer among the
        // visible views.
        if (index >= 0)
        {
            ViewItem viewItem = list.get(index);
            View view = viewItem.view;
            int array[] = new int[2];
            view.getLocationInWindow(array);
            
            int origin[] = new int[2];
            this.viewGroup.getLocationInWindow(origin);
            
            // Coordinates are relative to the managed ViewGroup, which is where dispatchTouchEvent
            // delivers them; for example, a 200x100 view at window (300,150) inside a group at
            // (0,50) is tapped at (400,150).
            int x = array[0] - origin[0] + view.getWidth() / 2;
            int y = array[1] - origin[1] + view.getHeight() / 2;
            
            long eventTime = SystemClock.uptimeMillis();
            MotionEvent downEvent = MotionEvent.obtain(eventTime, eventTime, 
                    MotionEvent.ACTION_DOWN, x, y, 0);
            MotionEvent upEvent = MotionEvent.obtain(eventTime, 
                    SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0);
            
            this.viewGroup.dispatchTouchEvent(downEvent);
            this.viewGroup.dispatchTouchEvent(upEvent);
            downEvent.recycle();
            upEvent.recycle();
        }
    }
    
    public void focusNext()
    {
        ArrayList<ViewItem> list = getViews();
        if (list.size() == 0)
            return;
        int index = -1;
        if (!TextUtils.isEmpty(focusViewId))
            index = indexOf(list, focusViewId);
        // With no focus or a stale id, index -1 becomes 0, so the first view is focused; from the
        // last view, the modulo wraps back to the first.
        index++;
        ViewItem viewItem = list.get(index % list.size());
        highlight(viewItem.view);
        focusViewId = viewItem.id;
    }
    
    public void focusPrevious()
    {
        ArrayList<ViewItem> list = getViews();
        if (list.size() == 0)
            return;
        // Starting at 1 makes the first press with no focus land on index 0. A stale id gives -1
        // and then -2; for example, with 3 views (-2+3)%3 picks the second view.
        int index = 1;
        if (!TextUtils.isEmpty(focusViewId))
            index = indexOf(list, focusViewId);
        index--;
        ViewItem viewItem = list.get((index + list.size()) % list.size());
        highlight(viewItem.view);
        focusViewId = viewItem.id;
    }
}
