/*
 * Tests the face element against a fake camera and shadowed native face and gesture processors,
 * with Robolectric's native graphics so the overlay draws real pixels. program() builds a root
 * container holding the face element and a picture named screen, with condition actions and sounds
 * whose remarks give an age range, a letter and a number. startFace() plays the element and brings
 * up its preview surface, and feed() pushes one frame and waits for its analysis. The processor
 * shadows record the licence address and the frames they receive, and report the faces a test
 * queued. The cover and the media player shadow record what the matched action showed and played.
 */
package com.obreria.playercomponents.components.facerecognition;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.obreria.models.network.AuthorizationModel;
import com.obreria.models.programdata.ActionData;
import com.obreria.models.programdata.ElementData;
import com.obreria.models.programdata.ItemData;
import com.obreria.playercomponents.core.Element;
import com.obreria.playercomponents.core.ICover;
import com.obreria.playercomponents.core.IDataProvider;
import com.obreria.playercomponents.util.Factory;
import com.obreria.stubs.ShadowNativeFaceProcessor;
import com.obreria.stubs.ShadowNativeGestureProcessor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FaceTest {
    /**
     * A face box from 100,100 to 300,300 with gender 0.9 and two ages. The tests expect it to
     * match the 20-40,m entries, and to match none once age_male is 60.
     */
    private static final String MAN_30 = "<Face left=\"100\" top=\"100\" right=\"300\" bottom=\"300\" gender=\"0.9\" age_male=\"30\" age_female=\"28\"/>";
    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * Answers the provider's player_attribute lookups by name.
     */
    private final Map<String, String> attributes = new HashMap<>();
    /**
     * Ids the cover was asked to show, in order.
     */
    private final List<String> shown = new ArrayList<>();
    private final String prefix = ctx.getFilesDir() + "/";
    private ElementData menData;
    private Element screen;
    private Face face;

    @Before
    public void setUp() {
        // The shadows keep static state, so it is cleared before each test.
        ShadowNativeFaceProcessor.reset();
        ShadowNativeGestureProcessor.reset();
        attributes.put("faceip", "127.0.0.1");
        attributes.put("faceport", "40052");
        // ShadowMediaPlayer needs media info for each source it plays; both sounds named by the
        // face items get 1000 ms.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(prefix + "men.mp3"), new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(prefix + "all.mp3"), new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    @After
    public void tearDown() {
        if (face != null) {
            // Stopping and releasing after each test ends the camera and analysis that the test
            // started.
            face.stop();
            face.release();
        }
    }

    @Test
    public void playingStartsThePreviewAndFramesReachTheEngine() {
        Camera camera = startFace();
        assertEquals("127.0.0.1", ShadowNativeFaceProcessor.licenceHost);
        assertEquals(40052, ShadowNativeFaceProcessor.licencePort);
        assertEquals("127.0.0.1", ShadowNativeGestureProcessor.licenceHost);
        assertTrue(shadowOf(camera).isPreviewing());
        // The preview size comes from the element's v1 setting of 640x480.
        assertEquals(640, camera.getParameters().getPreviewSize().width);

        byte[] frame = feed(camera);
        assertEquals(1, ShadowNativeFaceProcessor.frames);
        assertEquals(640, ShadowNativeFaceProcessor.frameWidth);
        assertEquals(480, ShadowNativeFaceProcessor.frameHeight);
        // Only the first 640*480 bytes, the luma plane of the NV21 frame, reach the engine as the
        // gray image.
        assertArrayEquals(Arrays.copyOf(frame, 640 * 480), ShadowNativeFaceProcessor.frameGray);
    }

    @Test
    public void overlayDrawsTheReportedFaces() {
        Camera camera = startFace();
        ShadowNativeFaceProcessor.faces.add(MAN_30);
        ShadowNativeFaceProcessor.faces.add("<Face left=\"400\" top=\"120\" right=\"560\" bottom=\"280\" gender=\"0.1\" age_female=\"25\"/>");
        feed(camera);

        face.measure(View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
        face.layout(0, 0, 640, 480);
        Bitmap bitmap = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        face.mFaceCanvasView.draw(new Canvas(bitmap));
        // The boxes are outlined, not filled: the left edges at x 100 and 400 take the two face
        // colours, while the inside of the first box stays transparent.
        assertEquals(Color.BLUE, bitmap.getPixel(100, 200));
        assertEquals(Color.MAGENTA, bitmap.getPixel(400, 200));
        assertEquals(Color.TRANSPARENT, bitmap.getPixel(200, 200));
        // The label is searched for in rows 40 to 89 across the first box's width, above its top
        // edge at 100.
        boolean label = false;
        for (int y = 40; y < 90 && !label; y++) {
            for (int x = 100; x < 300 && !label; x++) {
                label = bitmap.getPixel(x, y) == Color.BLUE;
            }
        }
        assertTrue("age and gender label above the box", label);
    }

    @Test
    public void matchingActionOfHighestPriorityGoesToItsDestinationWithItsSound() {
        Camera camera = startFace();
        ShadowNativeFaceProcessor.faces.add(MAN_30);
        feed(camera);

        // Age 30 with m fits both 20-40,m,5 and 0-50,a,1, and the men action wins over the all
        // action. 20-40,f,9 does not match, despite its 9.
        assertTrue(screen.getShellView().inAction());
        // The cover receives the men container's id followed by the destination screen's 320 by
        // 240 size.
        assertEquals(Arrays.asList(menData.getId() + "[320,240]"), shown);
        ShadowMediaPlayer player = shadowOf(face.audioPlayer);
        assertEquals(DataSource.toDataSource(prefix + "men.mp3"), player.getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
        // The item's volume of 80 becomes 0.8. men.mp3 is chosen over all.mp3 by the same kind of
        // conditions.
        assertEquals(0.8f, player.getLeftVolume(), 0.001f);
    }

    @Test
    public void facesMatchingNoActionFireNothing() {
        Camera camera = startFace();
        // With age_male at 60, the face falls outside both 20-40 and 0-50, so no action and no
        // sound apply.
        ShadowNativeFaceProcessor.faces.add(MAN_30.replace("age_male=\"30\"", "age_male=\"60\""));
        feed(camera);

        assertFalse(screen.getShellView().inAction());
        assertTrue(shown.isEmpty());
        assertNull(shadowOf(face.audioPlayer).getDataSource());
    }

    @Test
    public void withoutCameraTheElementSaysSoAndStartsNoEngine() {
        face = (Face) Factory.createView("face", ctx);
        face.setElement(program());
        face.prepare();
        face.play();
        ShadowLooper.idleMainLooper();
        // With no camera info registered, the element shows a TextView and never starts the
        // processors, so no licence host was recorded.
        assertEquals("no camera", ((TextView) face.getChildAt(0)).getText().toString());
        assertNull(ShadowNativeFaceProcessor.licenceHost);
    }

    /** The program: a container holding the face element and the element its actions go to. */
    private Element program() {
        ElementData faceData = data("face", "face");
        faceData.set("v1", "640x480");
        faceData.set("v3", "true");
        faceData.set("v4", "true");
        faceData.set("v5", "true");
        // menData is kept so tests can compare against its id.
        menData = data("container", "men");
        faceData.getActions().add(action("20-40,m,5", menData));
        faceData.getActions().add(action("0-50,a,1", data("container", "all")));
        faceData.getActions().add(action("20-40,f,9", data("container", "women")));
        faceData.getItems().add(sound("men.mp3", "20-40,m,2"));
        faceData.getItems().add(sound("all.mp3", "0-50,a,1"));
        ElementData rootData = data("container", "root");
        rootData.getElements().add(faceData);
        // Child 0 is the face element, and child 1 is the screen that the actions target by id.
        rootData.getElements().add(data("picture", "screen"));

        Element root = new Element();
        root.setContext(ctx);
        root.setCover(new ICover() {
            public void show(String id, int x, int y) { shown.add(id); }
            // cached always answers true and cache drops bitmaps, so show only records what was
            // asked.
            public boolean cached(String id) { return true; }
            public void cache(String id, Bitmap bitmap) { }
        });
        root.setDataProvider(new IDataProvider() {
            public void setData(String key, Object... args) { }
            public Object getData(String key, Object... args) {
                // Only player_attribute keys are answered, from attributes; every other key gives
                // null.
                return "player_attribute".equals(key) ? attributes.get(args[0]) : null;
            }
            public String getFilePrefix() { return prefix; }
            public ElementData getElementData(String id) { return null; }
            public Bitmap getBitmap(String key, int w, int h) { return null; }
            public void notifyPlayerHide() { }
            public long getIdleMilliseconds() { return 0; }
            public AuthorizationModel getAuthorization() { return null; }
        });
        root.setData(rootData);
        screen = root.getChildren().get(1);
        screen.width = 320;
        screen.height = 240;
        // The screen is prepared and playing before the face element gets the program, so an
        // action can show on it at once.
        screen.prepare();
        screen.play();
        return root.getChildren().get(0);
    }

    /** Plays the face element with one camera and lets the preview surface come up. */
    private Camera startFace() {
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        face = (Face) Factory.createView("face", ctx);
        face.setElement(program());
        face.prepare();
        face.play();
        // The surface callback object appears only after playing starts, so its fields are read
        // after this wait.
        waitFor(() -> face.mSFHCameraCallback != null);
        SurfaceView surface = (SurfaceView) face.getChildAt(0);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
        // Robolectric does not create the surface itself, so each registered callback is told it
        // was created. A copy is iterated in case a callback changes the holder's list while it
        // runs.
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            callback.surfaceCreated(holder);
        }
        // The camera is the one the callback opened, held in its private mCamera field.
        return ReflectionHelpers.getField(face.mSFHCameraCallback, "mCamera");
    }

    /** Sends one NV21 frame (a luma ramp) through the preview callback and waits for its analysis. */
    private byte[] feed(Camera camera) {
        // An NV21 frame is 640*480 luma bytes plus half as many chroma bytes, 460,800 in all.
        byte[] frame = new byte[640 * 480 * 3 / 2];
        for (int i = 0; i < frame.length; i++) {
            // Luma at column x and row y is x + y cut to a byte; for example, i = 1290 is x 10, y
            // 2, value 12. The chroma bytes are all 128.
            frame[i] = (byte) (i < 640 * 480 ? i % 640 + i / 640 : 128);
        }
        shadowOf(camera).invokePreviewCallback(frame);
        // The frame is analysed by the face's analysis task. Waiting until it finishes makes the
        // engine's records and any action visible to the test.
        waitFor(() -> ReflectionHelpers.<AnalysisTask>getField(face, "analysisTask").isFinished());
        return frame;
    }

    private static void waitFor(BooleanSupplier condition) {
        // Polls for up to 10 s, running the main looper's tasks each turn and sleeping 10 ms so
        // work on other threads can finish.
        long deadline = System.nanoTime() + 10_000_000_000L;
        while (!condition.getAsBoolean()) {
            if (System.nanoTime() > deadline) {
                fail("timed out");
            }
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt ends the test as an assertion failure.
                throw new AssertionError(e);
            }
        }
    }

    private static ElementData data(String type, String id) {
        ElementData data = new ElementData();
        data.set("type", type);
        data.set("id", id);
        return data;
    }

    private static ActionData action(String remark, ElementData shows) {
        ActionData action = new ActionData();
        // Each action is a condition with a timeout of 10, aimed at the element with id screen and
        // carrying the element to show there.
        action.set("type", "condition");
        action.set("remark", remark);
        action.set("timeout", "10");
        action.set("destination", "screen");
        action.getElements().add(shows);
        return action;
    }

    private static ItemData sound(String src, String condition) {
        ItemData item = new ItemData();
        item.set("src", src);
        // Volume is given in percent, and 80 appears as 0.8 on the player.
        item.set("volume", "80");
        item.set("condition", condition);
        return item;
    }
}
