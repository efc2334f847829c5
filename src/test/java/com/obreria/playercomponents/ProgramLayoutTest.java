/*
 * Checks how container elements place and rotate their children, and how a linked element embeds
 * another program. Most tests play a program through the base class and read the view tree. The
 * player's view 1 is the root shell, and a container shell keeps its own content view at index 0
 * with the child shells after it, which child() accounts for. One test calls the absolute layout
 * directly on an Element, with no views, to check its rounding.
 */
package com.obreria.playercomponents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.FrameLayout;

import com.obreria.models.programdata.ElementDataHelper;
import com.obreria.playercomponents.core.Element;
import com.obreria.playercomponents.core.ElementShellView;
import com.obreria.playercomponents.core.ILayout;
import com.obreria.playercomponents.core.ViewState;
import com.obreria.playercomponents.util.Factory;

import org.junit.Test;

public class ProgramLayoutTest extends ElementTestBase {
    private static final String THREE_TEXTS = "<element type=\"text\" len=\"1\"/><element type=\"text\" len=\"1\"/><element type=\"text\" len=\"1\"/>";

    /** The shells the container shell holds now, after its own content view. */
    private static ElementShellView child(ElementShellView container, int i) {
        // Index i maps to view i+1. With the content view and two shells the count is 3, so
        // child(c, 1) is view 2 and child(c, 2) is null.
        int views = container.getChildCount();
        return i + 1 < views ? (ElementShellView) container.getChildAt(i + 1) : null;
    }

    @Test
    public void containerLaysOutItsChildrenByAbsoluteAndTime() throws Exception {
        picture("bg.png", 0x202020);
        ProgramPlayer absolute = play("<x type=\"container\" layout=\"absolute\" width=\"1920\" height=\"1080\" background=\"/bg.png\">"
                + "<element type=\"text\" left=\"960\" top=\"540\" width=\"480\" height=\"270\"/>"
                + "<element type=\"date\" left=\"0\" top=\"0\" width=\"1920\" height=\"108\"/></x>", 640, 360);
        ElementShellView root = (ElementShellView) absolute.getChildAt(1);
        waitFor("the background", 3000, () -> shown(absolute).contains("bg.png"));
        View text = child(root, 0), date = child(root, 1);
        // A 1920 by 1080 program shown at 640 by 360 scales by a third: left 960 becomes 320, top
        // 540 becomes 180, and the 480 by 270 box becomes 160 by 90.
        assertEquals(320, text.getLeft());
        assertEquals(180, text.getTop());
        assertEquals(160, text.getWidth());
        assertEquals(90, text.getHeight());
        assertEquals(0, date.getTop());
        assertEquals(640, date.getWidth());
        assertEquals(36, date.getHeight());
        // unlicensed, the children behind the licence show nothing
        assertEquals(0, ((ElementShellView) text).getChildCount());

        ProgramPlayer time = play("<x type=\"container\" layout=\"time\">" + THREE_TEXTS + "</x>", 640, 360);
        ElementShellView container = (ElementShellView) time.getChildAt(1);
        waitFor("the first child", 1000, () -> child(container, 0) != null);
        ElementShellView first = child(container, 0);
        assertEquals(640, first.getLayoutParams().width);
        assertEquals(360, first.getLayoutParams().height);
        // The first child fills the whole 640 by 360 container. The time layout then swaps it for
        // the next child instead of adding a second shell, so the slot for a second child stays
        // empty.
        waitFor("the second child in its place", 2500, () -> child(container, 0) != first && child(container, 1) == null);
    }

    /** Unlicensed, the child shows nothing; an action aimed at it does nothing either. */
    @Test
    public void anActionForAWithheldChildIsDropped() {
        ProgramPlayer player = play("<x type=\"container\" layout=\"absolute\" width=\"400\" height=\"300\">"
                + "<element type=\"text\" id=\"t\" width=\"400\" height=\"300\"/>"
                + "<action type=\"pause\" remark=\"p\" destination=\"t\"/></x>", 400, 300);
        player.doActionByRemark("p");
        // The pause aimed at t is not applied, so the container's shell stays WORKING.
        assertEquals(ViewState.WORKING, ((ElementShellView) player.getChildAt(1)).getState());
    }

    @Test
    public void linkedEmbedsTheOtherProgram() throws Exception {
        // The base class provider resolves programId through this map, so the linked element finds
        // P2's parsed data.
        provider.programs.put("P2", ElementDataHelper.parse("<x type=\"text\"><item content=\"From P2\" movedirection=\"rl\"/></x>"));
        ProgramPlayer player = play("<x type=\"linked\" programId=\"P2\"/>", 640, 400);
        waitFor("the other program's text", 3000, () -> shown(player).contains("text:From P2"));
    }

    /** Absolute scales each child's box by the element size over the container's width and height. */
    @Test
    public void absoluteScalesHalvesUpAndMissingValuesToZero() {
        Element element = new Element();
        element.setDataProvider(provider);
        element.setData(ElementDataHelper.parse("<x type=\"container\" width=\"1000\" height=\"1000\">"
                + "<element left=\"33\" top=\"10\" height=\"999\"/></x>"));
        element.width = 500;
        element.height = 300;
        // Child boxes scale from the container data's 1000 by 1000 to the element's 500 by 300. x
        // is 33*500/1000 = 16.5, rounded to 17; y is 10*300/1000 = 3; height is 999*300/1000 =
        // 299.7, rounded to 300; the absent width stays 0.
        Factory.createLayout("absolute").layoutChildren(element);
        Element child = element.getChildren().get(0);
        assertEquals(17, child.x);
        assertEquals(3, child.y);
        assertEquals(0, child.width);
        assertEquals(300, child.height);
    }

    /** Time shows each child for its len in turn, 0,1,2,0; a len of 0 means 60 s, also after a pause. */
    @Test
    public void timeRotatesItsChildrenByTheirLengths() {
        ProgramPlayer player = play("<x type=\"container\" layout=\"time\">" + THREE_TEXTS
                + "<element type=\"text\" len=\"0\"/></x>", 640, 360);
        ElementShellView container = (ElementShellView) player.getChildAt(1);
        ElementShellView[] seen = new ElementShellView[5];
        for (int i = 0; i < 4; i++) {
            int n = i;
            // Each wait needs a child that differs from the one seen before, so seen ends up
            // holding four successive children. With 1 s lengths, each should arrive within the
            // 2.5 s limit.
            waitFor("child " + i, 2500, () -> child(container, 0) != null && (n == 0 || child(container, 0) != seen[n - 1]));
            seen[i] = child(container, 0);
        }
        player.pause();
        player.play();
        // 1.5 s is longer than a 1 s length, so a child still on screen afterwards was not
        // replaced after the pause and play.
        idle(1500);
        assertSame("len 0 stays", seen[3], child(container, 0));
        assertNotSame(seen[0], seen[3]);
    }
}
