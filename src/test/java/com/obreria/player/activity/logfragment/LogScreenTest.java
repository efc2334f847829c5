/*
 * Drives the log screen end to end under Robolectric. Each test first opens the player, brings up
 * its menu with two back presses, clicks the log entry, and builds LogActivity from the intent
 * that click started. Log lines are written by FileLogger from a background thread, then the main
 * looper is idled so the lines reach CommandFragment's text view. The tests cover trimming of long
 * logs, filtering by tag, auto-scroll and its toggle button, fragment count after recreation, and
 * the download tab's progress rows fed from ProgramLog.
 */
package com.obreria.player.activity.logfragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.obreria.player.R;
import com.obreria.player.activity.LogActivity;
import com.obreria.player.activity.PlayerActivity;
import com.obreria.player.activity.playermenu.MenuFragment;
import com.obreria.player.data.FileLogger;
import com.obreria.player.data.ProgramLog;
import com.obreria.player.runtime.ServiceLocator;
import com.obreria.stubs.QHProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** The log screen, opened from the player's menu. */
@RunWith(RobolectricTestRunner.class)
public class LogScreenTest {
    LogActivity log;
    CommandFragment command;
    /**
     * The logger the app itself writes to, fetched from the service locator by key 5, so lines
     * logged here show on the log screen.
     */
    FileLogger logger = (FileLogger) ServiceLocator.getService(5);

