/*
 * Tests ProgramScheduler's list of upcoming sends, the files it writes under the data folder, and
 * how it handles daily time windows, date filters and urgent sends. Each test points the player
 * settings at a new temporary folder and creates a fresh scheduler. The save helper builds a send
 * holding one minimal program and passes it to saveProgram, and upcoming reads the ids back in
 * sorted order. One test runs the real player and watches its status overlay as two sends holding
 * the same program end and begin. The last test covers DateUtils.isWithinPeriod on its own.
 */
package com.obreria.player.data;

import static com.obreria.player.file.DateUtils.isWithinPeriod;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.obreria.models.db.ProgramModel;
import com.obreria.models.db.ProgramSendModel;
import com.obreria.player.activity.PlayerActivity;
import com.obreria.player.activity.StateView;
import com.obreria.player.file.DateUtils;
import com.obreria.player.runtime.ServiceLocator;
import com.obreria.stubs.QHProvider;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ProgramSchedulerTest {
    /**
     * One day in milliseconds.
     */
    private static final long DAY = 86400000L;
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();
    /**
     * Taken once per test, so all times in a test are fixed relative to the same instant.
     */
    private final long now = System.currentTimeMillis();
    private ProgramScheduler scheduler;

    @Before
    public void setUp() {
        ((PlayerSettings) ServiceLocator.getService(2)).initMountPath(RuntimeEnvironment.getApplication(), dir.getRoot().getPath());
        scheduler = new ProgramScheduler();
    }

    /** A send as ProgramTask hands it on once its files are there. */
    private ProgramSendModel save(String id, String type, long begin, long end, String daily, String filter) {
        // The check time equals the begin time. A daily window such as "00:00-23:59:59" is split
        // at its dash into a begin and an end time of day, and the begin and end dates cover the
        // send's whole span. The send's one program has id "p-" plus the send id.
        ProgramSendModel send = new ProgramSendModel();
        send.setId(id);
        send.setType(type);
        send.setBeginTime(new Date(begin));
        send.setEndTime(new Date(end));
        send.setCheckTime(new Date(begin));
        if (daily != null) {
            send.setBDate(new Date(begin));
            send.setEDate(new Date(end));
            send.setBTime(daily.split("-")[0]);
            send.setETime(daily.split("-")[1]);
            send.setFilter(filter);
        }
        ProgramModel program = new ProgramModel();
        program.setId("p-" + id);
        program.setXml("<element type=\"container\" id=\"root\" width=\"1920\" height=\"1080\"/>");
        send.setPrograms(new ArrayList<>(Arrays.asList(program)));
        send.setProgramId(program.getId());
        scheduler.saveProgram(send);
        return send;
    }

    /**
     * Sorted by natural string order, so the checks do not depend on the order getUpcoming
     * returns.
     */
    private List<String> upcoming() {
        List<String> ids = new ArrayList<>();
        for (ProgramSendModel send : scheduler.getUpcoming()) ids.add(send.getId());
        ids.sort(null);
        return ids;
    }

    @Test
    public void upcomingHoldsCurrentAndLaterSendsButNotExpiredOrReservedOnes() {
        save("past", "normal", now - 2 * DAY, now - DAY, null, null);
        save("now", "normal", now - DAY, now + DAY, null, null);
        save("later", "normal", now + DAY, now + 2 * DAY, null, null);
        save("text", "text", now - DAY, now + DAY, null, null);
        save("led", "led", now + DAY, now + 2 * DAY, null, null);
        save("reserved", "reserved", now - DAY, now + DAY, null, null);
        // The text and led types count as upcoming like normal ones. The send that ended a day ago
        // is left out, and so is reserved, even though its period covers now.
        List<String> expected = Arrays.asList("later", "led", "now", "text");
        assertEquals(expected, upcoming());
        assertEquals("p-now", scheduler.getProgramByName("p-now").getId());

        // read back from the data folder (as each day begins); the expired send is purged
        scheduler.clear();
        assertEquals(expected, upcoming());
        File data = new File(dir.getRoot(), "obreria_player");
        // The expired send is deleted from disk, both its list entry and its program.
        assertFalse(new File(data, "list/past").exists());
        assertFalse(new File(data, "programs/p-past").exists());
        // The reserved send stays on disk even though it is never listed as upcoming.
        assertTrue(new File(data, "list/reserved").isFile());
    }

    @Test
    public void aDailySendPlaysTodayAtItsTimesWithinItsDatesAndFilter() {
        // Calendar numbers Sunday as 1, so subtracting 1 gives 0 for Sunday through 6 for
        // Saturday.
        int weekday = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
        // A filter whose month and day fields are empty, with only today's weekday, matches today.
        save("daily", "normal", now - DAY, now + DAY, "00:00-23:59:59", "||" + weekday);
        // The next weekday wraps with % 7, so on a Saturday (6) it is 0, and the filter does not
        // match today.
        save("otherDay", "normal", now - DAY, now + DAY, "00:00-23:59:59", "||" + (weekday + 1) % 7);
        // Its date span begins tomorrow, so an empty filter does not bring it in today.
        save("tomorrow", "normal", now + DAY, now + 2 * DAY, "00:00-23:59:59", "");
        assertEquals(Arrays.asList("daily"), upcoming());
        ProgramSendModel daily = scheduler.getUpcoming().get(0);
        // Once listed, a daily send's begin and end are today's date at its window times.
        assertEquals(DateUtils.setTimeOfDay(new Date(), "00:00"), daily.getBeginTime());
        assertEquals(DateUtils.setTimeOfDay(new Date(), "23:59:59"), daily.getEndTime());
    }

    @Test
    public void monthAndDayFiltersMatchWholeValuesOnly() {
        Calendar today = Calendar.getInstance();
        String month = String.valueOf(today.get(Calendar.MONTH) + 1);
        String day = String.valueOf(today.get(Calendar.DAY_OF_MONTH));
        String everyWeekday = "|0,1,2,3,4,5,6";
        // A "0" appended to a value must not match as a prefix: on 5 March, "30|5|…" misses month
        // 3, "3|50|…" misses day 5, and "13,3|5|…" matches through the second item of its month
        // list.
        save("otherMonth", "normal", now - DAY, now + DAY, "00:00-23:59:59", month + "0|" + day + everyWeekday);
        save("otherDay", "normal", now - DAY, now + DAY, "00:00-23:59:59", month + "|" + day + "0" + everyWeekday);
        save("today", "normal", now - DAY, now + DAY, "00:00-23:59:59", "13," + month + "|" + day + everyWeekday);
        assertEquals(Arrays.asList("today"), upcoming());
    }

    @Test
    public void anUrgentSendBecomesTheDefaultListThatPlaysNow() {
        ProgramSendModel urgent = save("urgent", "normal", now - DAY, now + DAY, null, null);
        // Priority 0 makes the send urgent.
        urgent.setPriority(0);
        assertTrue(ProgramScheduler.isUrgent(urgent));
        scheduler.setDefault(urgent);
        ProgramSendModel current = scheduler.getCurrentProgram();
        // The urgent send becomes the current program, playing its one program.
        assertEquals(Arrays.asList("p-urgent"), current.getProgramIds());
        assertTrue(scheduler.getUpcoming().contains(current));
    }

    /** The player's status overlay, shown while no program plays. */
    private static View overlay(View view) {
        // Searches depth first and returns the first StateView found, or null if there is none.
        if (view instanceof StateView) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = overlay(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    private static void awaitVisibility(View view, int visibility) throws InterruptedException {
        // Polls every 100 ms for up to 10 seconds, idling the main looper on each pass so that
        // posted UI work runs between checks.
        for (long end = System.currentTimeMillis() + 10000; view.getVisibility() != visibility; Thread.sleep(100)) {
            if (System.currentTimeMillis() > end) fail("timed out waiting for visibility " + visibility);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void theSameProgramShowsAgainAfterAGapWithNoProgram() throws Exception {
        Robolectric.setupContentProvider(QHProvider.class, QHProvider.AUTHORITY);
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class).setup().get();
        View overlay = overlay(player.getWindow().getDecorView());
        // Uses the scheduler the running player uses, fetched by key 4, instead of the one made in
        // setUp.
        scheduler = (ProgramScheduler) ServiceLocator.getService(4);
        long start = System.currentTimeMillis();
        // both sends hold the same program XML
        save("first", "normal", start - DAY, start + 3000, null, null);
        // The first send ends 3 seconds after start and the second begins 6 seconds after, leaving
        // a 3-second gap with no program.
        save("second", "normal", start + 6000, start + DAY, null, null);
        // The overlay must hide while the first send plays, show again in the gap, and hide once
        // more when the second send brings back the same program.
        awaitVisibility(overlay, View.GONE);
        awaitVisibility(overlay, View.VISIBLE);
        awaitVisibility(overlay, View.GONE);
    }

    @Test
    public void isWithinPeriodIsAnOverlapTestWithItsEdgesIncluded() {
        Date a = new Date(1000), b = new Date(2000), c = new Date(3000), d = new Date(4000);
        // A single instant inside the other period counts.
        assertTrue(isWithinPeriod(a, c, b, b));
        // Periods that only touch at one edge count as overlapping.
        assertTrue(isWithinPeriod(a, b, b, c));
        assertTrue(isWithinPeriod(b, c, a, b));
        assertTrue(isWithinPeriod(b, c, a, d));
        // A period is inside a span from 0 to Long.MAX_VALUE.
        assertTrue(isWithinPeriod(a, d, new Date(0), new Date(Long.MAX_VALUE)));
        assertFalse(isWithinPeriod(a, b, c, d));
        assertFalse(isWithinPeriod(c, d, a, b));
        // A null begin gives false instead of an exception.
        assertFalse(isWithinPeriod(null, b, a, d));
    }
}
