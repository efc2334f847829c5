/*
 * Builds and drives a tree of display elements from ElementData. setData creates a child Element
 * for each non-null entry in a container's element list, recursively. prepare then creates an
 * ElementShellView for the node, sizes and places it by x, y, width and height, and adds it to the
 * parent's shell, while containers also get an ILayout from Factory keyed by their layout value.
 * Playback, volume and release calls go to the shell and layout when present and do nothing before
 * prepare or after release. Snapshots draw this node's shell first and then its children at their
 * offsets.
 */
package com.obreria.playercomponents.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.widget.FrameLayout;

import com.obreria.models.programdata.ActionData;
import com.obreria.models.programdata.ElementData;
import com.obreria.playercomponents.util.Factory;

import java.util.ArrayList;
import java.util.List;

public class Element {

    private ElementData data;

    private Element parent;

    /**
     * Stored and returned only; no method here reads it.
     */
    private Element associationParent;

    /**
     * x and y are the offset inside the parent's shell. prepare uses them as left and top margins
     * and getSnapshot as draw offsets, while width and height size both the view and the snapshot
     * bitmap.
     */
    public int x = 0;

    public int y = 0;

    public int width = 0;

    public int height = 0;

    private Context context;

    /**
     * Filled only by setData for containers; release leaves it intact.
     */
    private List<Element> children = new ArrayList<Element>();

    private ICover cover;

    private IDataProvider dataProvider;

    /**
     * Created in prepare and set to null in release; every forwarding method checks it for null.
     */
    private ElementShellView shellView;

    /**
     * Set only for containers whose layout value Factory turns into an ILayout.
     */
    private ILayout layoutEx;

    public void changePicture(int index) {
        if (shellView != null) {
            shellView.changePicture(index);
        }
    }

    public void changeVideo(int index) {
        if (shellView != null) {
            shellView.changeVideo(index);
        }
    }

    /**
     * Volume goes to both the shell and the layout, while picture and video changes go to the
     * shell only.
     */
    public void changeVolume(float percent) {
        if (shellView != null) {
            shellView.changeVolume(percent);
        }
        if (layoutEx != null) {
            layoutEx.changeVolume(percent);
        }
    }

    /**
     * Returns false when the element was never prepared or has been released.
     */
    public boolean doAction(ActionData action) {
        boolean done = false;
        if (shellView != null) {
            done = shellView.doAction(action);
        }
        return done;
    }

    /**
     * Draws this node's shell first, then each child in list order, so later children paint over
     * earlier ones. Children are skipped while the shell reports inAction.
     */
    public void drawSnapshot(Canvas canvas) {
        if (shellView != null) {
            shellView.drawSnapshot(canvas);
            if (!shellView.inAction()) {
                for (int i = 0; children != null && i < children.size(); i++) {
                    Element element = children.get(i);
                    element.drawSnapshot(canvas);
                }
            }
        }
    }

    public void endAssociation() {
        if (shellView != null)
            shellView.endAssociation();
    }

    /**
     * Searches depth-first in child order, checking this node first, and returns the first element
     * whose data id equals id, or null.
     */
    public Element findElementById(String id) {
        Element result = null;
        String findID = getData().get("id");
        if (id.equals(findID)) {
            result = this;
        } else {
            List<Element> children = getChildren();
            for (Element element : children) {
                result = element.findElementById(id);
                if (result != null) {
                    break;
                }
            }
        }
        return result;
    }

    public Element getAssociationParent() {
        return associationParent;
    }

    public List<Element> getChildren() {
        return children;
    }

    public ICover getCover() {
        return cover;
    }

    public ElementData getData() {
        return data;
    }

    public IDataProvider getDataProvider() {
        return dataProvider;
    }

    public Element getParent() {
        return parent;
    }

    public ElementShellView getShellView() {
        return shellView;
    }

