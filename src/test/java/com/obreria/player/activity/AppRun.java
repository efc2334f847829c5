package com.obreria.player.activity;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.obreria.player.data.PlayerSettings;
import com.obreria.player.runtime.ServiceLocator;
import com.obreria.player.service.action.ActionManager;
import com.obreria.stubs.QHProvider;
import com.obreria.stubs.server.StandInServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

/**
 * The app started as Android starts it (application, PlayerActivity, then the service it asks
 * for) against a stand-in server on free ports with a data folder under the given root.
 */
final class AppRun {
    /**
     * The server's data folder, root/server, holds a copy of the example data without its players,
     * state and uploads folders.
     */
    final File serverDir;
    final File dataDir;
    StandInServer server;
    ActivityController<PlayerActivity> screen;
    ServiceController<? extends Service> service;

    AppRun(File root) throws IOException {
        serverDir = new File(root, "server");
        File mount = new File(root, "mount");
        mount.mkdirs();
        // dataDir itself is not created here; start() hands its parent, the mount folder, to the
        // player settings.
        dataDir = new File(mount, "obreria_player");
        // the README example: a program send with a picture and a text insert
        Path example = new File("stubs/server/example").toPath();
        try (Stream<Path> files = Files.walk(example)) {
            // Only regular files are copied, and the regex on the path relative to the example
            // leaves out the players, state and uploads subtrees, so the server starts with none
            // of them.
            for (Path p : (Iterable<Path>) files.filter(Files::isRegularFile)
                    .filter(p -> !example.relativize(p).toString().matches("(players|state|uploads)/.*"))::iterator) {
                Path to = serverDir.toPath().resolve(example.relativize(p).toString());
                Files.createDirectories(to.getParent());
                Files.copy(p, to, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    /**
     * The path is relative to serverDir and missing parent folders are made; an existing file is
     * overwritten, so a test can replace an example file such as the program before start().
     */
    void write(String path, String text) throws IOException {
        File f = new File(serverDir, path);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes("UTF-8"));
    }

    AppRun start() throws Exception {
        // Ports of 0 make the server take free ones; the player is then pointed at the UDP port it
        // got.
        server = new StandInServer(serverDir, 0, 0, 0).start();
        Robolectric.setupContentProvider(QHProvider.class, QHProvider.AUTHORITY);
        Application app = RuntimeEnvironment.getApplication();
        // The mount path, address and port are written before the activity is built.
        PlayerSettings settings = (PlayerSettings) ServiceLocator.getService(2);
        settings.initMountPath(app, dataDir.getParent());
        settings.setServerIp("127.0.0.1");
        settings.setServerPort(server.getUdpPort());
        screen = Robolectric.buildActivity(PlayerActivity.class).setup();
        // Setting up the activity made it ask for a service; that intent is resolved through the
        // package manager to a class name, so the test builds whichever service the manifest maps
        // it to.
        Intent started = shadowOf(app).getNextStartedService();
        ResolveInfo info = app.getPackageManager().resolveService(started, 0);
        service = Robolectric.buildService(Class.forName(info.serviceInfo.name).asSubclass(Service.class), started)
                .create().startCommand(0, 1);
        // web information (the HTTP port) now, not at ClockService's next minute
        ActionManager.getInstance().getAction(10).onResult(true);
        return this;
    }

    /**
     * Each part is checked for null, so stop() also works after a start() that failed partway or
     * was never called.
     */
    void stop() {
        if (service != null) service.destroy();
        if (screen != null) screen.pause().stop().destroy();
        if (server != null) server.stop();
    }

    /** Pumps the main looper until the condition holds; fails after ms. */
    static void waitFor(String what, long ms, BooleanSupplier condition) throws InterruptedException {
        // The deadline is wall clock time: each round runs the queued main looper tasks, tests the
        // condition, then sleeps 100 ms so the app's background threads can work; 30000 ms allows
        // about 300 rounds.
        long deadline = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) return;
            Thread.sleep(100);
        }
        fail("timed out waiting for " + what);
    }
}