    /**
     * Runs the tasks already queued on the main looper, such as UI updates posted from the worker
     * thread.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Before
    public void openLogFromTheMenu() {
        // The content provider has to be registered before PlayerActivity is built.
        Robolectric.setupContentProvider(QHProvider.class, QHProvider.AUTHORITY);
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class).setup().get();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // Back is pressed twice; the menu fragment looked up below is expected to be open only
        // after the second press.
        player.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        player.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        idle();
        DialogFragment menu = (DialogFragment) player.getFragmentManager().findFragmentByTag(MenuFragment.class.getName());
        menu.getDialog().findViewById(R.id.log).performClick();
        // Robolectric records the started intent rather than launching the activity, so
        // LogActivity is built from that intent by hand.
        Intent started = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LogActivity.class.getName(), started.getComponent().getClassName());
        log = Robolectric.buildActivity(LogActivity.class, started).setup().get();
        // The command tab is the one shown in the tab content when the log screen opens.
        command = (CommandFragment) log.getFragmentManager().findFragmentById(R.id.tabcontent);
    }

    void logFromWorker(String tag, String message, int times) throws InterruptedException {
        Thread worker = new Thread(() -> {
            for (int i = 0; i < times; i++) logger.logTagged(tag, message + i);
        });
        worker.start();
        worker.join(5000);
        idle();
    }

    @Test
    public void workerLinesReachTheScreenPastTheTrimLimit() throws InterruptedException {
        logFromWorker("Worker", "first line ", 1);
        // A line on screen is the tag, two tabs, then the message.
        assertTrue(command.commandText.getText().toString().contains("Worker\t\tfirst line 0"));
        // With the tag, two tabs and the index, each of these lines is at least 64 characters, or
        // at least 9,600 in all. That is above the 7000 bound checked below, so that check holds
        // only if older text is dropped.
        logFromWorker("Worker", "a line of some length to pass five thousand characters ", 150);
        logFromWorker("Worker", "last line ", 1);
        String text = command.commandText.getText().toString();
        assertTrue(text.contains("last line 0"));
        assertTrue(text.length() < 7000);
    }

    @Test
    public void uncheckedTagIsFilteredOut() throws InterruptedException {
        logFromWorker("Alpha", "one ", 1);
        logFromWorker("Beta", "one ", 1);
        ListView tags = log.findViewById(R.id.selecttags);
        // One row per tag logged so far.
        assertEquals(2, tags.getAdapter().getCount());
        View alphaRow = tags.getAdapter().getView(0, null, tags);
        // Clicking the first row, taken here to be Alpha, unchecks that tag so its later lines are
        // left out.
        tags.performItemClick(alphaRow, 0, 0);
        logFromWorker("Alpha", "two ", 1);
        logFromWorker("Beta", "two ", 1);
        String text = command.commandText.getText().toString();
        assertFalse(text.contains("Alpha\t\ttwo 0"));
        assertTrue(text.contains("Beta\t\ttwo 0"));
    }

    @Test
    public void autoScrollFollowsNewLinesUntilSwitchedOff() throws InterruptedException {
        // Sixty lines, each ending in a newline, make the text taller than its scroll view; the
        // extra 100 ms of looper time runs the delayed scroll.
        logFromWorker("Scroll", "line\n", 60);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertTrue(command.scrollView.getScrollY() > 0);
        // The down button switches auto-scroll off and swaps its background to undownbtn.
        log.findViewById(R.id.downbtn).performClick();
        assertFalse(command.autoScroll);
        assertEquals(R.drawable.undownbtn, shadowOf(log.findViewById(R.id.downbtn).getBackground()).getCreatedFromResId());
        // Scrolled back to the top by hand, the view must stay there while new lines arrive.
        command.scrollView.scrollTo(0, 0);
        logFromWorker("Scroll", "more\n", 20);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(0, command.scrollView.getScrollY());
        // A second click turns auto-scroll back on, so the next lines scroll the view down again.
        log.findViewById(R.id.downbtn).performClick();
        logFromWorker("Scroll", "again\n", 3);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertTrue(command.scrollView.getScrollY() > 0);
    }

    @Test
    public void aRecreatedLogScreenHoldsOneCommandFragment() {
        // Recreating the activity must not add a second command fragment next to the one restored.
        LogActivity again = Robolectric.buildActivity(LogActivity.class, log.getIntent()).setup().recreate().get();
        assertEquals(1, again.getFragmentManager().getFragments().size());
    }

    @Test
    public void downloadTabShowsProgramAndFileProgressRows() {
        // The program log behind the download tab, fetched by key 3; it is cleared so rows from
        // earlier tests do not appear.
        ProgramLog programs = (ProgramLog) ServiceLocator.getService(3);
        programs.clear();
        programs.startRecord("p1", "Morning", "normal");
        programs.addFile("p1", "/media/a.jpg");
        programs.addFile("p1", "/media/b.mp4");
        programs.updateProgress("/media/a.jpg", 0.5f, 2048L);
        programs.startRecord("p2", "Empty", "insert");
        ((RadioGroup) log.findViewById(R.id.radiogroup)).check(R.id.tabdownload);
        idle();
        ListView rows = (ListView) log.getFragmentManager().findFragmentById(R.id.tabcontent).getView();
        // A program row is followed by one row per file it holds, so Morning with two files and
        // Empty with none give 4 rows.
        assertEquals(4, rows.getAdapter().getCount());
        // A program shows the mean progress of its files: a.jpg at 0.5 and b.mp4 at 0 give (50 +
        // 0) / 2 = 25.00%.
        assertRow(rows, 0, "ProgramName:Morning", "25.00%");
        assertRow(rows, 1, "/media/a.jpg", "50.00%");
        assertRow(rows, 2, "/media/b.mp4", "0.00%");
        // A program with no files shows 100.00%, and its label names both its name and type.
        assertRow(rows, 3, "Name:Empty,Type:insert", "100.00%");
        programs.updateProgress("/media/b.mp4", 1f, 4096L);
        // Two seconds of looper time let the row refresh after the progress update.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertRow(rows, 2, "/media/b.mp4", "100.00%");
        assertEquals(100, ((ProgressBar) rows.getAdapter().getView(2, null, rows).findViewById(R.id.progress)).getProgress());
    }

    /**
     * Builds a fresh row view for position each time, so it reads the adapter's current data
     * rather than a view made earlier.
     */
    static void assertRow(ListView rows, int position, String name, String percent) {
        View row = rows.getAdapter().getView(position, null, rows);
        assertEquals(name, ((TextView) row.findViewById(R.id.filename)).getText().toString());
        assertEquals(percent, ((TextView) row.findViewById(R.id.percentage)).getText().toString());
    }
}
