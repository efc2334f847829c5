/*
 * Stand-in for the face engine's native libraries (EnFaceProc, MatchImageProc, EnAllProc; not in
 * the tree) behind com.weltarix.processor.NativeFaceProcessor. It detects nothing itself: FaceAnalyze
 * reports the faces it is given in `faces` (the engine's <Face .../> elements, with age and gender),
 * none by default, as the engine's imageResult XML, and keeps the last frame it was handed. Its
 * licence server config accepts the address it is given and remembers it; nothing is called over
 * the network. It holds no licence responses, so CheckLicenseResponse answers false.
 */
package com.obreria.stubs;

import android.content.Context;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.weltarix.processor.NativeFaceProcessor")
public class ShadowNativeFaceProcessor {
    /** The faces in front of the camera, each a <Face .../> element of the result XML. */
    public static final List<String> faces = new CopyOnWriteArrayList<>();
    public static volatile String licenceHost;
    public static volatile int licencePort;
    public static volatile int frames;
    public static volatile int frameWidth;
    public static volatile int frameHeight;
    /** The gray image of the last frame, frameWidth x frameHeight bytes. */
    public static volatile byte[] frameGray;

    @Implementation
    protected static boolean CheckLicenseResponse(String account, String key, String response) {
        return false;
    }

    @Implementation
    protected static boolean LicenseServerConfig(String server, int port) {
        licenceHost = server;
        licencePort = port;
        return true;
    }

    @Implementation
    protected static boolean FaceInit(boolean flag, String licensePath, String detectionModel, String alignModel,
            String alignerModel, String genderAgeModel, String genderAgeModelAlt, String metricModel,
            String resourceRoot, int mode, int options, Context context) {
        return true;
    }

    @Implementation
    protected static boolean FaceRecogParam(int[] values) {
        return true;
    }

    @Implementation
    protected static boolean FaceSetParam(String key, float value) {
        return true;
    }

    @Implementation
    protected static String FaceAnalyze(byte[] bgr, byte[] gray, int width, int height, float threshold, float scoreThreshold) {
        frameGray = Arrays.copyOf(gray, width * height);
        frameWidth = width;
        frameHeight = height;
        frames++;
        StringBuilder xml = new StringBuilder("<imageResult name=\"face\" timeStamp=\"")
                .append(System.currentTimeMillis()).append("\"><listFace cnt=\"").append(faces.size()).append("\">");
        for (String face : faces) {
            xml.append(face);
        }
        return xml.append("</listFace></imageResult>").toString();
    }

    @Implementation
    protected static boolean FaceFinalize() {
        return true;
    }

    /** Called by tests before each run: the state lives in statics. */
    public static void reset() {
        faces.clear();
        licenceHost = null;
        licencePort = 0;
        frames = 0;
        frameWidth = 0;
        frameHeight = 0;
        frameGray = null;
    }
}
