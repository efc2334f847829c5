package com.obreria.player;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.TextView;
import android.widget.Toast;

import com.obreria.player.data.FileLogger;
import com.obreria.player.runtime.ServiceLocator;
import com.obreria.stubs.server.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * The start (README "Start"): `mvn -B test -Pstart [-Dseconds=N] [-Dserver.data=DIR]
 * [-Dmount=DIR] [-Ddevice=ID] [-Dstick=DIR]`. Starts the stand-in server in-process on free ports,
 * registers the device's provider stand-in with the mount folder and device id, points the
 * player's server setting at the server, launches the app as Android does (AppHost), runs it in
 * real time for the given seconds, writes screenshots of its windows to target/screens/ at 1 s, 3 s, then every 5 s
 * and prints the app's log. At 5 s it mounts the stick folder, if given, as Android does when a
 * stick is inserted (MEDIA_MOUNTED with its file:// path). The device's media player is
 * Robolectric's: an existing local file or a stream URL plays for -Dmedia.seconds (default 5), a
 * missing file fails to open. Not a test: the plain test run leaves it out (its name does not end
 * in Test).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h720dp-land")
public class PlayerStart {
    private static int toasts;

    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        int seconds = Integer.getInteger("seconds", 20);
        int media = Integer.getInteger("media.seconds", 5) * 1000;
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            Uri uri = Uri.parse(ReflectionHelpers.getField(source, "dataSource"));
            boolean plays = uri.getScheme() != null && !uri.getScheme().equals("file") || new File(uri.getPath()).exists();
            System.out.println("start: media " + uri + (plays ? "" : " (missing)"));
            return plays ? new ShadowMediaPlayer.MediaInfo(media, 0) : null;
        });
        StandInServer server = new StandInServer(
                new File(System.getProperty("server.data", "stubs/server/example")), 0, 0, 0).start();
        System.out.println("start: server on 127.0.0.1 port " + server.getTcpPort() + ", " + server.getUrl());
        AppHost host = new AppHost(new File(System.getProperty("mount", "target/mount")),
                System.getProperty("device", "00:11:22:33:44:55")).server("127.0.0.1", server.getTcpPort());
        File stick = System.getProperty("stick") == null ? null : new File(System.getProperty("stick")).getAbsoluteFile();
        File screens = new File("target/screens");
        screens.mkdirs();
        try {
            host.launch();
            // Screenshots after 1 s (the launcher), the player screen at 3 s, then every 5 s and at the end.
            for (int t = 1, last = 0; last < seconds; last = t, t = Math.min(seconds, t < 3 ? 3 : t - t % 5 + 5)) {
                host.pump((t - last) * 1000L, () -> printToasts(host));
                screenshots(host, screens, String.format("%03ds", t));
                if (t == 5 && stick != null) {
                    System.out.println("start: MEDIA_MOUNTED " + stick);
                    host.app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(stick)));
                }
            }
        } finally {
            System.out.println("start: activities " + host.activities + ", services " + host.services);
            System.out.println("start: app log\n" + ((FileLogger) ServiceLocator.getService(5)).getMemoryLog());
            server.stop();
        }
    }

    /** Prints the text of each toast shown since the last call (Robolectric draws no toast window). */
    private static boolean printToasts(AppHost host) {
        List<Toast> shown = shadowOf(host.app).getShownToasts();
        for (; toasts < shown.size(); toasts++) {
            Object text = ReflectionHelpers.getField(Shadow.extract(shown.get(toasts)), "text");
            System.out.println("start: toast " + (text != null ? text : text(shown.get(toasts).getView())));
        }
        return false;
    }

    /** The text of the text views in view, one a line. */
    private static String text(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder text = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            text.append(text.length() == 0 ? "" : "\n").append(text(((ViewGroup) view).getChildAt(i)));
        }
        return text.toString();
    }

    /** Draws each window the app shows (not those of finished activities) into a PNG. */
    private static void screenshots(AppHost host, File dir, String prefix) throws Exception {
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        for (String name : windows.getViewRootNames()) {
            View root = windows.getRootView(name);
            boolean finished = false;
            for (Activity a : host.activities) {
                finished |= a.isFinishing() && a.getWindow().getDecorView() == root;
            }
            if (finished || root.getWidth() == 0 || root.getHeight() == 0) {
                continue;
            }
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            String title = String.valueOf(((WindowManager.LayoutParams) root.getLayoutParams()).getTitle());
            File file = new File(dir, prefix + "-" + title.substring(title.lastIndexOf('/') + 1)
                    .replaceAll("[^A-Za-z0-9.]+", "_") + ".png");
            try (OutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("start: screenshot " + file);
        }
    }
}
