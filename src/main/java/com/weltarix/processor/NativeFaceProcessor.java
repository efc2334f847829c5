/*
 * Declares the native face functions and resolves model file paths for FaceInit; extending
 * LibraryLoader makes its library loading run before any of these natives is used. Each relative
 * model path is joined to the resource root and replaced by an empty string when no such file
 * exists.
 */
package com.weltarix.processor;

import android.content.Context;

import java.io.File;

public class NativeFaceProcessor extends LibraryLoader {
    /**
     * Set by loadModels from whether a metric model file exists, before and apart from FaceInit's
     * result.
     */
    public static boolean loaded = false;
    public static String detectionModelPath = "detection_face/android_model_faced.dat";
    public static String alignModelPath = "face_align/android_model_facea.dat";
    public static String alignerModelPath = "face_align/android_model_facea.dat";
    public static String genderAgeModelPath = "gender_age/android_model_faceg.dat";
    public static String genderAgeModelPathAlt = "gender_age/android_model_faceg.dat";
    public static String deepMetricModelPath = "face_metric_deep/android_model_faceme_deep.dat";
    public static String metricModelPath = "face_metric_ex/android_model_faceme.dat";

    public static native boolean CheckLicenseResponse(String account, String key, String response);

    public static native String FaceAnalyze(byte[] bgr, byte[] gray, int width, int height, float threshold, float scoreThreshold);

    public static native boolean FaceFinalize();

    public static native boolean FaceInit(boolean flag, String licensePath, String detectionModel, String alignModel, String alignerModel, String genderAgeModel, String genderAgeModelAlt, String metricModel, String resourceRoot, int mode, int options, Context context);

    public static native boolean FaceRecogParam(int[] values);

    public static native boolean FaceSetParam(String key, float value);

    public static native boolean LicenseServerConfig(String server, int port);

    /**
     * Maps null, or a path with no existing file, to an empty string, so FaceInit gets either an
     * existing path or an empty one.
     */
    private static String existingPathOrEmpty(String path) {
        if (path == null) {
            return "";
        }
        return new File(path).exists() ? path : "";
    }

    public static boolean isLoaded() {
        return loaded;
    }

    /**
     * resourceRoot must end with a separator because paths are joined directly; FaceEngine passes
     * one ending in "/assets/".
     */
    public static boolean loadModels(String resourceRoot, Context context) {
        String detection = resourceRoot + detectionModelPath;
        String align = resourceRoot + alignModelPath;
        String aligner = resourceRoot + alignerModelPath;
        String genderAge = resourceRoot + genderAgeModelPath;
        String genderAgeAlt = resourceRoot + genderAgeModelPathAlt;
        String deepMetric = resourceRoot + deepMetricModelPath;
        String license = null;

        license = existingPathOrEmpty(license);
        detection = existingPathOrEmpty(detection);
        align = existingPathOrEmpty(align);
        aligner = existingPathOrEmpty(aligner);
        genderAge = existingPathOrEmpty(genderAge);
        genderAgeAlt = existingPathOrEmpty(genderAgeAlt);
        String usedMetric = existingPathOrEmpty(deepMetric);
        // The deep metric model is preferred; only when its file is absent is the plain metric
        // model path tried.
        if (usedMetric == null || usedMetric.trim().isEmpty()) {
            usedMetric = existingPathOrEmpty(resourceRoot + metricModelPath);
        }
        if (usedMetric != null && !usedMetric.trim().isEmpty()) {
            loaded = true;
        } else {
            loaded = false;
        }
        // Called even when no metric model was found, so its return value, not loaded, is what
        // loadModels reports.
        return FaceInit(true, license, detection, align, aligner, genderAge, genderAgeAlt, usedMetric, resourceRoot, 0, 0, context);
    }
}
