package com.obreria.playercomponents.components.facerecognition.utils;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.View;

import java.util.List;

/**
 * Opens the camera when the preview surface is created and streams its NV21 frames to the given
 * PreviewCallback. The camera is freed again when the surface goes away or stopPreview is called.
 */
public class SFHCameraCallback implements SurfaceHolder.Callback {
    private static final String TAG = SFHCameraCallback.class.getSimpleName();

    /**
     * Requested preview size. Set before the callback is constructed; after the camera opens it
     * holds the size actually used.
     */
    public static int sPreviewWidth = 640;
    public static int sPreviewHeight = 480;

    private final SurfaceHolder mHolder;
    private final Camera.PreviewCallback mPreviewCallback;
    // Clockwise rotation of the analysed frames, one of 0, 90, 180 or 270.
    private final int mImageRotation;
    private Camera mCamera;
    private View mAdjustView;

    public SFHCameraCallback(SurfaceHolder holder, Camera.PreviewCallback previewCallback,
                             Context context, int rotation) {
        mHolder = holder;
        mPreviewCallback = previewCallback;
        // e.g. -90 becomes 270 and 100 becomes 90.
        mImageRotation = (((rotation % 360) + 360) % 360) / 90 * 90;
        mHolder.addCallback(this);
    }

    /**
     * The view redrawn once the preview has started or the surface size has changed.
     */
    public void setAdjustView(View view) {
        mAdjustView = view;
    }

    public int getImageRotation() {
        return mImageRotation;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        startPreview(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (mAdjustView != null) {
            mAdjustView.requestLayout();
            mAdjustView.invalidate();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        stopPreview();
    }

    /**
     * Opens the first back camera (or camera 0 when there is none), applies the preview size, and
     * shows the preview rotated like the analysed frames so the face boxes line up with it.
     */
    private synchronized void startPreview(SurfaceHolder holder) {
        if (mCamera != null) {
            return;
        }
        try {
            mCamera = Camera.open();
            if (mCamera == null) {
                mCamera = Camera.open(0);
            }
            Camera.Parameters parameters = mCamera.getParameters();
            Camera.Size size = chooseSize(parameters.getSupportedPreviewSizes(),
                    sPreviewWidth, sPreviewHeight);
            if (size != null) {
                sPreviewWidth = size.width;
                sPreviewHeight = size.height;
            }
            parameters.setPreviewSize(sPreviewWidth, sPreviewHeight);
            mCamera.setParameters(parameters);
            mCamera.setDisplayOrientation(mImageRotation);
            mCamera.setPreviewDisplay(holder);
            mCamera.setPreviewCallback(mPreviewCallback);
            mCamera.startPreview();
            Log.d(TAG, "preview " + sPreviewWidth + "x" + sPreviewHeight + " rotation " + mImageRotation);
        } catch (Exception e) {
            Log.e(TAG, "open camera failed: " + e);
            stopPreview();
            return;
        }
        if (mAdjustView != null) {
            mAdjustView.postInvalidate();
        }
    }

    /**
     * The requested size when supported, otherwise the supported size nearest in area. Null when
     * the camera lists no sizes.
     */
    private static Camera.Size chooseSize(List<Camera.Size> sizes, int width, int height) {
        if (sizes == null || sizes.isEmpty()) {
            return null;
        }
        Camera.Size best = null;
        long bestDiff = Long.MAX_VALUE;
        for (Camera.Size s : sizes) {
            if (s.width == width && s.height == height) {
                return s;
            }
            long diff = Math.abs((long) s.width * s.height - (long) width * height);
            if (diff < bestDiff) {
                bestDiff = diff;
                best = s;
            }
        }
        return best;
    }

    /**
     * Stops the preview and releases the camera. Safe to call more than once.
     */
    public synchronized void stopPreview() {
        if (mCamera == null) {
            return;
        }
        try {
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
        } catch (Exception e) {
            Log.e(TAG, "stop preview failed: " + e);
        }
        mCamera.release();
        mCamera = null;
    }
}
