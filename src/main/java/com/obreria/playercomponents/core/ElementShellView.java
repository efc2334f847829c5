/*
 * Wraps one program element's view, which Factory builds from the element's type, and forwards
 * playback, media and volume calls to it, doing nothing while the view is null. A touch ending on
 * this shell, when authorization allows touch, posts FIRE_ASSOCIATION, which sends each of the
 * element's actions to its destination element, searched from the root. A "data" or "condition"
 * action swaps in a child Element over this one and schedules END_ASSOCIATION, which later tears
 * the child down and can resume this element. During each swap the cover shows a snapshot under
 * the key dataId[width,height], and CacheThread saves those snapshots.
 */
package com.obreria.playercomponents.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.obreria.models.network.AuthorizationModel;
import com.obreria.models.programdata.ActionData;
import com.obreria.models.programdata.ElementData;
import com.obreria.playercomponents.annotation.ElementTypeAttribute;
import com.obreria.playercomponents.implement.BaseElementView;
import com.obreria.playercomponents.util.Factory;

import java.util.List;

// 关联动作是在ShellView上控制的
public final class ElementShellView extends FrameLayout implements IElementView {
	
	/**
	 * Saves this element's snapshot into the cover once the element's branch is WORKING, but only
	 * for data tagged "cache" and not yet cached. For example, id "p1" at 1920x1080 uses key
	 * "p1[1920,1080]".
	 */
	private class CacheThread extends Thread {
		/**
		 * Volatile so the polling loop sees a stop requested from another thread.
		 */
		private volatile boolean stopRequested = false;

		CacheThread() {
			super("ElementShellView.CacheThread");
		}

		/**
		 * The interrupt wakes sleep(), and the InterruptedException ends the thread through the
		 * catch below.
		 */
		public synchronized void requestStop() {
			stopRequested = true;
			interrupt();
		}

		@Override
		public void run() {
			try {
				ElementData data = element.getData();
				// doDataAction and endAssociation set this tag just before an element plays, so
				// only those elements get snapshots.
				if (CACHE_TAG.equals(data.getTag())) {
					int width = element.width;
					int height = element.height;
					String id = data.getId() + "[" + width + "," + height + "]";
					ICover cover = element.getCover();
					if (cover.cached(id)) {
						return;
					}
					// A stop during this first wait interrupts the thread, so nothing is cached.
					Thread.sleep(500); // 过滤下瞬间
					while (!stopRequested) {
						// Polls every 100 ms until the branch reports WORKING or a stop is
						// requested.
						if (element.isBranchState(ViewState.WORKING)) { // 等待所有的元素加载完毕
							int xy[] = new int[2];
							element.getShellView().getLocationInWindow(xy);
							cover.cache(id, element.getSnapshot());
							return;
						} else {
							Thread.sleep(100);
						}
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

	}
	
	/**
	 * Message codes for the handler; both run the association steps from the message queue rather
	 * than from the caller.
	 */
	private static final int FIRE_ASSOCIATION = 0;
	private static final int END_ASSOCIATION = 1;
	private static final String CACHE_TAG = "cache";
	Element element;
	/**
	 * The action now shown, kept so that a repeat with the same id does nothing.
	 */
	private ActionData actionData;
	private BaseElementView view;
    /**
     * The child Element shown in place of this one during an association; null when there is none.
     */
    private Element actionElement;
    
    private CacheThread cacheThread;
    
    @SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case FIRE_ASSOCIATION:
				fireAssociation();
				break;
			case END_ASSOCIATION:
				endAssociation(false, true);
				break;
			}
		}
    };

    /**
     * How long, in milliseconds, the current association lasts before END_ASSOCIATION fires.
     */
    private long actionTimeout = 0;

