package com.obreria.playercomponents;

import static org.junit.Assert.fail;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.obreria.models.network.AuthorizationModel;
import com.obreria.models.programdata.ElementData;
import com.obreria.models.programdata.ElementDataHelper;
import com.obreria.playercomponents.core.IDataProvider;
import com.obreria.stubs.ShadowDisplaySurface;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowLooper;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/**
 * Plays elements as the app does (ProgramPlayer, Factory, Element), behind the licence: the element
 * under test is the program's root, which is always shown. What a surface shows is read from its
 * last frame's description (legacy graphics: bitmaps named by their file, text noted by TextCanvas).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-mdpi", shadows = ElementTestBase.TextCanvas.class)
public abstract class ElementTestBase {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    protected Activity activity;
    protected Provider provider;
    private final List<ProgramPlayer> players = new ArrayList<>();
    private HttpServer server;

    /** Notes each text drawn into a bitmap in that bitmap's description. */
    @Implements(Canvas.class)
    public static class TextCanvas extends ShadowLegacyCanvas {
        @Implementation
        protected void drawText(String text, float x, float y, Paint paint) {
            super.drawText(text, x, y, paint);
            try {
                appendDescription("\ntext:" + text + "\n");
            } catch (Exception noBitmap) {
            }
        }
    }

    /** The data provider the player gives its elements: files under a folder, logs kept in order. */
    public static class Provider implements IDataProvider {
        final String prefix;
        final Map<String, Object> data = new HashMap<>();
        final Map<String, ElementData> programs = new HashMap<>();
        /** Each setData call as {time ms, key, args...}. */
        final List<Object[]> calls = Collections.synchronizedList(new ArrayList<>());
        volatile boolean hidden;

        Provider(File folder) {
            prefix = folder.getPath();
        }

        @Override
        public void setData(String key, Object... args) {
            Object[] call = new Object[args.length + 2];
            call[0] = System.currentTimeMillis();
            call[1] = key;
            System.arraycopy(args, 0, call, 2, args.length);
            calls.add(call);
        }

        /** The statistic logs, each as {time ms, its arguments...}. */
        List<Object[]> logs() {
            List<Object[]> logs = new ArrayList<>();
            synchronized (calls) {
                for (Object[] c : calls) {
                    if ("statistic".equals(c[1])) {
                        Object[] log = c.clone();
                        System.arraycopy(c, 2, log, 1, c.length - 2);
                        logs.add(Arrays.copyOf(log, c.length - 1));
                    }
                }
            }
            return logs;
        }

        @Override
        public Object getData(String key, Object... args) {
            return data.get(args.length > 0 ? key + "/" + args[0] : key);
        }

        @Override
        public String getFilePrefix() {
            return prefix;
        }

        @Override
        public ElementData getElementData(String id) {
            return programs.get(id);
        }

        @Override
        public Bitmap getBitmap(String path, int width, int height) {
            Bitmap b = BitmapFactory.decodeFile(path);
            return b == null || width <= 0 || height <= 0 ? b : Bitmap.createScaledBitmap(b, width, height, true);
        }

        @Override
        public void notifyPlayerHide() {
            hidden = true;
        }

        @Override
        public long getIdleMilliseconds() {
            return 0;
        }

        @Override
        public AuthorizationModel getAuthorization() {
            return null;
        }
    }

    @Before
    public void startActivity() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        provider = new Provider(tmp.getRoot());
    }

    @After
    public void stopPlayers() {
        for (ProgramPlayer player : players) {
            player.reset();
        }
        if (server != null) {
            server.stop(0);
        }
        idle(50);
    }

    /** Serves the body at the path from this machine; gives its URL. */
    protected String serve(String path, String body) throws Exception {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.start();
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        server.createContext(path, exchange -> {
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** Loads the program into a ProgramPlayer of w x h on the screen and plays it. */
    protected ProgramPlayer play(String xml, int w, int h) {
        ProgramPlayer player = new ProgramPlayer(activity, provider);
        players.add(player);
        activity.setContentView(player, new FrameLayout.LayoutParams(w, h));
        idle(50);
        player.loadData(ElementDataHelper.parse(xml));
        player.play();
        idle(50);
        return player;
    }

    /** Lets the main looper's clock follow real time for ms, running what falls due. */
    protected static void idle(long ms) {
        long end = System.currentTimeMillis() + ms;
        do {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        } while (System.currentTimeMillis() < end);
    }

    /** Waits at most ms for the condition, with the main looper running. */
    protected static void waitFor(String what, long ms, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + ms;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("not within " + ms + " ms: " + what);
            }
            idle(20);
        }
    }

    /** What the visible surfaces under the view show now: the descriptions of their last frames. */
    protected static String shown(View view) {
        StringBuilder sb = new StringBuilder();
        if (view.isShown() && view instanceof SurfaceView && !(view instanceof Cover)) {
            ShadowDisplaySurface surface = Shadow.extract(view);
            Bitmap frame = surface.getFrame();
            if (frame != null) {
                sb.append(Shadow.<org.robolectric.shadows.ShadowBitmap>extract(frame).getDescription()).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                sb.append(shown(group.getChildAt(i)));
            }
        }
        return sb.toString();
    }

    /** A w x h picture of one colour in the resource folder, named as src (from the folder). */
    protected File picture(String src, int rgb) throws Exception {
        File file = new File(tmp.getRoot(), src);
        file.getParentFile().mkdirs();
        BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 8; x++) {
            for (int y = 0; y < 8; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        ImageIO.write(image, "png", file);
        return file;
    }
}
