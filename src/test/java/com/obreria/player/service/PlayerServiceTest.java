package com.obreria.player.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.obreria.models.db.PlayerModel;
import com.obreria.player.activity.PlayerActivity;
import com.obreria.player.data.AttributeStore;
import com.obreria.player.data.DutyTimeStore;
import com.obreria.player.data.FileLogger;
import com.obreria.player.data.PlayerSettings;
import com.obreria.player.data.ServerEndpoint;
import com.obreria.player.data.ServiceRegistry;
import com.obreria.player.file.DateUtils;
import com.obreria.player.remote2.PlayerClient;
import com.obreria.player.runtime.PlayerDataProvider;
import com.obreria.player.runtime.ServiceLocator;
import com.obreria.player.service.action.ActionManager;
import com.obreria.player.service.led.LedRoutine;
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
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Date;
import java.util.function.BooleanSupplier;

/**
 * The background jobs from the app's start: PlayerActivity starts the service by its intent, the
 * service is built from that intent as Android would, and the stand-in server runs in-process.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerServiceTest {
    static final String DEVICE = "00:11:22:33:44:55";
    /**
     * The server keeps DEVICE's player under players/, named by the id with colons turned into
     * underscores.
     */
    static final String PLAYER_FILE = "players/00_11_22_33_44_55.json";

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();
    Application app;
    StandInServer server;
    ActivityController<PlayerActivity> activity;
    ServiceController<? extends Service> service;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        QHProvider.dateTime = null;
        LedControlProvider.texts.clear();
        Robolectric.setupContentProvider(QHProvider.class, QHProvider.AUTHORITY);
        Robolectric.setupContentProvider(LedControlProvider.class, LedControlProvider.AUTHORITY);
        server = new StandInServer(dir.newFolder("server"), 0, 0, 0).start();
        PlayerSettings settings = (PlayerSettings) ServiceLocator.getService(2);
        settings.initMountPath(app, dir.newFolder("mount").getPath());
        settings.setServerIp("127.0.0.1");
        // Only the UDP port is given. The HTTP and TCP ports are checked later against what the
        // player learned.
        settings.setServerPort(server.getUdpPort());
    }

    void start() throws Exception {
        activity = Robolectric.buildActivity(PlayerActivity.class).setup();
        // This is the first service the activity started. resolveService finds the class that
        // handles it, and the service gets that intent in create and startCommand with start id 1.
        Intent intent = shadowOf(app).getNextStartedService();
        String name = app.getPackageManager().resolveService(intent, 0).serviceInfo.name;
        service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create().startCommand(0, 1);
    }

    @After
    public void tearDown() {
        // service is null when start() never ran or when a case has already destroyed it.
        if (service != null) {
            service.destroy();
            activity.pause().stop().destroy();
        }
        server.stop();
    }

    static void await(String what, long ms, BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (!done.getAsBoolean()) {
            // Fails with the given name once ms have passed and done is still false.
            if (System.currentTimeMillis() > end) {
                fail("timed out: " + what);
            }
            shadowOf(Looper.getMainLooper()).idle();
            // Waits 100 ms between checks so other threads can post their work.
            Thread.sleep(100);
        }
    }

    /**
     * Returns true when any log line under tag contains text. Lines with a null message are
     * skipped.
     */
    static boolean logged(String tag, String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg != null && item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    void write(String path, String text) throws Exception {
        // Paths are resolved under the server's data folder, where the cases put players, sends
        // and texts.
        File f = new File(server.getDataDir(), path);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    PlayerModel serverPlayer() {
        // A new client is made on each call, and the result can be null until the player is
        // registered.
        return new PlayerClient(server.getUrl()).findByDeviceId(DEVICE);
    }

    /**
     * Counts the live threads of the whole JVM whose names start with prefix.
     */
    static int threads(String prefix) {
        int n = 0;
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.isAlive() && t.getName().startsWith(prefix)) {
                n++;
            }
        }
        return n;
    }

    static ServerEndpoint endpoint() {
        // Service 8 is cast to ServerEndpoint, which holds what the player knows of the server.
        return (ServerEndpoint) ServiceLocator.getService(8);
    }

    @Test
    public void heartbeatReachesTheServerAndMarksItConnected() throws Exception {
        start();
        // The server first records a beat from DEVICE. Once the player is connected, its device
        // port must be the server's TCP port.
        await("beat", 10000, () -> server.getLastBeat(DEVICE) != null);
        await("connected", 10000, () -> endpoint().waitRunning(100));
        assertEquals(server.getTcpPort(), endpoint().getDevicePort());
    }

    @Test
    public void webInformationSetsTheWebPortAndPathAndTheHttpJobsStart() throws Exception {
        // The server holds this player record before the service starts.
        write(PLAYER_FILE, "{\"id\":\"p1\",\"deviceId\":\"" + DEVICE + "\",\"name\":\"Hall\",\"attributes\":[]}");
        start();
        // waitReady turns true after the web information has set the port and URL.
        await("web information", 15000, () -> endpoint().waitReady(100));
        assertEquals(server.getHttpPort(), endpoint().getPort());
        assertEquals(server.getUrl(), endpoint().getUrl());
        assertEquals(server.getTcpPort(), endpoint().getDevicePort());
        // the first HTTP job (registration) reaches the server
        await("registration", 15000, () -> "false".equals(serverPlayer().GetAttributeString("registered")));
    }

    @Test
    public void timeSyncSetsTheTimeThroughTheDevice() throws Exception {
        start();
        // QHProvider records the time the player set through it. setUp cleared it to null.
        await("time set", 20000, () -> QHProvider.dateTime != null);
        assertTrue(QHProvider.dateTime.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d-\\d\\d-\\d\\d"));
        Intent setTime = null;
        // The last broadcast with the set-time action is kept.
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if ("qihang.intent.action.SET_TIME".equals(i.getAction())) {
                setTime = i;
            }
        }
        assertEquals(6, setTime.getIntArrayExtra("time_array").length);
        // Six numbers, the first of which is the current year. getYear counts from 1900, so 1900
        // is added.
        assertEquals(new Date().getYear() + 1900, setTime.getIntArrayExtra("time_array")[0]);
    }

    @Test
    public void withNoSendsThePlayerReportStillRegistersThePlayerWithItsAttributes() throws Exception {
        start();
        // No player file is seeded here, so the player record comes from the player's own report.
        await("report", 30000, () -> serverPlayer() != null && serverPlayer().GetAttributeString("registered") != null);
        assertTrue(server.getCalls().stream().anyMatch(call -> call.startsWith("PlayerService.Register ")));
        PlayerModel player = serverPlayer();
        assertEquals("false", player.GetAttributeString("registered"));
        assertEquals("android", player.GetAttributeString("os"));
        // No registercode attribute reaches the server in this case.
        assertNull(player.GetAttributeString("registercode"));
    }

    @Test
    public void aServerThatStopsAnsweringIsNotConnectedUntilItAnswersAgain() throws Exception {
        start();
        await("web information", 15000, () -> endpoint().waitReady(100));
        // The restart below reuses the same data folder and all three ports, so the player's known
        // address still fits.
        server.stop();
        // no reply within two beat periods
        await("not running", 60000, () -> !endpoint().waitRunning(100));
        // After the player stops running, ready is false as well.
        assertFalse(endpoint().waitReady(100));
        // The ports are passed in the order UDP, TCP, HTTP.
        server = new StandInServer(server.getDataDir(), server.getUdpPort(), server.getTcpPort(), server.getHttpPort()).start();
        await("running again", 30000, () -> endpoint().waitRunning(100));
        // behind the tasks that the clock queued meanwhile, each waiting 5 s for ready
        await("web information again", 45000, () -> endpoint().waitReady(100));
    }

    @Test
    public void playerUpdateStoresTheAttributesAndAppliesThePowerSchedule() throws Exception {
        // The switch value is one power window: a time range, weekdays 1 to 5 and a flag. No_Cache
        // must come back under the lower-case key no_cache.
        write(PLAYER_FILE, "{\"id\":\"p1\",\"deviceId\":\"" + DEVICE + "\",\"name\":\"Hall\",\"attributes\":["
                + "{\"name\":\"switch\",\"value\":\"08:00-20:00|1,2,3,4,5|true\"},{\"name\":\"No_Cache\",\"value\":\"false\"}]}");
        start();
        // Service 10 is the AttributeStore that the update writes to.
        AttributeStore attributes = (AttributeStore) ServiceLocator.getService(10);
        await("attributes", 20000, () -> "false".equals(attributes.getAttribute("no_cache")));
        assertEquals("08:00-20:00|1,2,3,4,5|true", attributes.getAttribute("switch"));
        // Service 6 is the DutyTimeStore, and its group holds the switch value as its only entry.
        assertEquals("[08:00-20:00|1,2,3,4,5|true]", ((DutyTimeStore) ServiceLocator.getService(6)).getGroup().getStringList().toString());
        Intent power = null;
        // The last power broadcast must carry the same list under power_string.
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if ("qihang.intent.action.POWER".equals(i.getAction())) {
                power = i;
            }
        }
        assertEquals("[08:00-20:00|1,2,3,4,5|true]", power.getStringArrayListExtra("power_string").toString());
        // The server's name for the player becomes its local name.
        assertEquals("Hall", ((PlayerSettings) ServiceLocator.getService(2)).getLocalName());
    }

    @Test
    public void unlicensedTheCheckLogsTrialThenExpiredAndShowsItWhileNothingPasses() throws Exception {
        // one second short of the trial time
        app.getSharedPreferences("register", 0).edit().putInt("count", 172799).commit();
        start();
        ServiceRegistry registry = (ServiceRegistry) ServiceLocator.getService(7);
        // onSignatureChanged runs a licence check now.
        registry.getPowerService().getLicenseHandler().onSignatureChanged();
        await("trial", 10000, () -> logged("LicenseService", "validate=trial period"));
        // A second check made more than a second later must log expired.
        Thread.sleep(1100);
        registry.getPowerService().getLicenseHandler().onSignatureChanged();
        await("expired", 10000, () -> logged("LicenseService", "validate=expired"));
        await("shown", 5000, () -> ShadowToast.getLatestToast() != null);
        // PlayerDataProvider gives no authorization while nothing passes.
        assertNull(new PlayerDataProvider(activity.get()).getAuthorization());
    }

    @Test
    public void ledTextOfASendReachesTheLedController() throws Exception {
        // The server's player attributes turn the LED on with this port and baud rate.
        write(PLAYER_FILE, "{\"id\":\"p1\",\"deviceId\":\"" + DEVICE + "\",\"name\":\"Hall\",\"attributes\":["
                + "{\"name\":\"led\",\"value\":\"true\"},{\"name\":\"port\",\"value\":\"/dev/ttyS1\"},{\"name\":\"baudrate\",\"value\":\"9600\"}]}");
        // as an earlier player update left them: the LED thread retries only every 30 s
        app.getSharedPreferences("attribute", 0).edit().putString("led", "true").putString("port", "/dev/ttyS1")
                .putString("baudrate", "9600").commit();
        // This is the text data that the send names through dataFile.
        write("texts/led.json", "{\"content\":\"Welcome\",\"speed\":3}");
        // nanoTime makes the send id differ on every run.
        write("sends/led.json", "{\"id\":\"send-led-" + System.nanoTime() + "\",\"name\":\"LED\",\"type\":\"led\",\"sendState\":\"unsent\","
                + "\"checkState\":\"checked\",\"priority\":1,\"dataFile\":\"texts/led.json\",\"programIds\":[],"
                + "\"beginTime\":\"2020-01-01\",\"endTime\":\"2100-01-01\",\"sendTime\":\"2020-01-01\"}");
        start();
        // For content Welcome at speed 3, the controller must receive "5 Welcome".
        await("led text", 30000, () -> LedControlProvider.texts.contains("5 Welcome"));
        assertEquals("/dev/ttyS1", LedControlProvider.port);
        assertEquals(9600, LedControlProvider.baudrate);
    }

    /** The LED controller; the first text it is sent is replaced by a second one meanwhile. */
    public static class ChangingLedProvider extends LedControlProvider {
        /**
         * Set by the case before any call, so call can send a second text through the same
         * routine.
         */
        static LedRoutine led;

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // The second text is sent only on the first setText, while no text is recorded yet,
            // which is before the first one is stored.
            if ("setText".equals(method) && texts.isEmpty()) {
                led.sendText("{\"content\":\"Second\",\"speed\":3}");
            }
            return super.call(method, arg, extras);
        }
    }

    @Test
    public void aLedTextThatChangesWhileASendRunsReachesTheLedController() throws Exception {
        AttributeStore attributes = (AttributeStore) ServiceLocator.getService(10);
        // The LED settings are written straight to the store, and neither the service nor the
        // activity is started here.
        attributes.setAttribute("led", "true");
        attributes.setAttribute("port", "/dev/ttyS1");
        attributes.setAttribute("baudrate", "9600");
        // The changing provider is installed under the LED authority.
        Robolectric.setupContentProvider(ChangingLedProvider.class, LedControlProvider.AUTHORITY);
        LedRoutine led = ChangingLedProvider.led = new LedRoutine();
        // onLoadStart starts the routine, and onLoadEnd in finally ends it.
        led.onLoadStart();
        try {
            led.sendText("{\"content\":\"First\",\"speed\":3}");
            await("second text", 5000, () -> LedControlProvider.texts.contains("5 Second"));
            // The first text still arrives first, and the second one follows it.
            assertEquals("5 First", LedControlProvider.texts.get(0));
        } finally {
            led.onLoadEnd();
        }
    }

    @Test
    public void logFilesReachTheServer() throws Exception {
        start();
        await("web information", 15000, () -> endpoint().waitReady(100));
        // Service 5 is cast to FileLogger.
        FileLogger logger = (FileLogger) ServiceLocator.getService(5);
        for (int i = 0; i < 520; i++) {
            logger.logTagged("Test", "line " + i);
        }
        // The one-element array lets the lambda hand the found file back.
        File[] written = new File[1];
        await("debug file", 10000, () -> {
            for (String path : logger.listDebugFiles(new Date())) {
                if (path.endsWith("Test.txt")) {
                    written[0] = new File(path);
                }
            }
            return written[0] != null;
        });
        // a file of yesterday: today's files wait for tomorrow
        String yesterday = DateUtils.compactDateTimeFormat.format(new Date(System.currentTimeMillis() - 86400000L));
        // The new name keeps the debug- prefix and the Test.txt ending, with yesterday's compact
        // date between them.
        File old = new File(written[0].getParent(), "debug-" + yesterday + "Test.txt");
        // renameTo is retried until it returns true.
        await("renamed", 5000, () -> written[0].renameTo(old));
        // Action 9 of ActionManager is given a true result, after which the upload is expected.
        ActionManager.getInstance().getAction(9).onResult(true);
        File uploaded = new File(server.getDataDir(), "uploads/00_11_22_33_44_55/debug/" + old.getName());
        // The file must appear under the device's uploads/debug folder and be gone from the
        // player.
        await("upload", 20000, () -> uploaded.isFile() && !old.exists());
        assertTrue(new String(Files.readAllBytes(uploaded.toPath()), StandardCharsets.UTF_8).contains("line 0"));
    }

    @Test
    public void aSecondStartAddsNoThreadsAndDestroyEndsThem() throws Exception {
        start();
        ServiceRegistry registry = (ServiceRegistry) ServiceLocator.getService(7);
        // Five LoadListeners are registered after one start, and a second startCommand keeps the
        // count at five.
        assertEquals(5, registry.getItems().size());
        service.startCommand(0, 2);
        assertEquals(5, registry.getItems().size());
        // Two ActionThread threads and one ClockService thread are running.
        assertEquals(2, threads("ActionThread"));
        assertEquals(1, threads("ClockService"));
        service.destroy();
        service = null;
        activity.pause().stop().destroy();
        // Destroy removes every listener and ends those threads, and the endpoint is no longer
        // running.
        assertEquals(0, registry.getItems().size());
        assertEquals(0, threads("ActionThread"));
        assertEquals(0, threads("ClockService"));
        assertFalse(endpoint().waitRunning(100));
    }
}
