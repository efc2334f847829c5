/*
 * Fronts the face engine with a lazily created singleton that also owns a face state machine, a
 * session state and a gesture state held in one list. Its static methods delegate straight to the
 * FaceEngine singleton and work without a Processor instance; satisfyLink sets the license server
 * for both the face and gesture native libraries.
 */
package com.weltarix.processor;

import android.content.Context;
import android.util.Log;

import com.weltarix.detect.Face;
import com.weltarix.model.BaseState;
import com.weltarix.model.FaceStateMachine;
import com.weltarix.model.GestureState;
import com.weltarix.model.SessionState;

import java.util.ArrayList;

public final class Processor {
    private static volatile Processor instance = null;
    private FrameCache frameCache;
    private ArrayList<BaseState> states;
    private DetectionConfig config;
    private FaceStateMachine faceState;
    private SessionState session;
    private GestureState gestureState;

    private Processor() {
        frameCache = new FrameCache();
        states = new ArrayList<BaseState>();
        // The same DetectionConfig.defaults object FaceEngine takes, so edits through getConfig,
        // such as threshold, change the score threshold FaceEngine.analyze sends.
        config = DetectionConfig.defaults;

        faceState = new FaceStateMachine(config);
        session = new SessionState();
        // Sets the session's bestScore to 4 before it joins the list.
        session.reset();
        gestureState = new GestureState();

        // List order is face state, session, then gesture.
        states.add(faceState);
        states.add(session);
        states.add(gestureState);
    }

    public static synchronized Processor getInstance() {
        if (instance == null) {
            instance = new Processor();
        }

        return instance;
    }

    public static ArrayList<Face> analyze(ImageBuffer buffer) {
        return FaceEngine.getInstance().analyze(buffer);
    }

    public static boolean initialize(Context context, String modelSource) {
        return FaceEngine.getInstance().initialize(context, modelSource);
    }

    public static boolean satisfyLink(String address, int port) {
        boolean faceLicensed = false;
        UnsatisfiedLinkError faceException = null;
        try {
            // Creates the engine singleton before its static license call.
            FaceEngine.getInstance();
            faceLicensed = FaceEngine.licenseServerConfig(address, port);
            Log.i("RecoProcessor", "satisfyLink NativeFaceProcessor.LicenseServerConfig.");
        } catch (UnsatisfiedLinkError exception) {
            faceException = exception;
        }

        boolean gestureLicensed = false;
        UnsatisfiedLinkError gestureException = null;
        try {
            gestureLicensed = NativeGestureProcessor.LicenseServerConfig(address, port);
            Log.i("RecoProcessor", "satisfyLink NativeGestureProcessor.LicenseServerConfig.");
        } catch (UnsatisfiedLinkError exception) {
            gestureException = exception;
        }

        // Both native libraries failed to link: throw one error carrying both stack traces
        if (faceException != null && gestureException != null) {
            // For a face trace of 3 frames and a gesture trace of 2 the combined trace holds 5,
            // face frames at 0 to 2 and gesture frames at 3 and 4; it carries no message.
            UnsatisfiedLinkError combined = new UnsatisfiedLinkError();
            StackTraceElement[] faceStack = faceException.getStackTrace();
            StackTraceElement[] gestureStack = gestureException.getStackTrace();
            StackTraceElement[] stackTrace = new StackTraceElement[faceStack.length + gestureStack.length];

            for (int index = 0; index < faceStack.length; ++index) {
                stackTrace[index] = faceStack[index];
            }

            for (int index = 0; index < gestureStack.length; ++index) {
                stackTrace[faceStack.length + index] = gestureStack[index];
            }

            combined.setStackTrace(stackTrace);
            throw combined;
        }

        // True if either library accepted the server, even when the other failed to link.
        return faceLicensed || gestureLicensed;
    }

    public static void release() {
        FaceEngine.getInstance().release();
    }

    public final DetectionConfig getConfig() {
        return config;
    }

    public static boolean configureFaceSize() {
        FaceEngine.getInstance();
        return FaceEngine.setFaceSizeLimits();
    }

}
