/*
 * Face-recognition player element that shows the camera preview under an overlay of detected
 * faces. play() checks for a camera, creates the MediaPlayer and starts InitNativeLibTask, whose
 * success path calls prepareUi on the UI thread to build the camera surface and overlay. Each
 * preview frame reaches onPreviewFrame, which runs at most one AnalysisTask at a time, and both
 * tasks share elementDataManager. handleAction forwards an action to a target element and plays a
 * sound. stop() and release() stop the preview, cancel a running init task and tear down audio.
 */
package com.obreria.playercomponents.components.facerecognition;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.obreria.models.programdata.ActionData;
import com.obreria.playercomponents.annotation.ElementTypeAttribute;
import com.obreria.playercomponents.components.facerecognition.utils.SFHCameraCallback;
import com.obreria.playercomponents.core.Element;
import com.obreria.playercomponents.core.ViewState;
import com.obreria.playercomponents.implement.BaseElementView;
import com.weltarix.processor.Processor;

/**
 * 人脸识别
 */
@ElementTypeAttribute(type = "face", id = "z")
public class Face extends BaseElementView implements IActionHandler,
        Camera.PreviewCallback {

    // 相机 显示控件
    private SurfaceView mCameraSurfaceView;

    // 显示脸部
    FaceCanvasView mFaceCanvasView;

    /**
     * Null until prepareUi runs after a successful init, which is why stop and release check it;
     * AnalysisTask reads its image rotation.
     */
    SFHCameraCallback mSFHCameraCallback;

    MediaPlayer audioPlayer;

    final static String TAG = Face.class.getSimpleName();

    /**
     * Shared with InitNativeLibTask, which parses the element into it, and with AnalysisTask,
     * which feeds it each frame's faces and then calls doAction.
     */
    ElementDataManager elementDataManager = new ElementDataManager(this);

    private AnalysisTask analysisTask = null;

    /**
     * Replaced on every play; stop and release read its mState to decide whether to cancel it.
     */
    InitNativeLibTask mInitNativeLibTask;

    public Face(Context context) {
        super(context);
        this.setBackgroundColor(Color.WHITE);
    }

    /**
     * Called from InitNativeLibTask.onPostExecute on the UI thread. The static preview size is set
     * from element data before SFHCameraCallback is built, and the overlay starts with that size
     * until AnalysisTask sets the rotated one.
     */
    final void prepareUi() {
        Context context = this.getContext();
        SFHCameraCallback.sPreviewWidth = elementDataManager.pictureWidth;
        SFHCameraCallback.sPreviewHeight = elementDataManager.pictureHeight;
        mCameraSurfaceView = new SurfaceView(context);
        mFaceCanvasView = new FaceCanvasView(context);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        mCameraSurfaceView.setLayoutParams(lp);
        mFaceCanvasView.setLayoutParams(lp);
        mFaceCanvasView.setScaleType(ImageView.ScaleType.FIT_XY);

        this.addView(mCameraSurfaceView);
        this.addView(mFaceCanvasView);
        mFaceCanvasView.setCameraSize(SFHCameraCallback.sPreviewWidth, SFHCameraCallback.sPreviewHeight);
        mFaceCanvasView.setDisplayStyle(elementDataManager.showFrame, elementDataManager.showAge, elementDataManager.showGender);

        // 读取人脸图像的旋转角度
        Object rotationValue = this.element.getDataProvider().getData("player_attribute", "facerotation");
        // A missing or non-string value, or text such as "abc", ends in the catch below with the
        // rotation left at 0.
        if (!(rotationValue instanceof String)) {
            rotationValue = 0;
        }
        int faceRotation = 0;
        try {
            faceRotation = Integer.parseInt((String) rotationValue);
        } catch (Exception e) {
            e.printStackTrace();
        }

        SurfaceHolder cameraHolder = mCameraSurfaceView.getHolder();
        mSFHCameraCallback = new SFHCameraCallback(cameraHolder, this, context, faceRotation);
        mSFHCameraCallback.setAdjustView(this);

        Object faceFront = this.element.getDataProvider().getData("player_attribute", "facefront");
        if (!(faceFront instanceof String)) {
            faceFront = "false";
        }
        // Case-insensitive: "True" gives true, so the overlay mirrors its boxes; any other value,
        // or a missing one, gives false.
        boolean facingFront = ((String) faceFront).toLowerCase().equals("true");
        setUpParameters(facingFront);

    }

    /**
     * Sets the Processor threshold and tells the overlay whether to mirror face boxes horizontally
     * for a front camera.
     */
    private void setUpParameters(boolean facingFront) {
        Processor.getInstance().getConfig().threshold = 80;
        mFaceCanvasView.setFacingFront(facingFront);
    }

    /**
     * Adds a full-size red TextView above any existing children; play and InitNativeLibTask use it
     * to report a missing camera or a failed setup.
     */
    final void showText(String text) {
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        TextView textView = new TextView(this.getContext());
        textView.setTextColor(Color.RED);
        textView.setLayoutParams(lp);
        textView.setText(text);
        this.addView(textView);
    }

    @Override
    public void changeVolume(float multiplier) {
    }

    @Override
    public void drawSnapshot(Canvas canvas) {
    }

    @Override
    public Bitmap getSnapshot() {
        return null;
    }

    @Override
    public void handleAction(ActionData action, String soundSrc, int volume) {
        if (action != null) {
            //获取到trigger
            Element root = this.element;
            while (root.getParent() != null) {
                root = root.getParent();
            }
            String trigger = action.get("destination");
            Element ele = root.findElementById(trigger);
            if (ele != null) {
                ele.doAction(action);
            }
        }
        if (!TextUtils.isEmpty(soundSrc)) {
            try {
                audioPlayer.reset();
                audioPlayer.setDataSource(soundSrc);
                audioPlayer.prepare();
                audioPlayer.start();
                // Clamped to 0..100, then scaled to 0..1: 150 plays at 1.0 and 40 plays at 0.4.
                if (volume > 100) {
                    volume = 100;
                }
                if (volume < 0) {
                    volume = 0;
                }
                float val = volume / 100f;
                audioPlayer.setVolume(val, val);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // 确保当前分析已经进行完毕 ,再进行下一次分析

        if (analysisTask == null || analysisTask.isFinished()) {
            // data and camera must stay in this order, because AnalysisTask.doInBackground casts
            // params[0] and params[1].
            analysisTask = new AnalysisTask(this);
            analysisTask.execute(data, camera);
        }
    }

    @Override
    public void pause() {
        this.setVisibility(View.INVISIBLE);
        if (audioPlayer != null && audioPlayer.isPlaying()) {
            audioPlayer.pause();
        }
        this.state = ViewState.PAUSED;
    }

    @Override
    public void play() {
        this.setVisibility(View.VISIBLE);
        // With no camera nothing is initialised and only a message is shown, yet the state below
        // still becomes WORKING.
        if (Camera.getNumberOfCameras() > 0) {
            if (audioPlayer == null) {
                audioPlayer = new MediaPlayer();
            }
            mInitNativeLibTask = new InitNativeLibTask(this);
            mInitNativeLibTask.execute();
        } else {
            showText("no camera");
        }
        this.state = ViewState.WORKING;
    }

    @Override
    public void prepare() {
        this.state = ViewState.PREPARING;
    }

    @Override
    public void release() {
        if (mSFHCameraCallback != null) {
            mSFHCameraCallback.stopPreview();
        }
        if (audioPlayer != null) {
            try {
                audioPlayer.reset();
                audioPlayer.release();
                audioPlayer = null;
            } catch (Exception e) {
            }
        }
        // Only a task already inside doInBackground is cancelled; one not yet started or already
        // done is left alone. A cancelled task skips onPostExecute, so prepareUi does not run.
        if (mInitNativeLibTask != null
                && mInitNativeLibTask.mState == InitNativeLibTask.STATE_RUNNING) {
            mInitNativeLibTask.cancel(true);
        }
        Processor.getInstance();
        Processor.release();
        this.state = ViewState.INITIAL;
    }

    @Override
    public void resumeVolume() {
    }

    @Override
    public void stop() {
        if (mSFHCameraCallback != null) {
            mSFHCameraCallback.stopPreview();
        }
        this.setVisibility(View.INVISIBLE);
        // Removes the camera surface, the overlay and any message views; a later play rebuilds
        // them once init succeeds.
        this.removeAllViews();
        if (mInitNativeLibTask != null
                && mInitNativeLibTask.mState == InitNativeLibTask.STATE_RUNNING) {
            mInitNativeLibTask.cancel(true);
        }
        if (audioPlayer != null) {
            audioPlayer.stop();
        }
        this.state = ViewState.STOPPED;
    }

    @Override
    public boolean topMost() {
        return false;
    }

}
