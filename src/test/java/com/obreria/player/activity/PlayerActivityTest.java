/*
 * Starts the whole app through AppHost until PlayerActivity is on top, then checks the ways an
 * operator reaches the menu. Back presses are sent as a key down and key up pair through
 * dispatchKeyEvent, and the main looper is idled after each pair. A password stored in the
 * attribute service from ServiceLocator makes the presses open a password dialog in place of the
 * menu. Holding a touch in a corner is timed with looper time.
 */
package com.obreria.player.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.EditText;

import com.obreria.player.AppHost;
import com.obreria.player.R;
import com.obreria.player.data.AttributeStore;
import com.obreria.player.runtime.ServiceLocator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDisplayManager;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land")
public class PlayerActivityTest {
    private PlayerActivity start() throws Exception {
        AppHost host = new AppHost(new File("target/test-mount"), "AB-12").server("127.0.0.1", 7321);
        host.launch();
        // Waits up to 10 s of pumped time for the launch to put PlayerActivity on top; the
        // assertion fails if it never does.
        assertTrue(host.pump(10000, () -> host.top() instanceof PlayerActivity));
        return (PlayerActivity) host.top();
    }

    private static void back(PlayerActivity player) {
        // The full key press goes through dispatchKeyEvent, unlike MenuTest, which calls onKeyDown
        // directly.
        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean menuShown(PlayerActivity player) {
        // menuFragment stays null until the menu is first opened, hence the null check.
        return player.menuFragment != null && player.menuFragment.isVisible();
    }

    @Test
    public void twoBackPressesWithin500msOpenTheMenuWhenNoPasswordIsStored() throws Exception {
        PlayerActivity player = start();
        back(player);
        // One press alone must not open the menu.
        assertFalse(menuShown(player));
        back(player);
        assertTrue(menuShown(player));
    }

    @Test
    public void twoBackPressesFurtherApartDoNotOpenTheMenu() throws Exception {
        PlayerActivity player = start();
        back(player);
        // Real time passes here, not looper time, so the gap between the presses is measured on
        // the wall clock: 600 ms in this case.
        Thread.sleep(600);
        back(player);
        assertFalse(menuShown(player));
    }

    @Test
    public void aStoredPasswordIsAskedForAndOnlyTheRightOneOpensTheMenu() throws Exception {
        PlayerActivity player = start();
        ((AttributeStore) ServiceLocator.getService(10)).setAttribute("password", "4711");
        back(player);
        back(player);
        assertFalse(menuShown(player));
        assertTrue(player.passwordDialog.isShowing());
        EditText field = player.passwordDialog.findViewById(R.id.edtPassword);

        field.setText("1234");
        player.passwordDialog.findViewById(R.id.loginConfirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // With the wrong password the dialog stays open and no menu appears; the same field is
        // then reused for the right one.
        assertTrue(player.passwordDialog.isShowing());
        assertFalse(menuShown(player));

        field.setText("4711");
        player.passwordDialog.findViewById(R.id.loginConfirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(player.passwordDialog.isShowing());
        assertTrue(menuShown(player));
    }

    @Test
    public void theTwoDisplayPlayerAsksForTheStoredPasswordToo() throws Exception {
        // An external display added before launch makes the app start PlayerActivityEx, which must
        // ask for the password in the same way.
        ShadowDisplayManager.addDisplay("w1280dp-h720dp", Display.TYPE_EXTERNAL);
        PlayerActivity player = start();
        assertTrue(player instanceof PlayerActivityEx);
        ((AttributeStore) ServiceLocator.getService(10)).setAttribute("password", "4711");
        back(player);
        back(player);
        ((EditText) player.passwordDialog.findViewById(R.id.edtPassword)).setText("4711");
        player.passwordDialog.findViewById(R.id.loginConfirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(player.passwordDialog.isShowing());
        assertTrue(menuShown(player));
    }

    @Test
    public void cancelClosesThePasswordDialog() throws Exception {
        PlayerActivity player = start();
        ((AttributeStore) ServiceLocator.getService(10)).setAttribute("password", "4711");
        back(player);
        back(player);
        player.passwordDialog.findViewById(R.id.loginCancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(player.passwordDialog.isShowing());
        assertFalse(menuShown(player));
    }

    @Test
    public void aCornerHeld10sOpensTheMenuAndALiftBeforeCancelsIt() throws Exception {
        PlayerActivity player = start();
        // The first touch is at 50,50 in the top left of the 1280x720 screen; it is held 9 s and
        // then lifted, and 2 s more pass without the menu opening.
        player.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 50, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        player.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 50, 50, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(menuShown(player));

        // The second touch is at 1230,680 in the bottom right and is never lifted: 9.9 s is too
        // early and the menu shows by 10.1 s, so the hold time is about 10 s.
        player.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1230, 680, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(9900));
        assertFalse(menuShown(player));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(menuShown(player));
    }
}