    /**
     * Returns true when the action is handled. A repeat id changes nothing, an empty element list
     * gives false, and a "linked" program already in the association chain is returned to instead
     * of nested.
     */
    private boolean doDataAction(ActionData data) {
        if (actionData != null) {
        	String lid = data.get("id");
        	if(actionData.get("id").equals(lid)){   // 上次的和这次的是同一个动作...
        		return true;
        	}
        }
        List<ElementData> elements = data.getElements();
        if (elements == null || elements.size() == 0) {
            return false;
        }
        ElementData targetData = elements.get(0);
		String type = targetData.get("type");
		if("linked".equals(type)){		// 如果是关联的节目且已在关联链中，则返回
			String programId = targetData.get("programId");
			targetData = element.getDataProvider().getElementData(programId);
			if(targetData == null){	// 这个元素不存在！！！
				return false;
			}
			
			// Walks up the association chain, starting with this element, to find the linked
			// program.
			Element parent = element;
			while(parent  != null){
				if(parent.getData().getId() == targetData.getId())
					break;
				parent = parent.getAssociationParent();
			}
			
			if(parent != null){
				parent.endAssociation();
				Log.d("History", "History");
				return true;
			}
		}
		// The child has this element's size at the origin and no layout parent, so it is not part
		// of the layout tree. Its association parent lets a later walk and teardown find this
		// element.
		Element e = new Element();
		e.y = 0;
		e.x = 0;
		e.width = element.width;
		e.height = element.height;
		e.setContext(getContext());
		e.setCover(element.getCover());
		e.setDataProvider(element.getDataProvider());
		e.setParent(null);
		e.setData(targetData);
		e.setAssociationParent(element);
		e.prepare();
		// Tagging makes the child's CacheThread save its snapshot under the same key the cover is
		// asked to show here.
		targetData.setTag(CACHE_TAG);
		String suffix = "[" + e.width + "," + e.height + "]";
		String id = targetData.getId() + suffix;
		int xy[] = new int[2];
		getLocationInWindow(xy);
		element.getCover().show(id, xy[0], xy[1]);
		element.stop();
		addView(e.getShellView());
		e.play();
		actionElement = e;
		actionData = data;
		// Defaults to 60 s. "timeout" is read in seconds, so "30" gives 30000, and a missing or
		// non-numeric value keeps the default.
		actionTimeout = 60000;
		try {
			actionTimeout = Long.parseLong(data.get("timeout")) * 1000;
		} catch (Exception ex) {
			
		}
		// Replaces any pending timeout so that only the newest association's timer runs.
		handler.removeMessages(END_ASSOCIATION);
		handler.sendEmptyMessageDelayed(END_ASSOCIATION, actionTimeout);
		return true;
    }

    /**
     * releaseCover false is the timeout path: it waits until the user has been idle for the whole
     * timeout. For example, with a timeout of 60000 and 45000 ms idle, it checks again in 15000 ms
     * and keeps the child.
     */
    final void endAssociation(boolean releaseCover, boolean resumePlay) {
    	// Cancelled first so that an explicit end never leaves a stale timeout to fire later.
    	handler.removeMessages(END_ASSOCIATION);
        if (actionElement == null) {
            return;
        }
		if(!releaseCover){
			long idleMillis = element.getDataProvider().getIdleMilliseconds();
			if(actionTimeout > idleMillis){
				handler.sendEmptyMessageDelayed(END_ASSOCIATION, actionTimeout - idleMillis);
				return;
			}
		}
        actionElement.setAssociationParent(null);
        actionData = null;
        ElementShellView ev = actionElement.getShellView();
		// Tagged so that the play() below starts a CacheThread that caches this element's own
		// snapshot for the next swap.
		element.getData().setTag(CACHE_TAG);
		String suffix = "[" + element.width + "," + element.height + "]";
		String id = element.getData().getId() + suffix;
		int xy[] = new int[2];
		getLocationInWindow(xy);
		element.getCover().show(id, xy[0], xy[1]);
        actionElement.stop();
        actionElement.release();
        removeView(ev);
        actionElement = null;
        if(resumePlay){
        	element.play();
        }
    }

    /**
     * Looks up each action's "destination" from the topmost layout parent and skips destinations
     * it cannot find.
     */
    final void fireAssociation() {
        if (element == null) {
            return;
        }
        ElementData data = element.getData();
        if (data == null) {
            return;
        }
        List<ActionData> actions = data.getActions();
        if (actions == null || actions.size() == 0) {
            return;
        }
        Element root = element;
        while (root.getParent() != null) {
            root = root.getParent();
        }
        for (ActionData a : actions) {
            Element target = root.findElementById(a.get("destination"));
            if (target != null) {
                target.doAction(a);
            }
        }
    }

    public ElementShellView(Context context) {
        super(context);
    }

    /**
     * True when no child consumed the last ACTION_DOWN, so this shell counts as the touched
     * element.
     */
    private boolean iHandledDownEvent = false;
    
    /**
     * A shell holding only its element view, with no nested shells, also fires on touch-up.
     */
    private boolean isLeafShell(){
    	return getChildCount() == 1 && getChildAt(0) instanceof BaseElementView;
    }
    
    public final void changePicture(int index) {
        if(view != null){
            view.changePicture(index);
        }
    }

