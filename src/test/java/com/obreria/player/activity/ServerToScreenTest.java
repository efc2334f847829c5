package com.obreria.player.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.obreria.models.advertisement.AdvertisementListModel;
import com.obreria.models.weather.CurrentModel;
import com.obreria.player.R;
import com.obreria.player.runtime.PlayerDataProvider;
import com.obreria.player.service.action.ActionManager;
import com.obreria.playercomponents.components.BackgroundView;
import com.obreria.playercomponents.components.Picture;
import com.obreria.playercomponents.core.ElementShellView;
import com.obreria.playercomponents.core.IDataProvider;
import com.obreria.playercomponents.implement.BaseElementView;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The jobs from the server to the screen, run from the app's start against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ServerToScreenTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();
    private AppRun run;

    @After
    public void tearDown() {
        // run is null when the test failed before its AppRun was built.
        if (run != null) run.stop();
    }

    private List<String> calls(String prefix) {
        // Keeps the calls that start with the prefix and returns only the rest of each, so a
        // prefix ending inside the argument list leaves just the tail to compare.
        List<String> found = new ArrayList<>();
        for (String call : run.server.getCalls()) {
            if (call.startsWith(prefix)) found.add(call.substring(prefix.length()));
        }
        return found;
    }

    private static <T extends View> List<T> find(View v, Class<T> type, List<T> into) {
        // The view passed in is tested too, then its children depth first, so the list is in tree
        // order.
        if (type.isInstance(v)) into.add(type.cast(v));
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) find(((ViewGroup) v).getChildAt(i), type, into);
        }
        return into;
    }

    @Test
    public void programSyncDownloadsTheFilesShowsTheProgressAndReportsTheSendStates() throws Exception {
        run = new AppRun(dir.getRoot()).start();
        ActionManager.getInstance().getAction(5).onResult(true);
        AppRun.waitFor("send state success", 30000,
                () -> calls("ProgramSendService.UpdateSendState ").contains("[\"send-welcome\",\"success\"]"));
        List<String> states = calls("ProgramSendService.UpdateSendState [\"send-welcome\",");
        assertEquals("\"sending\"]", states.get(0));
        // The downloaded file must match the server's copy byte for byte, at the same relative
        // media path under resource.
        assertArrayEquals(Files.readAllBytes(new File(run.serverDir, "files/media/welcome.png").toPath()),
                Files.readAllBytes(new File(run.dataDir, "resource/media/welcome.png").toPath()));

        LogActivity log = Robolectric.buildActivity(LogActivity.class).setup().get();
        ((RadioGroup) log.findViewById(R.id.radiogroup)).check(R.id.tabdownload);
        // The download tab's fragment view is built after the tab check, so the test waits for it
        // to exist and have rows.
        AppRun.waitFor("download rows", 5000, () -> log.downloadFragment.getView() != null
                && ((ListView) log.downloadFragment.getView()).getAdapter().getCount() > 0);
        ListView list = (ListView) log.downloadFragment.getView();
        String shown = null;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // If several rows hold the same file name, the last one found is the one checked.
            if ("/media/welcome.png".equals(((TextView) row.findViewById(R.id.filename)).getText().toString())) {
                shown = ((TextView) row.findViewById(R.id.percentage)).getText().toString();
            }
        }
        assertEquals("100.00%", shown);
    }

    @Test
    public void theProgramShowsItsRootElementAndNotTheElementsBehindTheLicence() throws Exception {
        run = new AppRun(dir.getRoot()).start();
        ActionManager.getInstance().getAction(5).onResult(true);
        PlayerActivity activity = run.screen.get();
        AppRun.waitFor("the program's root element", 30000,
                () -> !find(activity.programPlayer, BackgroundView.class, new ArrayList<>()).isEmpty());
        // the picture's shell is there, without its content: no licence lists element type "a"
        assertTrue(find(activity.programPlayer, ElementShellView.class, new ArrayList<>()).size() >= 2);
        assertTrue(find(activity.programPlayer, Picture.class, new ArrayList<>()).isEmpty());
        // The program is playing, so the overlay stays hidden.
        assertEquals(View.GONE, activity.overlayView.getVisibility());
    }

    @Test
    public void aTextInsertShowsItsTextOverTheProgram() throws Exception {
        run = new AppRun(dir.getRoot()).start();
        ActionManager.getInstance().getAction(5).onResult(true);
        PlayerActivity activity = run.screen.get();
        AppRun.waitFor("the text insert", 30000, () -> activity.textPlayer.getChildCount() > 0
                && activity.textPlayer.getChildAt(0).getVisibility() == View.VISIBLE);
        BaseElementView text = (BaseElementView) activity.textPlayer.getChildAt(0);
        // The insert's text comes from the example program send that AppRun copied.
        assertEquals("Welcome to the stand-in server", text.getElement().getData().getItems().get(0).get("content"));
        ViewGroup root = (ViewGroup) activity.programPlayer.getParent();
        // textPlayer comes after programPlayer among their parent's children, and Android draws
        // later children on top.
        assertTrue(root.indexOfChild(activity.textPlayer) > root.indexOfChild(activity.programPlayer));
    }

    @Test
    public void weatherAndAdRequestsFillTheCachesFromTheServer() throws Exception {
        run = new AppRun(dir.getRoot());
        // These files are written before start() so the server has them when the player asks.
        run.write("weather/city1.current.json", "{\"cityId\":\"city1\",\"temperature\":21.5,\"weatherName\":\"Sunny\"}");
        run.write("weather/city1.forecast.json", "[{\"id\":\"f1\",\"cityId\":\"city1\",\"date\":\"2030-01-02\",\"temperatureMax\":25}]");
        for (String ad : new String[] {"ad1", "ad2", "ad3"}) {
            run.write("ads/" + ad + ".json", "{\"id\":\"" + ad + "\",\"name\":\"Ads\",\"items\":[{\"id\":\"i1\",\"adListId\":\""
                    + ad + "\",\"path\":\"/media/welcome.png\",\"type\":\"picture\",\"length\":5}]}");
        }
        // the program's ad areas: their lists are fetched with the program, before any area shows
        run.write("programs/welcome.xml", "<element type=\"container\" id=\"root\" layout=\"absolute\" width=\"99\" height=\"99\">"
                + "<element type=\"adarea\" id=\"a2\" adListId=\"ad2\" left=\"0\" top=\"0\" width=\"9\" height=\"9\"/><element type=\"adarea\" id=\"a3\" adListId=\"ad3\" left=\"0\" top=\"0\" width=\"9\" height=\"9\"/></element>");
        run.start();
        Map<String, Object> received = new ConcurrentHashMap<>();
        PlayerDataProvider provider = new PlayerDataProvider(run.screen.get());
        for (String type : new String[] {"current_weather", "weather", "advertisement"}) {
            // The map holds one entry per type, so size 3 means each type was delivered at least
            // once; later deliveries overwrite.
            IDataProvider.IDataReceiver receiver = data -> received.put(type, data);
            // The listeners are added before the action runs, so the first publications reach
            // them.
            provider.setData("listener", type, "add", "advertisement".equals(type) ? "ad1" : "city1", receiver);
        }
        ActionManager.getInstance().getAction(5).onResult(true);
        AppRun.waitFor("three publications and the program's ad lists", 60000, () -> received.size() == 3
                && new File(run.dataDir, "advertisement/ad2").isFile() && new File(run.dataDir, "advertisement/ad3").isFile());

        assertEquals("Sunny", ((CurrentModel) provider.getData("current_weather", "city1")).getWeatherName());
        assertEquals(1, ((List<?>) provider.getData("weather", "city1")).size());
        // The weather is also kept in the data folder as city1.c next to the in-memory copy that
        // getData returns.
        assertTrue(new File(run.dataDir, "weather/city1.c").isFile());
        AdvertisementListModel ads = (AdvertisementListModel) provider.getData("advertisement", "ad1");
        assertNotNull(ads);
        assertTrue(new File(run.dataDir, "advertisement/ad1").isFile());
        // The media that the ad item names is downloaded into the same resource folder that
        // program files use.
        assertTrue(new File(run.dataDir, "resource/media/welcome.png").isFile());
    }

    @Test
    public void anUpdateTaskDownloadsItsPackageAsksForTheInstallAndIsReportedFinished() throws Exception {
        run = new AppRun(dir.getRoot());
        run.write("files/apk/player.apk", "not really an apk");
        // The task names its package by a path under the server's files folder.
        run.write("tasks/update.json", "{\"id\":\"task-1\",\"packageName\":\"/apk/player.apk\"}");
        run.start();
        ActionManager.getInstance().getAction(6).onResult(true);
        // The download lands under temp/apk followed by the package path, hence the doubled apk
        // folder.
        String apk = new File(run.dataDir, "temp/apk/apk/player.apk").getPath();
        AppRun.waitFor("the install broadcast", 30000, () -> {
            for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
                // Each poll scans every broadcast sent so far for the install action with this
                // exact path.
                if ("qihang.intent.action.INSTALL_APK".equals(i.getAction()) && apk.equals(i.getStringExtra("apk_full_path"))) return true;
            }
            return false;
        });
        assertEquals("not really an apk", new String(Files.readAllBytes(new File(apk).toPath()), "UTF-8"));
        // The server must have been told the task finished, by its id.
        assertTrue(calls("PlayerUpdateTaskService.SetTaskFinished ").contains("[\"task-1\"]"));
    }
}
