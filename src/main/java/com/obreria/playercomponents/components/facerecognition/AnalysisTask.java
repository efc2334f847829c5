/*
 * Analyses one camera preview frame off the UI thread: the frame is rotated, wrapped in an
 * ImageBuffer and run through the shared Processor, and the detected faces go to the element data
 * manager and the overlay view. Face starts a new task only once isFinished is true, so frames
 * that arrive in the meantime are dropped.
 */
package com.obreria.playercomponents.components.facerecognition;

import android.hardware.Camera;
import android.os.AsyncTask;

import com.obreria.playercomponents.components.facerecognition.utils.ImageHelper;
import com.weltarix.processor.ImageBuffer;
import com.weltarix.processor.Processor;

import java.util.ArrayList;

class AnalysisTask extends AsyncTask<Object, Object, Void> {

    final Face face;

    AnalysisTask(Face face) {
        this.face = face;
    }

    private boolean finished = false;

    @Override
    protected Void doInBackground(Object... params) {
        try {
            byte[] data = (byte[]) params[0];
            Camera camera = (Camera) params[1];
            Camera.Parameters para = camera.getParameters();
            Camera.Size cs = para.getPreviewSize();

            int faceRotation = face.mSFHCameraCallback.getImageRotation();

            byte[] processData = ImageHelper.rotateYUV420sp(data,
                    cs.width, cs.height, faceRotation);

            ImageBuffer img = new ImageBuffer();
            // Only 0 and 180 keep the preview's orientation; otherwise a 640x480 preview becomes a
            // 480x640 buffer and overlay scale.
            if (faceRotation == 0 || faceRotation == 180) {
                img.setSize(cs.width, cs.height);
                face.mFaceCanvasView.setCameraSize(cs.width, cs.height);
            } else {
                img.setSize(cs.height, cs.width);
                face.mFaceCanvasView.setCameraSize(cs.height, cs.width);
            }

            img.setData(processData);
            ArrayList<com.weltarix.detect.Face> faceList = Processor.getInstance().analyze(img);
            face.elementDataManager.process(faceList);
            face.mFaceCanvasView.addFaces(faceList,
                    FaceCanvasView.ANALYSIS_STATE);
            // postInvalidate is used rather than invalidate because this runs on a background
            // thread.
            face.mFaceCanvasView.postInvalidate();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public boolean isFinished() {
        return finished;
    }

    @Override
    protected void onPostExecute(Void result) {
        // Runs on the UI thread after analysis; finished is set last, so the next frame waits
        // until doAction has returned.
        face.elementDataManager.doAction();
        finished = true;
    }
}
