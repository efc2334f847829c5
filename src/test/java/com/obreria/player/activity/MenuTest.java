package com.obreria.player.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.app.DialogFragment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import com.obreria.player.R;
import com.obreria.player.activity.playermenu.MenuFragment;
import com.obreria.models.dutytime.DutyTime;
import com.obreria.player.data.DutyTimeStore;
import com.obreria.player.data.PlayerSettings;
import com.obreria.player.data.ServerEndpoint;
import com.obreria.player.runtime.ServiceLocator;
import com.obreria.player.service.action.ActionManager;
import com.obreria.player.service.action.ActionRoutine;
import com.obreria.player.service.scheduled.tasks.ShutdownTimeTask;
import com.obreria.stubs.QHProvider;
import com.obreria.stubs.server.StandInServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The operator menu, opened from the player screen. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {
    PlayerActivity activity;
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Before
    public void startPlayer() {
        Robolectric.setupContentProvider(QHProvider.class, QHProvider.AUTHORITY);
        // ActionManager is a singleton, so its queues are reset here; without it a task left by an
        // earlier test would break the empty-queue checks.
        ActionManager.getInstance().reset();
        activity = Robolectric.buildActivity(PlayerActivity.class).setup().get();
    }

    static void idle() {
        // Runs the tasks due on the main looper; the handler messages and clicks below only take
        // effect after this.
        shadowOf(Looper.getMainLooper()).idle();
    }

    Dialog openMenu() {
        // Message 10 on mainHandler is what opens the menu; the fragment is looked up by the tag
        // equal to MenuFragment's class name.
        activity.mainHandler.sendEmptyMessage(10);
        idle();
        DialogFragment menu = (DialogFragment) activity.getFragmentManager()
                .findFragmentByTag(MenuFragment.class.getName());
        assertTrue(menu.getDialog().isShowing());
        return menu.getDialog();
    }

    @Test
    public void backTwiceOpensTheMenu() {
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // onKeyDown is called directly, so no key-up or dispatch path is involved and no time
        // passes between the two presses.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        idle();
        assertTrue(activity.menuFragment.getDialog().isShowing());
    }

    @Test
    public void advancedShowsAndHidesTheExtraButtons() {
        Dialog menu = openMenu();
        // These four buttons start hidden, and each click on advanced flips all four together.
        int[] ids = {R.id.play, R.id.pause, R.id.stop, R.id.setpowertime};
        for (int id : ids) assertEquals(View.GONE, menu.findViewById(id).getVisibility());
        menu.findViewById(R.id.advanced).performClick();
        for (int id : ids) assertEquals(View.VISIBLE, menu.findViewById(id).getVisibility());
        menu.findViewById(R.id.advanced).performClick();
        for (int id : ids) assertEquals(View.GONE, menu.findViewById(id).getVisibility());
    }

    @Test
    public void playPauseStopReachThePlayers() {
        Dialog menu = openMenu();
        menu.findViewById(R.id.advanced).performClick();
        int[] buttons = {R.id.play, R.id.pause, R.id.stop};
        for (int code = 1; code <= 3; code++) {
            // The click only posts the message; hasMessages is checked before idle(), which would
            // consume it. The codes run 1, 2, 3 for play, pause and stop.
            menu.findViewById(buttons[code - 1]).performClick();
            assertTrue(activity.mainHandler.hasMessages(code));
            idle();
            // After play the overlay is GONE and after stop it is VISIBLE; pause leaves the
            // overlay unchecked.
            if (code != 2) assertEquals(code == 1 ? View.GONE : View.VISIBLE, activity.overlayView.getVisibility());
        }
    }

    @Test
    public void exitClosesThePlayerAndStopsTheService() {
        openMenu().findViewById(R.id.exit).performClick();
        idle();
        assertTrue(activity.isFinishing());
        Intent stopped = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStoppedService();
        // The service is matched by the action of its intent, not by a class.
        assertEquals("com.obreria.player.service.PlayerService", stopped.getAction());
    }

    @Test
    public void resetButtonSendsTheResetBroadcast() {
        openMenu().findViewById(R.id.reset).performClick();
        List<Intent> sent = shadowOf((Application) RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // Only the last broadcast sent is checked.
        assertEquals("com.obreria.player.reset", sent.get(sent.size() - 1).getAction());
    }

    @Test
    public void menuGoesBackToFullScreenAfterOneSecond() {
        openMenu();
        // Runs one second of looper time, so the delayed step that hides the system bars has run.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        int flags = View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        // Masking with the two flags ignores any other bits the view sets.
        assertEquals(flags, activity.menuFragment.getView().getSystemUiVisibility() & flags);
    }

    static Dialog latest() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static void type(Dialog d, int id, String text) {
        ((EditText) d.findViewById(id)).setText(text);
    }

    /**
     * The toast shadow is reset first, so a null result means that this confirm click showed no
     * toast.
     */
    static String confirmAndToast(Dialog d) {
        ShadowToast.reset();
        d.findViewById(R.id.confirm).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    /** A stand-in server that knows this player by the name "old". */
    StandInServer serverKnowingThePlayer(String folder) throws Exception {
        // The record's file name is the device id 00:11:22:33:44:55 with the colons written as
        // underscores. The server's data folder is the named temporary folder two levels above the
        // file.
        File record = new File(dir.newFolder(folder), "players/00_11_22_33_44_55.json");
        record.getParentFile().mkdirs();
        Files.write(record.toPath(), "{\"deviceId\":\"00:11:22:33:44:55\",\"name\":\"old\"}".getBytes());
        return new StandInServer(record.getParentFile().getParentFile(), 0, 0, 0).start();
    }

    /** The endpoint as the player has it when connected to the server, its web information known. */
    static ServerEndpoint connectTo(StandInServer server) {
        // The endpoint comes from ServiceLocator and is shared with the running code, so callers
        // set running back to false in their finally blocks.
        ServerEndpoint endpoint = (ServerEndpoint) ServiceLocator.getService(8);
        endpoint.setHost("127.0.0.1");
        // The device port is the server's TCP port and the web port is its HTTP port.
        endpoint.setDevicePort(server.getTcpPort());
        endpoint.setPort(server.getHttpPort());
        endpoint.setPath(StandInServer.WEB_DATA_PAGE);
        endpoint.setRunning(true);
        endpoint.setReady(true);
        return endpoint;
    }

    static String record(StandInServer server) throws Exception {
        return new String(Files.readAllBytes(new File(server.getDataDir(), "players/00_11_22_33_44_55.json").toPath()), StandardCharsets.UTF_8);
    }

    /**
     * Runs the action queues (as PlayerService's ActionRoutine does) until the server's record of
     * the player holds the text.
     */
    String runActionsUntilServerHas(StandInServer server, String text) throws Exception {
        // The routine is driven by hand between onLoadStart and onLoadEnd; onLoadEnd is in
        // finally, so it runs even when reading the record fails.
        ActionRoutine routine = new ActionRoutine();
        routine.onLoadStart();
        String kept = "";
        try {
            // The record is read every 200 ms for up to 10 s. The result is the last text read,
            // which may lack the text on a timeout, so the caller asserts. An empty text is
            // contained in "" and returns at once.
            for (long end = System.currentTimeMillis() + 10000; !kept.contains(text) && System.currentTimeMillis() < end; ) {
                Thread.sleep(200);
                kept = record(server);
            }
        } finally {
            routine.onLoadEnd();
        }
        return kept;
    }

    @Test
    public void settingsCheckAddressNamePortThenSaveAndReportTheNameToTheNewServer() throws Exception {
        openMenu().findViewById(R.id.setting).performClick();
        Dialog d = latest();
        // The port field is shown only after advanced is clicked.
        d.findViewById(R.id.advanced).performClick();
        assertEquals(View.VISIBLE, d.findViewById(R.id.txtPort).getVisibility());
        type(d, R.id.txtAddress, "not an address");
        type(d, R.id.txtName, "");
        type(d, R.id.txtPort, "0");
        // Validation runs address first, then name, then port. Each failing confirm shows its own
        // toast and leaves the dialog open, so fixing one field exposes the next error.
        assertEquals(activity.getString(R.string.invalid_address), confirmAndToast(d));
        type(d, R.id.txtAddress, "signs.example.org");
        assertEquals(activity.getString(R.string.empty_player_name), confirmAndToast(d));
        type(d, R.id.txtName, "hall-7");
        assertEquals(activity.getString(R.string.invalid_port), confirmAndToast(d));
        type(d, R.id.txtPort, "65536");
        // Both 0 and 65536 are rejected, so only ports from 1 to 65535 pass.
        assertEquals(activity.getString(R.string.invalid_port), confirmAndToast(d));
        assertTrue(d.isShowing());
        // No failed confirm may queue anything on queue 0.
        assertNull(ActionManager.getInstance().getQueues().get(0).peek());

        StandInServer old = serverKnowingThePlayer("old"), next = serverKnowingThePlayer("next");
        // The player starts connected to the old server, so the change of server is seen in the
        // endpoint and in which record gets the name.
        ServerEndpoint endpoint = connectTo(old);
        try {
            type(d, R.id.txtAddress, "127.0.0.1");
            // The port typed is the new server's UDP port, the same kind of port AppRun writes
            // into the settings.
            type(d, R.id.txtPort, String.valueOf(next.getUdpPort()));
            assertNull(confirmAndToast(d));
            assertFalse(d.isShowing());
            PlayerSettings settings = (PlayerSettings) ServiceLocator.getService(2);
            assertEquals("127.0.0.1", settings.getServerIp());
            assertEquals(next.getUdpPort(), settings.getServerPort());
            assertEquals("hall-7", settings.getLocalName());
            // The name reaches the new server's record only once the action queues run; the local
            // name is stored at once, the remote name after the report.
            assertTrue(runActionsUntilServerHas(next, "\"hall-7\"").contains("\"name\":\"hall-7\""));
            assertEquals("hall-7", settings.getRemoteName());
            // The endpoint now holds the new server's HTTP port, and the old server's record keeps
            // the name old.
            assertEquals(next.getHttpPort(), endpoint.getPort());
            assertTrue(record(old).contains("\"name\":\"old\""));
        } finally {
            endpoint.setRunning(false);
            old.stop();
            next.stop();
        }
    }

    Dialog openPowerTimes() {
        DutyTimeStore store = (DutyTimeStore) ServiceLocator.getService(6);
        // The duty time list is emptied first, so the adapter counts below start from zero.
        store.getGroup().setDutyTimeList(new ArrayList<DutyTime>());
        Dialog menu = openMenu();
        menu.findViewById(R.id.advanced).performClick();
        menu.findViewById(R.id.setpowertime).performClick();
        return latest();
    }

    static Dialog editTimes(Dialog group, View opener, int on, int off, int... days) {
        opener.performClick();
        Dialog d = latest();
        // assertNotSame ensures that the click opened a new dialog and did not leave the group
        // dialog as the latest.
        assertNotSame(group, d);
        ((TimePicker) d.findViewById(R.id.powerontimepicker)).setCurrentHour(on);
        ((TimePicker) d.findViewById(R.id.powerofftimePicker)).setCurrentHour(off);
        // Each click toggles a day button, so clicking a day that is already chosen removes it.
        for (int day : days) d.findViewById(day).performClick();
        return d;
    }

    static View row(Dialog group, int position) {
        ListView list = (ListView) group.findViewById(R.id.dutytimelist);
        // A fresh row view is built on each call (null convertView), so its buttons act through
        // the adapter's current data.
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void powerTimesAddEditDeleteToggleThenConfirmStoresAppliesAndReports() throws Exception {
        Dialog group = openPowerTimes();
        View add = group.findViewById(R.id.addbtn);
        // The times span 9 to 18 on every day, 20 to 22 on Monday and 6 to 7 on Friday; each
        // confirm must pass without a toast.
        assertNull(confirmAndToast(editTimes(group, add, 9, 18, R.id.all)));
        assertNull(confirmAndToast(editTimes(group, add, 20, 22, R.id.monday)));
        assertNull(confirmAndToast(editTimes(group, add, 6, 7, R.id.friday)));
        Adapter adapter = ((ListView) group.findViewById(R.id.dutytimelist)).getAdapter();
        assertEquals(3, adapter.getCount());

        ToggleButton enable = (ToggleButton) row(group, 0).findViewById(R.id.switchbtn);
        assertTrue(enable.isChecked());
        // Turns off the first entry; it ends as false in the stored string.
        enable.performClick();
        group.findViewById(R.id.managebtn).performClick();
        // In manage mode the switches are hidden and the edit and delete buttons are used.
        assertEquals(View.GONE, row(group, 1).findViewById(R.id.switchbtn).getVisibility());
        // Editing the Monday entry sets 20 to 23 and adds Sunday, so its days become 7,1.
        assertNull(confirmAndToast(editTimes(group, row(group, 1).findViewById(R.id.edit), 20, 23, R.id.sunday)));
        // Deletes the Friday entry, leaving two.
        row(group, 2).findViewById(R.id.deletebtn).performClick();
        assertEquals(2, adapter.getCount());

        group.findViewById(R.id.confirm).performClick();
        assertFalse(group.isShowing());
        // Each string is start-end|days|enabled, with Sunday written as 7 and listed first:
        // 09:00-18:00 on all seven days, turned off; 20:00-23:00 on Sunday and Monday, on.
        List<String> expected = Arrays.asList("09:00-18:00|7,1,2,3,4,5,6|false", "20:00-23:00|7,1|true");
        assertEquals(expected, ((DutyTimeStore) ServiceLocator.getService(6)).getGroup().getStringList());
        List<Intent> sent = shadowOf((Application) RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent power = sent.get(sent.size() - 1);
        assertEquals("qihang.intent.action.POWER", power.getAction());
        assertEquals(expected, power.getStringArrayListExtra("power_string"));
        // The confirm also broadcasts the same list and puts a ShutdownTimeTask at the head of
        // queue 0, which runActionsUntilServerHas later sends to the server.
        assertTrue(ActionManager.getInstance().getQueues().get(0).peek() instanceof ShutdownTimeTask);
        StandInServer server = serverKnowingThePlayer("server");
        ServerEndpoint endpoint = connectTo(server);
        try {
            String kept = runActionsUntilServerHas(server, "20:00-23:00|7,1|true");
            assertTrue(kept.contains("09:00-18:00|7,1,2,3,4,5,6|false"));
        } finally {
            endpoint.setRunning(false);
            server.stop();
        }
    }

    @Test
    public void powerTimeNeedsOnBeforeOffAndADay() {
        Dialog group = openPowerTimes();
        Dialog d = editTimes(group, group.findViewById(R.id.addbtn), 18, 9, R.id.monday);
        // An off time before the on time, 18 to 9, is rejected.
        assertEquals("worng drationtime", confirmAndToast(d));
        ((TimePicker) d.findViewById(R.id.powerofftimePicker)).setCurrentHour(18);
        // An off time equal to the on time is rejected too, so on must be strictly before off.
        assertEquals("worng drationtime", confirmAndToast(d));
        ((TimePicker) d.findViewById(R.id.powerofftimePicker)).setCurrentHour(19);
        // Monday was chosen in editTimes; this second click removes it, leaving no day.
        d.findViewById(R.id.monday).performClick();
        assertEquals("no choosen", confirmAndToast(d));
        assertTrue(d.isShowing());
        // None of the rejected entries reached the list.
        assertEquals(0, ((ListView) group.findViewById(R.id.dutytimelist)).getAdapter().getCount());
    }
}
