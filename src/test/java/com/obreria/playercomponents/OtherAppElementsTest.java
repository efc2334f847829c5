/*
 * Checks that the videosignal and qrcode elements act through other apps, by broadcasts and an
 * activity start, instead of drawing the content themselves. Each test plays one element through
 * the base class's play(), then reads the broadcasts the application sent from Robolectric's
 * shadow. The shadow keeps every intent sent, so the counts only grow. broadcast() picks the
 * newest intent of an action, and starts() counts the start broadcasts sent so far.
 */
package com.obreria.playercomponents;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

/** Elements shown by another app on the device, which the player tells where to show. */
public class OtherAppElementsTest extends ElementTestBase {
    /**
     * Scans from the end so the newest intent with the action wins. It returns null when none was
     * sent, which lets waitFor poll on it.
     */
    private Intent broadcast(String action) {
        List<Intent> sent = shadowOf(activity.getApplication()).getBroadcastIntents();
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (action.equals(sent.get(i).getAction())) {
                return sent.get(i);
            }
        }
        return null;
    }

    private long starts() {
        return shadowOf(activity.getApplication()).getBroadcastIntents().stream()
                .filter(i -> "com.obreria.langoinput.start".equals(i.getAction())).count();
    }

    @Test
    public void videoSignalAsksTheCaptureAppToShowItsInputInItsPlaceUntilItStops() {
        ProgramPlayer player = play("<x type=\"videosignal\" input=\"vga\"/>", 400, 300);
        waitFor("the start", 4000, () -> starts() > 0);
        assertEquals("vga", broadcast("com.obreria.langoinput.start").getStringExtra("source"));
        player.stop();
        // Waiting 1.6 s lets any start already under way go out before the count is taken. The
        // later 2 s wait must then add none.
        idle(1600);
        long sent = starts();
        idle(2000);
        assertEquals("no start after the stop", sent, starts());

        play("<x type=\"videosignal\" input=\"hdmi\"/>", 400, 300);
        // The count is cumulative, so the second play is proved by a count above the snapshot.
        // broadcast() then returns this newest start, which must carry the 400 by 300 size and the
        // new source.
        waitFor("the start", 4000, () -> starts() > sent);
        Intent start = broadcast("com.obreria.langoinput.start");
        assertEquals(400, start.getIntExtra("width", 0));
        assertEquals(300, start.getIntExtra("height", 0));
        assertEquals("hdmi", start.getStringExtra("source"));
    }

    @Test
    public void videoSignalStoppedWhileItsStartIsPendingSendsNoStart() {
        ProgramPlayer player = play("<x type=\"videosignal\" input=\"vga\"/>", 400, 300);
        // the start task notes the window position, then waits 1 s before it sends the start
        waitFor("the start task", 3000, () -> !ShadowLog.getLogsForTag("LangoInputLocation").isEmpty());
        player.stop();
        // 1.5 s outlasts the 1 s wait before sending, so a start still due would have been
        // recorded by now.
        idle(1500);
        assertEquals(0, starts());
    }

    @Test
    public void qrcodeStartsTheTaxiAppAndMovesItsWindowThere() {
        // The value stored under player_attribute/imei must come back as the imei extra of the
        // started activity.
        provider.data.put("player_attribute/imei", "860000000000001");
        play("<x type=\"qrcode\"/>", 400, 300);
        Intent app = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.gpssz.testmoudle.MainActivity", app.getComponent().getClassName());
        assertEquals("860000000000001", app.getStringExtra("imei"));
        waitFor("the move", 3000, () -> broadcast("com.tianze.floatwindow.move") != null);
        assertEquals(400, broadcast("com.tianze.floatwindow.move").getIntExtra("width", 0));
    }
}
