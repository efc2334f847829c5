/*
 * Checks that launching the app through AppHost reaches the right player activity. With one
 * display it should be PlayerActivity with its status overlay showing device and server details.
 * With an added external display it should be PlayerActivityEx, showing a presentation on that
 * display. Both tests use Robolectric and wait on AppHost.pump, which takes a time limit in
 * milliseconds and a condition, and whose boolean result is asserted.
 */
package com.obreria.player.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.Display;
import android.view.View;

import com.obreria.models.programdata.ElementDataHelper;
import com.obreria.player.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDisplayManager;

import java.io.File;

/**
 * Runs every test on a landscape 1280x720 dp screen, so the main display has a fixed known size.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land")
public class WelcomeActivityTest {
    @Test
    public void launcherFindsTheMountFolderAndOpensThePlayerWithItsStatusOverlay() throws Exception {
        // A relative path, so the mount folder is created under the working directory and kept
        // between tests and runs.
        File mount = new File("target/test-mount");
        AppHost host = new AppHost(mount, "AB-12").server("127.0.0.1", 7321);
        host.launch();
        // Waits up to 10 seconds for the top activity to become PlayerActivity; the launch leads
        // there on its own, with no further input from the test.
        assertTrue(host.pump(10000, () -> host.top() instanceof PlayerActivity));
        // The launch must have created the player's data folder inside the mount folder.
        assertTrue(new File(mount, "obreria_player").isDirectory());

        PlayerActivity player = (PlayerActivity) host.top();
        assertEquals(View.VISIBLE, player.overlayView.getVisibility());
        // Gives the overlay up to 5 seconds to show a line containing "Connected"; the result is
        // not asserted, and the checks below read the text whatever it holds by then.
        host.pump(5000, () -> player.overlayView.textView.getText().toString().contains("Connected"));
        String text = player.overlayView.textView.getText().toString();
        // The overlay text is a header line followed by one line per field, each ending in a
        // newline except the last.
        assertTrue(text, text.startsWith("Player status\n"));
        assertTrue(text, text.contains("Device No.: AB-12\n"));
        assertTrue(text, text.contains("Name: "));
        assertTrue(text, text.contains("IP: "));
        assertTrue(text, text.contains("Server: 127.0.0.1:7321\n"));
        // The text must end with the connection line reporting No.
        assertTrue(text, text.endsWith("Connected: No"));
    }

    @Test
    public void withASecondDisplayTheTwoDisplayPlayerOpens() throws Exception {
        // An HDMI display: external, so a presentation display.
        int second = ShadowDisplayManager.addDisplay("w1280dp-h720dp", Display.TYPE_EXTERNAL);
        // No server is set here; only the display count decides which player opens.
        AppHost host = new AppHost(new File("target/test-mount"), "AB-12");
        host.launch();
        // Waits up to 15 seconds, 5 seconds longer than the one-display test, before the
        // two-display player has to be on top.
        assertTrue(host.pump(15000, () -> host.top() instanceof PlayerActivityEx));
        PlayerActivityEx player = (PlayerActivityEx) host.top();
        // The presentation must be showing on the display added above, not on the main display.
        assertTrue(player.presentation.isShowing());
        assertEquals(second, player.presentation.getDisplay().getDisplayId());
        // The second player's root view is the presentation window's decor view, so the second
        // player lives on the external display.
        assertEquals(player.presentation.getWindow().getDecorView(), player.secondPlayer.getRootView());

        // The first two children of a program go to the two players.
        player.showElement(ElementDataHelper.parse("<x type=\"container\" layout=\"absolute\" width=\"100\" height=\"100\">"
                + "<element type=\"container\"/><element type=\"container\"/></x>"));
        // Each player must gain at least one child view within 5 seconds of the program being
        // shown.
        assertTrue(host.pump(5000, () -> player.mainPlayer.getChildCount() > 0 && player.secondPlayer.getChildCount() > 0));
    }
}
