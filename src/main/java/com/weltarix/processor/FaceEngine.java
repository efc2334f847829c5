/*
 * Runs face analysis through the native face library behind one lazily created engine. initialize
 * loads models once and copies native recognition parameters into the engine and its static
 * fields; analyze converts a frame into BGR and gray arrays reused from FrameCache, runs native
 * FaceAnalyze and parses its XML into Face objects; release frees both so a later initialize loads
 * again.
 */
package com.weltarix.processor;

import android.content.Context;
import android.util.Log;

import com.weltarix.detect.Face;
import com.weltarix.detect.ImageResult;
import com.weltarix.detect.ValueSet;

import java.io.StringReader;
import java.util.ArrayList;

final class FaceEngine {
    private static FaceEngine instance;
    /**
     * Static copies of the width, height and face count from the last successful parameter query;
     * they stay 0 until one succeeds.
     */
    static int width = 0;
    static int height = 0;
    static int maxFaces = 0;

    private boolean initialized = false;
    private FrameCache frameCache;
    private RecogParams params;
    private DetectionConfig config;

    private FaceEngine() {
        frameCache = new FrameCache();
        params = new RecogParams();
        config = DetectionConfig.defaults;
    }

    public synchronized static FaceEngine getInstance() {
        if (instance == null) {
            instance = new FaceEngine();
        }
        return instance;
    }

    public static boolean licenseServerConfig(String server, int port) {
        return NativeFaceProcessor.LicenseServerConfig(server, port);
    }

    public final ArrayList<Face> analyze(ImageBuffer buffer) {
        // Always 0 here and sent as FaceAnalyze's threshold argument; the score threshold comes
        // from the shared config instead.
        float threshold = 0;

        // Both arrays are kept while the scaled size stays the same and are overwritten by convert
        // on every call.
        byte[] bgrBuffer = frameCache.getBgr(buffer);
        byte[] grayBuffer = frameCache.getGray(buffer);

        ImageBuffer.convert(buffer, bgrBuffer, grayBuffer);

        String resultXml = NativeFaceProcessor.FaceAnalyze(bgrBuffer, grayBuffer, buffer.getScaledWidth(), buffer.getScaledHeight(), threshold, config.threshold);

        ImageResult result = new ImageResult();

        result.parse(new StringReader(resultXml));

        return result.faces;
    }

    public static boolean setFaceSizeLimits() {
        // && stops at the first failure, so if the max size is rejected the min size is never
        // sent; true only when both are accepted.
        return NativeFaceProcessor.FaceSetParam("-face_max_size", 240.0f)
                && NativeFaceProcessor.FaceSetParam("-face_min_size", 24.0f);
    }

    public final boolean initialize(Context context, String modelSource) {
        // Once initialized, later calls skip all loading and return true until release clears the
        // flag.
        if (!initialized) {
            String resourceRoot = modelSource + "/assets/";
            NativeFaceProcessor.CheckLicenseResponse("-", "-", "");

            // loadModels reports the native init result, while isLoaded reports only whether a
            // metric model file exists; without one the engine counts as initialized but skips the
            // parameter query.
            if (NativeFaceProcessor.loadModels(resourceRoot, context)) {
                if (NativeFaceProcessor.isLoaded()) {
                    Log.d("RecoFaceProcessor", "FaceInit use Metric.");
                    Log.d("RecoFaceProcessor", "before FaceGetParam");
                    int[] matchParams = new int[9];
                    if (NativeFaceProcessor.FaceRecogParam(matchParams)) {
                        ValueSet values = new ValueSet(matchParams);

                        params.maxFaces = values.value4;
                        params.width = values.value0;
                        params.height = values.value1;
                        params.value5 = values.value5;
                        // Four bytes per pixel, so a 640 by 480 result gives 1228800.
                        params.bufferSize = values.value0 * values.value1 * 4;
                        params.value6 = values.value6;

                        width = params.width;
                        height = params.height;
                        maxFaces = params.maxFaces;

                        initialized = true;
                    } else {
                        initialized = false;
                    }
                } else {
                    initialized = true;
                }

            } else {
                initialized = false;
            }
        }

        return initialized;
    }

    public final void release() {
        frameCache.clear();
        NativeFaceProcessor.FaceFinalize();
        initialized = false;
    }
}
