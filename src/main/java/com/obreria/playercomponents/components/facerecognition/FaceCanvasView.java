/*
 * Transparent overlay that draws a rounded box for each detected face and, in analysis state, a
 * gender and age label. AnalysisTask calls setCameraSize and addFaces from its background thread
 * and then postInvalidate. onDraw scales face coordinates from the camera image to the canvas and
 * redraws the whole list. Face sets mirroring and which parts to show once, in prepareUi.
 */
package com.obreria.playercomponents.components.facerecognition;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.obreria.playercomponents.components.facerecognition.utils.FaceAnalysHelper;
import com.weltarix.detect.Face;

import java.util.ArrayList;
import java.util.List;

public class FaceCanvasView extends ImageView {

    /**
     * Only ANALYSIS_STATE changes drawing here, by enabling labels; the other states draw boxes
     * only.
     */
    public static int DETECT_STATE = 0;

    public static int REGISTER_STATE = 1;

    public static int RECO_STATE = 2;

    public static int ANALYSIS_STATE = 3;

    // 状态机
    protected int mState = DETECT_STATE;

    // 人脸框画笔
    private Paint mRectPaint;

    private Paint mNamePaint;

    // 画布的宽高
    private int mCanvasWidth;

    private int mCanvasHeight;

    // 画布的长和宽和预览图的长和宽之间的比例
    private float mXRatio;

    private float mYRatio;

    // 预览图的宽高
    private int mCameraWidth = 0;

    private int mCameraHeight = 0;

    // 暂存每一帧图片的人脸人脸识别 得到的人脸信息
    private ArrayList<Face> mFaceList;

    // 是否为前置摄像头
    private boolean mFacingFront = false;

    private RectF mDrawFaceRect = new RectF();

    private boolean showFrame = true;
    private boolean showAge = true;
    private boolean showGender = true;


    FaceCanvasView(Context context) {
        super(context);
        init();
    }

    public FaceCanvasView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FaceCanvasView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    // 开始画图像
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mCanvasWidth = canvas.getWidth();
        mCanvasHeight = canvas.getHeight();

        // The ratios map camera-image pixels to canvas pixels: a 480x640 image on a 960x1280
        // canvas gives 2.0 on both axes. The sizes start at 1 in init so these stay finite before
        // any camera size is set.
        mXRatio = mCanvasWidth / (float) mCameraWidth;
        mYRatio = mCanvasHeight / (float) mCameraHeight;
        drawFaceResult(canvas);

    }

    private void drawFaceResult(Canvas canvas) {

        // Clears to transparent on each draw so that only the current boxes show over the camera
        // surface behind.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        for (Face face : mFaceList) {
            if (mFacingFront) {
                // A front camera image is mirrored: with width 960, ratio 2 and a face from left
                // 100 to right 200, the box spans 560 to 760 instead of 200 to 400.
                mDrawFaceRect.left = mCanvasWidth - face.right * mXRatio;
                mDrawFaceRect.right = mCanvasWidth - face.left * mXRatio;
                mDrawFaceRect.top = face.top * mYRatio;
                mDrawFaceRect.bottom = face.bottom * mYRatio;
            } else {
                mDrawFaceRect.left = face.left * mXRatio;
                mDrawFaceRect.right = face.right * mXRatio;
                mDrawFaceRect.top = face.top * mYRatio;
                mDrawFaceRect.bottom = face.bottom * mYRatio;
            }

            int gender = FaceAnalysHelper.getGender(face);
            float age = FaceAnalysHelper.getAge(face);

            // 2：男 1：女，其他为未知
            int pen = Color.GRAY;
            // Gray and "U" are used for any gender value other than the two constants.
            String genderS = "U ";
            if (gender == FaceAnalysHelper.MALE_GENDER) {
                pen = Color.BLUE;
                genderS = "M ";
            } else if (gender == FaceAnalysHelper.FEMALE_GENDER) {
                pen = Color.MAGENTA;
                genderS = "F ";
            }
            if (showFrame) {
                mRectPaint.setColor(pen);
                // The corner radii are a tenth of the box size.
                canvas.drawRoundRect(mDrawFaceRect, mDrawFaceRect.width() / 10f,
                        mDrawFaceRect.height() / 10f, mRectPaint);
            }

            if (mState == ANALYSIS_STATE) {
                // The text size is a third of the box width, so larger faces get larger text.
                float textSize = (mDrawFaceRect.right - mDrawFaceRect.left)
                        / 3.0f;
                mNamePaint.setColor(pen);
                mNamePaint.setTextSize(textSize);
                String label = "";
                if (showGender) {
                    label += genderS;
                }
                if (showAge) {
                    // The age is shown as a ±3 range floored at 0: age 28 gives "25~31" and age
                    // 2.4 gives "0~5".
                    label += Math.round(Math.max(0, age - 3)) + "~" + Math.round(Math.max(0, age + 3));
                }

                // The label is drawn with its baseline 10 px above the box top.
                canvas.drawText(label, mDrawFaceRect.left,
                        mDrawFaceRect.top - 10, mNamePaint);

            }
        }
    }

    /**
     * Shared by every constructor; mFaceList has no initializer, so it is created here.
     */
    private void init() {
        if (mFaceList == null) {
            mFaceList = new ArrayList<Face>();
        }

        mFaceList.clear();
        mCameraWidth = 1;
        mCameraHeight = 1;
        mRectPaint = new Paint();
        mRectPaint.setColor(Color.BLUE);
        mRectPaint.setStyle(Paint.Style.STROKE);
        mRectPaint.setStrokeWidth(2);

        mNamePaint = new Paint();
        mNamePaint.setColor(Color.BLUE);
        mNamePaint.setTextSize(40);
        mNamePaint.setStyle(Paint.Style.FILL);
    }

    /**
     * 存储识别出来的人脸信息
     */
    public void addFaces(List<Face> faceList, int state) {
        // Replaces rather than appends, so the list holds only the latest frame's faces; null
        // leaves it empty.
        mState = state;
        mFaceList.clear();
        if (faceList != null) {
            mFaceList.addAll(faceList);
        }
    }

    /**
     * 相机参数
     */
    public void setCameraSize(int pictureWidth, int pictureHeight) {
        // Must be the size of the image the Face coordinates refer to, i.e. after rotation.
        mCameraWidth = pictureWidth;
        mCameraHeight = pictureHeight;
    }

    public void setFacingFront(boolean isFront) {
        mFacingFront = isFront;
    }

    public void setState(int state) {
        mState = state;
    }

    public void setDisplayStyle(boolean frame, boolean age, boolean gender) {
        showFrame = frame;
        showAge = age;
        showGender = gender;
    }
}