    /**
     * Returns null when the element is not prepared. Otherwise width and height must be above
     * zero, since Bitmap.createBitmap rejects zero or negative sizes.
     */
    public Bitmap getSnapshot() {
        Bitmap snapshot = null;
        if (shellView != null) {
            snapshot = Bitmap.createBitmap(width, height,
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(snapshot);
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            Bitmap bitmap = shellView.getSnapshot();
            if (bitmap != null) {
                canvas.drawBitmap(bitmap, 0, 0, new Paint());
            }
            if (!shellView.inAction()) {
                for (int i = 0; children != null && i < children.size(); i++) {
                    Element element = children.get(i);
                    bitmap = element.getSnapshot();
                    if (bitmap != null) {
                        // Child snapshots are placed at the child's x and y, so those coordinates
                        // are relative to this element.
                        canvas.drawBitmap(bitmap, element.x, element.y,
                                new Paint());
                    }
                }
            }
        }
        return snapshot;
    }

    /**
     * True only if this node and every descendant report the given state; an unprepared node
     * counts as ViewState.INITIAL. The loop stops at the first mismatch, so a parent in the
     * requested state with one child in another state returns false.
     */
    public boolean isBranchState(int state) {
        int viewState = ViewState.INITIAL;
        if (shellView != null) {
            viewState = shellView.getState();
        }
        boolean done = viewState == state;
        for (int i = 0; done && i < children.size(); i++) {
            Element element = children.get(i);
            done = done && element.isBranchState(state);
        }
        return done;
    }

    public boolean isContainer() {
        // The type comparison ignores case, and data must be set before this is called.
        return "container".equalsIgnoreCase(getData().get("type"));
    }

    public boolean isTop() {
        return parent == null;
    }

    public void nextVideo() {
        if (shellView != null) {
            shellView.nextVideo();
        }
    }

    public void nextPicture() {
        if (shellView != null) {
            shellView.nextPicture();
        }
    }

    public void pause() {
        if (shellView != null) {
            shellView.pause();
        }
        if (layoutEx != null) {
            layoutEx.pause();
        }
    }

    public void play() {
        if (shellView != null) {
            shellView.play();
        }
        if (layoutEx != null) {
            layoutEx.play();
        }
    }

    /**
     * Parents must be prepared before children, because a child only attaches to a parent shell
     * that already exists; otherwise its view is left unattached.
     */
    public void prepare() {
        shellView = new ElementShellView(context);
        shellView.setElement(this);
        shellView.prepare();
        final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
        // FrameLayout margins place the view at x, y inside the parent shell.
        params.setMargins(x, y, 0, 0);
        shellView.setLayoutParams(params);
        if (parent != null) {
            ElementShellView parentShell = parent.getShellView();
            if (parentShell != null) {
                parentShell.addView(shellView);
            }
        }
        // layoutChildren and the layout's prepare run only after this node's shell exists and is
        // attached.
        if (isContainer()) {
            layoutEx = Factory.createLayout(data.get("layout"));
            if (layoutEx != null) {
                layoutEx.layoutChildren(this);
                layoutEx.prepare();
            }
        }
    }

    public void previousPicture() {
        if (shellView != null) {
            shellView.previousPicture();
        }
    }

    public void previousVideo() {
        if (shellView != null) {
            shellView.previousVideo();
        }
    }

    /**
     * Stops first, then releases the layout and the shell, and detaches the shell from the parent
     * shell. Both references are cleared so later forwarding calls do nothing.
     */
    public void release() {
        stop();
        if (layoutEx != null) {
            layoutEx.release();
        }
        if (shellView != null) {
            shellView.release();
            if (parent != null) {
                ElementShellView parentShell = parent.getShellView();
                if (parentShell != null) {
                    parentShell.removeView(shellView);
                }
            }
        }
        shellView = null;
        layoutEx = null;

    }

    public void resumeVolume() {
        if (shellView != null) {
            shellView.resumeVolume();
        }
        if (layoutEx != null) {
            layoutEx.resumeVolume();
        }
    }

    public void setAssociationParent(Element associationParent) {
        this.associationParent = associationParent;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setCover(ICover cover) {
        this.cover = cover;
    }

    /**
     * context, cover and dataProvider are copied to each child here, so their setters must run
     * before setData for children to receive them. Children are appended, not replaced.
     */
    public void setData(ElementData data) {
        this.data = data;
        if (isContainer()) {
            for (int i = 0; i < this.data.getElements().size(); i++) {
                ElementData elementData = this.data.getElements().get(i);
                if (elementData != null) {
                    Element element = new Element();
                    element.setContext(context);
                    element.setCover(cover);
                    element.setDataProvider(dataProvider);
                    element.setParent(this);
                    // For a child container, this call builds its own children in turn.
                    element.setData(elementData);
                    children.add(element);
                }
            }
        }
    }

    public void setDataProvider(IDataProvider dataProvider) {
        this.dataProvider = dataProvider;
    }

    public void setParent(Element parent) {
        this.parent = parent;
    }

    /**
     * Stops the shell and then the layout. release also calls this as its first step.
     */
    public void stop() {
        if (shellView != null) {
            shellView.stop();
        }
        if (layoutEx != null) {
            layoutEx.stop();
        }
    }

}
