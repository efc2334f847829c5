/*
 * Builds PlayerActivity under Robolectric and sends it ACTION_MEDIA_MOUNTED broadcasts for
 * temporary folders, then checks the toasts, dialogs, files and LoadListener calls that follow.
 * start() first points PlayerSettings at a temporary mount folder and adds a listener to the
 * registry that records start and end. stop() removes that listener. Most cases wait for the
 * noreszip or copysuccess toast as the sign that the jobs of a mount have run, and only then check
 * an earlier toast or a file. await pumps the main looper and sleeps between checks, so that work
 * posted from other threads gets run.
 */
package com.obreria.player.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obreria.models.db.ProgramModel;
import com.obreria.models.db.ProgramSendModel;
import com.obreria.player.R;
import com.obreria.player.activity.PlayerActivity;
import com.obreria.player.activity.playermenu.MenuFragment;
import com.obreria.player.data.PlayerSettings;
import com.obreria.player.data.ServiceRegistry;
import com.obreria.player.listener.LoadListener;
import com.obreria.player.runtime.ServiceLocator;
import com.obreria.playercomponents.ProgramPlayer;
import com.obreria.serialization.GSONHelper;
import com.obreria.stubs.QHProvider;
import com.obreria.validate.SoftValidate;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Jobs of a mounted stick and of the reset broadcast, from PlayerActivity's start. */
@RunWith(RobolectricTestRunner.class)
public class UsbStickTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    ActivityController<PlayerActivity> controller;
    PlayerActivity activity;
    /**
     * stick is the folder mounted as the volume. dataDir is the player's data dir, read back from
     * PlayerSettings after the mount path is set.
     */
    File stick, dataDir;
    /**
     * The list is synchronized, so listener calls from other threads and the case's reads do not
     * race. It keeps the order of the end and start calls.
     */
    final List<String> loads = Collections.synchronizedList(new ArrayList<>());
    final LoadListener routine = new LoadListener() {
        @Override public void onLoadStart() { loads.add("start"); }
        @Override public void onLoadEnd() { loads.add("end"); }
    };

    @Before
    public void start() throws Exception {
        // The register cases expect files named after this device id.
        QHProvider.deviceId = "00:11:22:33:44:55";
        Robolectric.setupContentProvider(QHProvider.class, QHProvider.AUTHORITY);
        File mount = tmp.newFolder("sdcard");
        stick = tmp.newFolder("usb1");
        // Service 2 is cast to PlayerSettings. initMountPath must succeed before the activity is
        // built, so that the data dir lies inside the temporary folder.
        PlayerSettings settings = (PlayerSettings) ServiceLocator.getService(2);
        assertTrue(settings.initMountPath(RuntimeEnvironment.getApplication(), mount.getPath()));
        dataDir = new File(settings.getDataDir());
        // assertInstalled expects exactly end and then start in loads, so no call may be recorded
        // here before the mount.
        registry().add(routine);
        controller = Robolectric.buildActivity(PlayerActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void stop() {
        registry().remove(routine);
        // The full lifecycle teardown leaves nothing running into the next case.
        controller.pause().stop().destroy();
    }

    @Test
    public void configSetsServerAddressAndPort() throws Exception {
        // The config line holds an address and a port joined by a colon.
        write(new File(stick, "config/config.txt"), "127.0.0.1:16123\n");
        mount(stick);
        // The config toast is checked only after noreszip shows.
        awaitToast(R.string.noreszip);
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.setconifgsuccess)));
        PlayerSettings settings = (PlayerSettings) ServiceLocator.getService(2);
        assertEquals("127.0.0.1", settings.getServerIp());
        assertEquals(16123, settings.getServerPort());
    }

    @Test
    public void stickWithoutConfigFolderSaysSo() throws Exception {
        // The stick is empty and has no config folder at all.
        mount(stick);
        awaitToast(R.string.noreszip);
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.conifgmiss)));
    }

    @Test
    public void configLineWithoutPortIsRefusedAndTheChainGoesOn() throws Exception {
        // The line has no port and is refused, yet noreszip still shows, so the jobs after config
        // still ran.
        write(new File(stick, "config/config.txt"), "127.0.0.1\n");
        mount(stick);
        awaitToast(R.string.noreszip);
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.setconifgfalse)));
    }

    @Test
    public void registerFolderGetsTheMachineCode() throws Exception {
        File register = new File(stick, "register");
        // An empty register folder makes the player write its machine code into it.
        assertTrue(register.mkdirs());
        mount(stick);
        awaitToast(R.string.noreszip);
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.registerdone)));
        // The file is named by the device id with each colon percent-encoded and a .to suffix. Its
        // content must equal SoftValidate's code for that id.
        File to = new File(register, "00%3a11%3a22%3a33%3a44%3a55.to");
        String code = SoftValidate.instance().getCode("00:11:22:33:44:55");
        assertEquals(code, new String(Files.readAllBytes(to.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void licenceFileThatDoesNotVerifyIsRefused() throws Exception {
        // A .ti file under the same encoded name holds content the player must refuse, so only the
        // refusal toast may show.
        write(new File(stick, "register/00%3a11%3a22%3a33%3a44%3a55.ti"), "bm90IGEgbGljZW5jZQ==");
        mount(stick);
        awaitToast(R.string.noreszip);
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.registerfalse)));
        assertFalse(ShadowToast.showedToast(activity.getString(R.string.registersuccess)));
    }

    @Test
    public void resourceFolderIsInstalledAndItsProgramPlays() throws Exception {
        // The package files are laid out already unzipped under pkg-unzip on the stick.
        for (Map.Entry<String, String> e : resourcePackage().entrySet()) {
            write(new File(stick, "pkg-unzip/" + e.getKey()), e.getValue());
        }
        // The ProgramPlayer is the first child of the root view inside android.R.id.content. It
        // has no children before any program plays.
        ProgramPlayer player = (ProgramPlayer) ((ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        assertEquals(0, player.getChildCount());
        mount(stick);
        awaitToast(R.string.copysuccess);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertInstalled();
        // The progress dialog's text starts with the data dir path, so the copy went there.
        assertTrue(((TextView) dialog.findViewById(R.id.progresstv)).getText().toString().startsWith(dataDir.getPath()));
        // Program p1 from list s1 is laid out as child views after loading starts again.
        await(() -> player.getChildCount() > 0);
    }

    @Test
    public void resourceZipIsUnzippedAndInstalled() throws Exception {
        File zip = new File(stick, "packages/pkg.zip");
        zip.getParentFile().mkdirs();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            for (Map.Entry<String, String> e : resourcePackage().entrySet()) {
                out.putNextEntry(new ZipEntry(e.getKey()));
                out.write(e.getValue().getBytes(StandardCharsets.UTF_8));
            }
        }
        // a newer zip that is no resource package is passed over
        File other = new File(stick, "packages/other.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(other))) {
            out.putNextEntry(new ZipEntry("readme.txt"));
        }
        // other.zip is made 60000 ms newer than pkg.zip, and it holds only readme.txt.
        assertTrue(other.setLastModified(zip.lastModified() + 60_000));
        mount(stick);
        awaitToast(R.string.copysuccess);
        // pkg.zip is unpacked beside itself into pkg.zip-unzip before it is installed.
        assertTrue(new File(stick, "packages/pkg.zip-unzip/list/s1").isFile());
        assertInstalled();
    }

    @Test
    public void volumeHoldingTheDataDirIsRefused() throws Exception {
        // The parent of the data dir is mounted, so the volume holds the data dir and is refused
        // with usedresdir and no dialog.
        mount(dataDir.getParentFile());
        awaitToast(R.string.usedresdir);
        assertNull(ShadowDialog.getLatestDialog());
        // a volume whose name is only part of a folder name on the data dir's path is loaded
        mount(tmp.newFolder("sd"));
        awaitToast(R.string.noreszip);
    }

    @Test
    public void aStickClosesTheLoadingWindowAlreadyUp() throws Exception {
        // A loading broadcast with state true opens the loading dialog, and idle delivers it.
        activity.sendBroadcast(new Intent("com.obreria.player.loading").putExtra("state", true));
        shadowOf(Looper.getMainLooper()).idle();
        Dialog first = ShadowDialog.getLatestDialog();
        assertTrue(first.isShowing());
        mount(stick);
        awaitToast(R.string.noreszip);
        // Handling the mount closes the dialog that was already up.
        assertFalse(first.isShowing());
    }

    @Test
    public void aMountWhoseDataDirCannotBeMadeKeepsTheDataDirInUse() throws Exception {
        // A plain file named obreria_player in the new mount folder stops the data dir from being
        // made there.
        File bad = tmp.newFolder("bad");
        write(new File(bad, "obreria_player"), "a file");
        PlayerSettings settings = (PlayerSettings) ServiceLocator.getService(2);
        // initMountPath returns false, and the earlier data dir stays in use.
        assertFalse(settings.initMountPath(activity, bad.getPath()));
        assertEquals(dataDir.getPath(), settings.getDataDir());
    }

    @Test
    public void resetClearsTheDataDirAndRestartsTheRoutines() throws Exception {
        // This program file shows whether reset cleared the data dir.
        write(new File(dataDir, "programs/p1"), "{}");
        // BACK twice opens the menu; its reset button sends the reset broadcast
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        shadowOf(Looper.getMainLooper()).idle();
        // The menu fragment is found by MenuFragment's class name, which is its tag.
        Fragment menu = activity.getFragmentManager().findFragmentByTag(MenuFragment.class.getName());
        menu.getView().findViewById(R.id.reset).performClick();
        await(() -> loads.contains("start"));
        // Reset ends the routines and then starts them once more, and it removes the data dir
        // itself, not only its contents.
        assertEquals(List.of("end", "start"), loads);
        assertFalse(dataDir.exists());
    }

    /**
     * Checks that one file from each package folder landed in the data dir, and that the routines
     * were ended and started again exactly once.
     */
    private void assertInstalled() {
        assertTrue(new File(dataDir, "list/s1").isFile());
        assertTrue(new File(dataDir, "programs/p1").isFile());
        assertTrue(new File(dataDir, "resource/a.txt").isFile());
        await(() -> loads.contains("start"));
        assertEquals(List.of("end", "start"), loads);
    }

    /** list/, programs/ and resource/ of a package with one program list playing program p1. */
    private static Map<String, String> resourcePackage() {
        // The program is a single absolute container of 1920 by 1080 with no children.
        ProgramModel program = new ProgramModel();
        program.setId("p1");
        program.setName("p1");
        program.setXml("<program type=\"container\" layout=\"absolute\" width=\"1920\" height=\"1080\"/>");
        ProgramSendModel send = new ProgramSendModel();
        send.setId("s1");
        send.setProgramId("p1");
        send.setType("normal");
        send.setProgramIds(new ArrayList<>(List.of("p1")));
        // The list is valid from the epoch to a far later time, so it is current whenever the case
        // runs.
        send.setBeginTime(new Date(0));
        send.setEndTime(new Date(4102444800000L));
        // LinkedHashMap keeps list, programs, resource as the order of the written files and zip
        // entries.
        Map<String, String> files = new LinkedHashMap<>();
        files.put("list/s1", GSONHelper.getInstance().toJson(send));
        files.put("programs/p1", GSONHelper.getInstance().toJson(program));
        files.put("resource/a.txt", "media");
        return files;
    }

    /**
     * Service 7 is cast to ServiceRegistry, and its items are the registered LoadListeners.
     */
    private static List<LoadListener> registry() {
        return ((ServiceRegistry) ServiceLocator.getService(7)).getItems();
    }

    private void mount(File volume) {
        // The volume's file URI is the intent data, and idle delivers the broadcast to the
        // activity.
        activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(volume)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Toasts are compared by text, so the id is resolved to its string first.
     */
    private void awaitToast(int id) {
        String text = activity.getString(id);
        await(() -> ShadowToast.showedToast(text));
    }

    /** Pumps the main looper until done, for at most 10 s. */
    private static void await(BooleanSupplier done) {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            // Fails with "timed out" once 10 s have passed and done is still false.
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt fails the case.
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Makes any missing parent folders, then writes the text as UTF-8.
     */
    private static void write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }
}
