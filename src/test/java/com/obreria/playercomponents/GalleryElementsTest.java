/*
 * Tests the picture, document, navigate and launcher elements by playing a one-element program
 * through play(), then polling with waitFor() until the provider's statistic logs or the bitmap
 * descriptions read by shown() reach the expected state. In each log, index 0 is the time stamp
 * the provider adds, and the asserts expect the element type at 1, its id at 2 and the item source
 * at 3. The pictures must be written into the temporary folder before play(), because the
 * provider's file prefix points the elements at that folder.
 */
package com.obreria.playercomponents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.obreria.playercomponents.core.ElementShellView;

import org.junit.Test;

public class GalleryElementsTest extends ElementTestBase {
    /**
     * Lengths of 1 and 2 seconds with no animation, so the first test can measure how long each
     * picture stays up from the gaps between log stamps.
     */
    private static final String TWO_PICTURES = "<item src=\"/a.png\" len=\"1\" animation=\"none\"/>"
            + "<item src=\"/b.png\" len=\"2\" animation=\"none\"/>";

    /**
     * Sends a down and an up at (50, 50), 50 ms apart, straight to the player, then idles 100 ms
     * so the handlers the tap posts have run before the caller asserts.
     */
    private void tap(ProgramPlayer player) {
        long t = SystemClock.uptimeMillis();
        player.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
        player.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 50, 50, 0));
        idle(100);
    }

    @Test
    public void picturesChangeAtTheirLengthsAndEachChangeIsLogged() throws Exception {
        picture("a.png", 0xff0000);
        picture("b.png", 0x0000ff);
        ProgramPlayer player = play("<x type=\"picture\" id=\"p1\">" + TWO_PICTURES + "</x>", 400, 300);
        // The third entry wraps back to a, which shows that the list loops rather than stopping
        // after its last item.
        String[] order = {"/a.png", "/b.png", "/a.png"};
        for (int i = 0; i < order.length; i++) {
            // n is a fresh variable on each pass so the lambda can capture it; log i is read only
            // once at least i + 1 logs exist.
            int n = i + 1;
            waitFor("change " + n, 5000, () -> provider.logs().size() >= n);
            Object[] log = provider.logs().get(i);
            assertEquals("picture", log[1]);
            String src = order[i];
            assertEquals(src, log[3]);
            waitFor(src + " shown", 2000, () -> shown(player).contains(src));
        }
        // The gap from the first log to the second is the time a was up; the bounds are wide
        // because idle() moves the looper in 10 ms steps of real sleep.
        long first = (Long) provider.logs().get(1)[0] - (Long) provider.logs().get(0)[0];
        long second = (Long) provider.logs().get(2)[0] - (Long) provider.logs().get(1)[0];
        assertTrue("a for about 1 s: " + first, first >= 900 && first < 2500);
        assertTrue("b for about 2 s: " + second, second >= 2000 && second < 3500);
    }

    @Test
    public void documentPagesTurn() throws Exception {
        // Pages are read as numbered pictures in a folder named after the document plus
        // ".convert", so no real PDF is needed.
        picture("doc.pdf.convert/1.png", 0xff0000);
        picture("doc.pdf.convert/2.png", 0x00ff00);
        ProgramPlayer player = play("<x type=\"document\" id=\"d1\"><item src=\"/doc.pdf\" interval=\"1\" animation=\"none\"/></x>", 400, 300);
        waitFor("page 1", 3000, () -> shown(player).contains("1.png"));
        waitFor("page 2", 4000, () -> shown(player).contains("2.png"));
        waitFor("page 1 again", 4000, () -> shown(player).contains("1.png"));
        assertEquals("/doc.pdf", provider.logs().get(0)[3]);
    }

    @Test
    public void documentPagesGoInNumericOrder() throws Exception {
        // Sorted as strings, "10.png" would come before "2.png"; the assert below expects page 2
        // to be shown first.
        picture("doc.pdf.convert/10.png", 0xff0000);
        picture("doc.pdf.convert/2.png", 0x00ff00);
        ProgramPlayer player = play("<x type=\"document\" id=\"d1\"><item src=\"/doc.pdf\" interval=\"1\" animation=\"none\"/></x>", 400, 300);
        waitFor("a page", 3000, () -> shown(player).contains(".png"));
        assertTrue(shown(player).contains("/2.png"));
    }

    @Test
    public void navigateGoesHomeOnATap() throws Exception {
        picture("a.png", 0xff0000);
        picture("home.png", 0x00ff00);
        ProgramPlayer player = play("<x type=\"picture\" id=\"home\"><item src=\"/home.png\"/>"
                + "<action type=\"data\" id=\"a1\" remark=\"menu\" destination=\"home\">"
                + "<element type=\"navigate\" action=\"home\"><item src=\"/a.png\"/></element></action></x>", 400, 300);
        // The test expects the root element's shell at child index 1; inAction() tells whether its
        // action page is over it.
        ElementShellView home = (ElementShellView) player.getChildAt(1);
        waitFor("home page", 3000, () -> shown(player).contains("home.png"));
        // Runs the action whose remark is "menu"; its navigate element, with action "home", is
        // what the later tap triggers to close the action page.
        player.doActionByRemark("menu");
        assertTrue(home.inAction());
        waitFor("the navigate page", 3000, () -> shown(player).contains("a.png"));
        tap(player);
        assertFalse("back home", home.inAction());
        waitFor("home page again", 3000, () -> shown(player).contains("home.png"));
    }

    @Test
    public void launcherOpensItsAppOnATap() throws Exception {
        picture("a.png", 0xff0000);
        // The component is given as package and class separated by a comma; the tap must start
        // that class and call notifyPlayerHide on the provider.
        ProgramPlayer player = play("<x type=\"launcher\" component=\"org.example.shop, org.example.shop.Main\">"
                + "<item src=\"/a.png\"/></x>", 400, 300);
        waitFor("its picture", 3000, () -> shown(player).contains("a.png"));
        tap(player);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("org.example.shop.Main", started.getComponent().getClassName());
        assertTrue("the player hides", provider.hidden);
    }

    @Test
    public void navigateCountsTheDefaultLengthOfAnItemWithoutOne() throws Exception {
        picture("a.png", 0xff0000);
        picture("b.png", 0x0000ff);
        // The second item has no len, so b shows only after a's 1 s plus whatever default the
        // element gives it; the 7 s wait leaves room for that default.
        ProgramPlayer player = play("<x type=\"navigate\" id=\"n\"><item src=\"/a.png\" len=\"1\"/><item src=\"/b.png\"/></x>", 400, 300);
        waitFor("b shown", 7000, () -> shown(player).contains("b.png"));
    }

    /** In synchronized mode a gallery shows the item whose slot holds the wall clock modulo the loop. */
    @Test
    public void synchronizedGalleriesFollowTheClock() throws Exception {
        picture("a.png", 0xff0000);
        picture("b.png", 0x0000ff);
        String items = "<item src=\"/a.png\" len=\"1\"/><item src=\"/b.png\" len=\"1\"/>";
        // Each play() replaces the activity's content, while the provider keeps its logs, so the
        // wanted log counts add up: 3, then 5, then 7.
        play("<x type=\"picture\" id=\"p\" mode=\"synchronized\">" + items + "</x>", 400, 300);
        waitFor("two changes", 5000, () -> provider.logs().size() >= 3);
        play("<x type=\"navigate\" id=\"n\">" + items + "</x>", 400, 300);
        waitFor("two changes", 5000, () -> provider.logs().size() >= 5);
        play("<x type=\"launcher\" id=\"l\">" + items + "</x>", 400, 300);
        waitFor("two changes", 5000, () -> provider.logs().size() >= 7);
        // the picture's first log is its start, before the first slot check
        for (Object[] log : provider.logs().subList(1, 7)) {
            // Two 1 s items make a 2000 ms loop; for example a stamp of 5400 gives 5400 % 2000 =
            // 1400, which falls in b's slot.
            long inLoop = (Long) log[0] % 2000;
            assertEquals(log[2].equals("p") ? "picture" : log[2].equals("n") ? "navigate" : "launcher", log[1]);
            assertEquals(log[2] + " at " + inLoop, inLoop < 1000 ? "/a.png" : "/b.png", log[3]);
        }
    }
}
