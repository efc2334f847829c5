package com.obreria.player.service.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.obreria.constant.TransitType;
import com.obreria.models.db.ProgramModel;
import com.obreria.models.db.ProgramSendModel;
import com.obreria.player.activity.PlayerActivity;
import com.obreria.player.data.AttributeStore;
import com.obreria.player.data.PlayerContext;
import com.obreria.player.data.PlayerSettings;
import com.obreria.player.data.ProgramLog;
import com.obreria.player.data.ProgramScheduler;
import com.obreria.player.runtime.ServiceLocator;
import com.obreria.player.service.PlayerService;
import com.obreria.playercomponents.components.util.VideoView;
import com.obreria.playercomponents.core.ElementShellView;
import com.obreria.playercomponents.core.ViewState;
import com.obreria.stubs.DisplayProvider;
import com.obreria.stubs.LedControlProvider;
import com.obreria.stubs.QHProvider;
import com.obreria.stubs.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Commands sent from the stand-in server to a running player (activity and service). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TransitHandlerTest {
    static final String ID = "00:11:22:33:44:55";
    /**
     * A video element with three items, plus an action of type data with remark hello and
     * destination v that holds a picture element.
     */
    static final String VIDEO = "<element type=\"video\" id=\"v\"><item src=\"/a.mp4\"/><item src=\"/b.mp4\"/>"
            + "<item src=\"/c.mp4\"/><action type=\"data\" id=\"n\" remark=\"hello\" destination=\"v\">"
            + "<element type=\"picture\" id=\"p\"/></action></element>";
    /**
     * Name and value pairs, read two at a time.
     */
    static final String[] LED = {"led", "true", "port", "/dev/ttyS1", "baudrate", "9600"};

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();
    StandInServer server;
    ActivityController<PlayerActivity> activity;
    ServiceController<PlayerService> service;
    Application app = RuntimeEnvironment.getApplication();

    @Before
    public void startPlayer() throws Exception {
        // the LED settings come from the server's player attributes (and are kept on the player)
        StringBuilder attributes = new StringBuilder();
        for (int i = 0; i < LED.length; i += 2) {
            // A comma goes before every pair except the first.
            attributes.append(i == 0 ? "" : ",").append("{\"name\":\"" + LED[i] + "\",\"value\":\"" + LED[i + 1] + "\"}");
            ((AttributeStore) ServiceLocator.getService(10)).setAttribute(LED[i], LED[i + 1]);
        }
        File players = new File(dir.newFolder("server"), "players");
        players.mkdirs();
        // The file is named by the id with colons turned into underscores.
        Files.write(new File(players, ID.replace(':', '_') + ".json").toPath(),
                ("{\"deviceId\":\"" + ID + "\",\"attributes\":[" + attributes + "]}").getBytes(StandardCharsets.UTF_8));
        server = new StandInServer(players.getParentFile(), 0, 0, 0).start();
        Robolectric.setupContentProvider(QHProvider.class, QHProvider.AUTHORITY);
        Robolectric.setupContentProvider(LedControlProvider.class, LedControlProvider.AUTHORITY);
        Robolectric.setupContentProvider(DisplayProvider.class, DisplayProvider.AUTHORITY);
        // Every media source reports a duration of 5000 ms and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
        PlayerSettings settings = (PlayerSettings) ServiceLocator.getService(2);
        settings.initMountPath(app, dir.newFolder("mount").getPath());
        settings.setServerIp("127.0.0.1");
        settings.setServerPort(server.getUdpPort());

        activity = Robolectric.buildActivity(PlayerActivity.class).setup();
        // Built from the intent the activity started, with start id 1.
        service = Robolectric.buildService(PlayerService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        // A heartbeat from this id shows the player has reached the server before any command is
        // sent.
        waitFor(() -> server.getLastBeat(ID) != null);
    }

    @After
    public void stopPlayer() {
        service.destroy();
        activity.pause().stop().destroy();
        server.stop();
    }

    @Test
    public void screenshotSendsAJpegOfTheScreen() {
        // The response's data is read as bytes, and a JPEG starts with FF D8.
        byte[] jpeg = StandInServer.getData(send(TransitType.Screenshot, "", ""));
        assertEquals((byte) 0xFF, jpeg[0]);
        assertEquals((byte) 0xD8, jpeg[1]);
        Bitmap shot = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        // The image is as wide as the decor view, so the whole window was captured.
        assertEquals(activity.get().getWindow().getDecorView().getWidth(), shot.getWidth());
    }

    /** A firmware provider without a screenshot method answers null (ContentProvider's default). */
    public static class NoScreenshotProvider extends QHProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // Returns null for screenshot only, and every other method goes to QHProvider.
            return "screenshot".equals(method) ? null : super.call(method, arg, extras);
        }
    }

    @Test
    public void screenshotDrawsTheScreenWhenTheFirmwareHasNone() {
        Robolectric.setupContentProvider(NoScreenshotProvider.class, QHProvider.AUTHORITY);
        // The same checks run, now with the firmware giving no image.
        screenshotSendsAJpegOfTheScreen();
    }

    @Test
    public void volumeIsReadAndSet() {
        // The volume is two numbers joined by a bar.
        QHProvider.volume = "30|30";
        assertEquals("30|30", content(TransitType.GetVolume, ""));
        // SetVolume answers true and stores the value in the provider.
        assertEquals("true", content(TransitType.SetVolume, "80|80"));
        assertEquals("80|80", QHProvider.volume);
    }

    @Test
    public void stopPlayAndPauseTheProgram() {
        playAlarm();
        ElementShellView shell = views(ElementShellView.class).get(0);
        // The third child of the root content view is the overlay checked below.
        View overlay = ((ViewGroup) ((ViewGroup) activity.get().findViewById(android.R.id.content)).getChildAt(0)).getChildAt(2);
        send(TransitType.Stop, "", "");
        assertEquals(ViewState.STOPPED, shell.getState());
        // Stop leaves no video shown, and the overlay becomes visible.
        assertEquals(null, shownVideo());
        assertEquals(View.VISIBLE, overlay.getVisibility());
        send(TransitType.Play, "", "");
        // Play shows a video again and hides the overlay.
        waitFor(() -> shownVideo() != null);
        assertEquals(View.GONE, overlay.getVisibility());
        send(TransitType.Pause, "", "");
        assertEquals(ViewState.PAUSED, shell.getState());
    }

    @Test
    public void exitEndsThePlayer() {
        send(TransitType.Exit, "", "");
        assertTrue(activity.get().isFinishing());
        // The service is stopped with an intent whose action is the service's class name.
        assertEquals("com.obreria.player.service.PlayerService", shadowOf(app).getNextStoppedService().getAction());
    }

    @Test
    public void resetClearsThePlayersData() throws Exception {
        File marker = new File(((PlayerSettings) ServiceLocator.getService(2)).getDataDir(), "marker");
        assertTrue(marker.createNewFile());
        send(TransitType.Reset, "", "");
        // Reset sends the reset broadcast, and the marker in the data dir is removed after it.
        assertTrue(broadcasts().contains("com.obreria.player.reset"));
        waitFor(() -> !marker.exists());
    }

    @Test
    public void synchronizeProgramRunsAProgramSync() {
        waitFor(() -> syncs() > 0); // the sync at start
        // Syncs are counted from the log, so the command must raise the count above this value.
        long done = syncs();
        send(TransitType.SynchronizeProgram, "", "");
        waitFor(() -> syncs() > done);
    }

    @Test
    public void emergencyProgramPlaysACopyOfTheNamedListNow() {
        playAlarm();
        // Service 1 is cast to PlayerContext. The queued program is the alarm list's program,
        // whose id is the list name plus -program.
        assertEquals("alarm-program", ((PlayerContext) ServiceLocator.getService(1)).getProgramQueue().getProgram().getId());
    }

    @Test
    public void anUnknownEmergencyListAnswers0() {
        // An unknown list name answers 0, while playAlarm expects 1 for a known one.
        assertEquals("0", content(TransitType.EmergencyProgram, "nothing"));
    }

    @Test
    public void listsAllProgramsDownloadsAndTheCurrentProgram() {
        ((ProgramLog) ServiceLocator.getService(3)).startRecord("lobby", "Lobby download", "normal");
        seed("lobby", "normal", VIDEO);
        // The lists are asked for only after a program is queued.
        waitFor(() -> ((PlayerContext) ServiceLocator.getService(1)).getProgramQueue().getProgram() != null);
        assertTrue(content(TransitType.ListAllPrograms, "").contains("\"name\":\"lobby\""));
        assertTrue(content(TransitType.ListDownloadInfo, "").contains("Lobby download"));
        assertTrue(content(TransitType.ListCurrentProgram, "").contains("\"id\":\"lobby-program\""));
    }

    @Test
    public void readsTheLedText() {
        // With no XML, seed stores LED text data instead of a program.
        ProgramSendModel led = seed("sign", "led", null);
        waitFor(() -> "Welcome".equals(LedControlProvider.text));
        // ReadLEDText answers with the send's whole data string.
        assertEquals(led.getData(), content(TransitType.ReadLEDText, ""));
    }

    @Test
    public void playerInfoNamesTheDevice() {
        String info = content(TransitType.PlayerInfo, "");
        // The info itself is the failure message, so a failure shows what was sent.
        assertTrue(info, info.contains("\"deviceId\":\"" + ID + "\"") && info.contains("\"version\":\"1.0\""));
    }

    @Test
    public void displayOffAndOn() {
        // ControlDisplay answers with the state it was given and sets that state in
        // DisplayProvider.
        assertEquals("off", content(TransitType.ControlDisplay, "off"));
        assertEquals("off", DisplayProvider.state);
        assertEquals("on", content(TransitType.ControlDisplay, "on"));
        assertEquals("on", DisplayProvider.state);
    }

    @Test
    public void rebootAndShutdownBroadcastToTheDevice() {
        send(TransitType.Reboot, "", "");
        send(TransitType.Shutdown, "", "");
        assertTrue(broadcasts().contains("qihang.intent.action.REBOOT"));
        assertTrue(broadcasts().contains("qihang.intent.action.SHUTDOWN"));
        assertFalse(activity.get().isFinishing()); // the device says: don't exit
    }

    @Test
    public void apiV1SelectsAndReplaysAVideo() {
        playAlarm();
        // Index 2 picks the third item, c.mp4.
        send(TransitType.ApiV1Select, "2", "");
        VideoView shown = shownVideo();
        assertTrue(shown.getVideoPath().endsWith("/c.mp4"));
        send(TransitType.ApiV1Replay, "", "");
        // Replay shows a new VideoView playing the same file.
        assertNotSame(shown, shownVideo());
        assertTrue(shownVideo().getVideoPath().endsWith("/c.mp4"));
    }

    @Test
    public void aMessageAndANoticeAreShown() {
        playAlarm();
        assertEquals(1, views(ElementShellView.class).size());
        // The content is shown as a toast, and the remark hello matches the action's remark in
        // VIDEO.
        send(TransitType.Unknow, "Hello viewers", "hello");
        assertEquals("Hello viewers", ShadowToast.getTextOfLatestToast());
        // the notice runs the program's action with that remark: its element is shown in place
        assertEquals(2, views(ElementShellView.class).size());
    }

    @Test
    public void aNotifyWithNothingWaitingEndsTheFetch() {
        // The server notifies the device with no command queued.
        server.notifyMessageArrived(ID);
        waitFor(() -> {
            List<StandInServer.Frame> frames = server.getFrames();
            // The last two frames the server saw must have types 501 and then 1, in that order.
            return frames.size() > 1 && frames.get(frames.size() - 2).type == 501 && frames.get(frames.size() - 1).type == 1;
        });
        // The device sent no response at all.
        assertTrue(server.getResponses(ID).isEmpty());
    }

    /** Seeds the reserved list "alarm" and plays a copy of it with an emergency command. */
    void playAlarm() {
        // The alarm list is stored with type reserved and the VIDEO program.
        seed("alarm", "reserved", VIDEO);
        // 1 is the answer when the named list is found.
        assertEquals("1", content(TransitType.EmergencyProgram, "alarm"));
        // Waits until the first item, a.mp4, is shown.
        waitFor(() -> shownVideo() != null && String.valueOf(shownVideo().getVideoPath()).endsWith("/a.mp4"));
    }

    /** Stores a send as the download of a program list would (ProgramScheduler.saveProgram). */
    static ProgramSendModel seed(String name, String type, String xml) {
        ProgramSendModel send = new ProgramSendModel();
        send.setId(name);
        send.setName(name);
        send.setType(type);
        // The send is valid from one minute ago to one hour ahead, with a length of 3600.
        send.setLen(3600);
        send.setBeginTime(new Date(System.currentTimeMillis() - 60000));
        send.setEndTime(new Date(System.currentTimeMillis() + 3600000));
        // Without XML the send carries LED text data. With XML it carries one program whose id is
        // the name plus -program.
        if (xml == null) {
            send.setData("{\"content\":\"Welcome\",\"speed\":2}");
        } else {
            ProgramModel program = new ProgramModel();
            program.setId(name + "-program");
            program.setXml(xml);
            send.setProgramId(program.getId());
            send.getPrograms().add(program);
        }
        ((ProgramScheduler) ServiceLocator.getService(4)).saveProgram(send);
        return send;
    }

    Map<String, Object> send(int type, String content, String remark) {
        // The response at this index will be the one for this command.
        int count = server.getResponses(ID).size();
        Map<String, Object> request = new LinkedHashMap<>();
        request.put("to", ID);
        request.put("transitType", (long) type);
        request.put("content", content);
        request.put("remark", remark);
        server.queueCommand(ID, request);
        // notifyMessageArrived must return true before the wait for a response starts.
        assertTrue(server.notifyMessageArrived(ID));
        waitFor(() -> server.getResponses(ID).size() > count);
        // A further idle runs the work the command posted to the main thread before the case
        // checks it.
        shadowOf(Looper.getMainLooper()).idle();
        return server.getResponses(ID).get(count);
    }

    String content(int type, String content) {
        return (String) send(type, content, "").get("content");
    }

    List<String> broadcasts() {
        List<String> actions = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) actions.add(intent.getAction());
        return actions;
    }

    static long syncs() {
        // Counts ActionRoutine log lines equal to this exact message.
        return ShadowLog.getLogsForTag("ActionRoutine").stream().filter(l -> l.msg.equals("ProgramSyncTask:sync program true")).count();
    }

    VideoView shownVideo() {
        // The first shown VideoView in tree order, or null when none is shown.
        for (VideoView v : views(VideoView.class)) if (v.isShown()) return v;
        return null;
    }

    <T> List<T> views(Class<T> type) {
        List<T> found = new ArrayList<>();
        collect(activity.get().getWindow().getDecorView(), type, found);
        return found;
    }

    /**
     * Depth-first with each parent before its children, so found follows the tree order.
     */
    static <T> void collect(View view, Class<T> type, List<T> found) {
        if (type.isInstance(view)) found.add(type.cast(view));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), type, found);
        }
    }

    static void waitFor(BooleanSupplier condition) {
        // Each wait allows 20 s, pumping the main looper and sleeping 20 ms per loop.
        long deadline = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) fail("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