    public final void changeVideo(int index) {
        if(view != null){
            view.changeVideo(index);
        }
    }

    @Override
    public final void changeVolume(float v) {
        if(view != null){
            view.changeVolume(v);
        }
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent ev) {
    	boolean down = ((ev.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN);
    	boolean up = ((ev.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP);
        boolean handled = super.dispatchTouchEvent(ev);
        if(down){
        	iHandledDownEvent = !handled;
        	handled = true;
        }
        if(up){
	        if(iHandledDownEvent || isLeafShell()){
	        	IDataProvider dp = element.getDataProvider();
	        	AuthorizationModel am = dp.getAuthorization();
	        	// Firing needs the authorization's touch flag to equal 1, and is posted so the
	        	// actions run after touch dispatch returns.
	        	if(am != null && am.touch == 1){
	        		handler.sendEmptyMessage(FIRE_ASSOCIATION);
	        	}
	            Log.d("ElementShellView", "up in " + (view != null ? view.getClass().getSimpleName() : ""));
	        }
        }
        return handled;
    }

    @Override
    public final boolean doAction(ActionData data) {
        String type = data.get("type");
        if ("data".equals(type) || "condition".equals(type)) {
            return doDataAction(data);
        } else {
            return view != null ? view.doAction(data) : false;
        }
    }

    @Override
    public final void drawSnapshot(Canvas canvas) {
    	// While an association is active, the snapshot is taken from the child that is shown.
    	if(actionElement != null){		// 先给子张
    		actionElement.drawSnapshot(canvas);
    	}else if(view != null){
    		view.drawSnapshot(canvas);
    	}
    }

    public final void endAssociation() {
        endAssociation(true, true);
    }

    @Override
    public final Bitmap getSnapshot() {
    	if(actionElement != null){		// 先给子张
        	return actionElement.getSnapshot();
    	}else if(view != null){
    		return view.getSnapshot();
    	}
    	return null;
    }

    @Override
    public final int getState() {
    	if(view != null){
    		return view.getState();
    	}
    	// Reports INITIAL when no view was attached.
    	return ViewState.INITIAL;
    }

    public final boolean inAction() {
        return actionElement != null;
    }

    public final void nextVideo() {
        if(view != null){
            view.nextVideo();
        }
    }

    public final void nextPicture() {
        if(view != null){
            view.nextPicture();
        }
    }

    @Override
    public final void pause() {
        if(view != null){
            view.pause();
        }
    }

    @Override
    public final void play() {
        if(view != null){
            view.play();
        }
        // A new cache thread starts on every play and replaces the previous one.
        if (cacheThread != null) {
            cacheThread.requestStop();
        }
        cacheThread = new CacheThread(); // 缓存
        cacheThread.start();
    }

    @Override
    public final void prepare() {
        if(view != null){
            view.prepare();
        }
    }

    public final void previousPicture() {
        if(view != null){
            view.previousPicture();
        }
    }

    public final void previousVideo() {
        if(view != null){
            view.previousVideo();
        }
    }

    @Override
    public final void release() {
        if(view != null){
            view.release();
        }
    }

    @Override
    public final void resumeVolume() {
        if(view != null){
            view.resumeVolume();
        }
    }

    /**
     * Attaches the view only if the authorization's elementIds contain the view class's
     * ElementTypeAttribute id, or if this is a root element. Otherwise it clears the element's
     * children and leaves view null, so the forwarding methods do nothing.
     */
    @Override
    public final void setElement(Element element) {
        this.element = element;
        Context context = getContext();
        view = Factory.createView(element.getData().get("type"), context);
        if (view != null) {
        	IDataProvider dp = element.getDataProvider();
        	AuthorizationModel am = dp.getAuthorization();
        	ElementTypeAttribute eta = view.getClass().getAnnotation(ElementTypeAttribute.class);
			String eid = eta.id();
			if((am != null && am.elementIds.contains(eid)) || element.getParent() == null){
				view.setElement(element);
	            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(element.width, element.height);
	            lp.setMargins(0, 0, 0, 0);
	            view.setLayoutParams(lp);
	            addView(view);
			}else{
				List<Element> list = element.getChildren();
				if(list != null && list.size() > 0){
					list.clear();
				}
				view = null;
			}
        }
    }

    @Override
    public final void stop() {
        endAssociation(true, false);
        if(view != null){
            view.stop();
        }
        cacheThread.requestStop();
    }

    @Override
    public final boolean topMost() {
        return view != null ? view.topMost() : false;
    }
}
