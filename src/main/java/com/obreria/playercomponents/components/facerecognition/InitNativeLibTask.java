/*
 * Prepares face recognition off the UI thread after Face.play. It parses the element settings,
 * copies the license assets into app storage, resolves the server address and port, then links and
 * initialises the shared Processor. The result code 0, -1 or -2 reaches onPostExecute, which
 * builds Face's UI on success or shows an error text. mState lets Face decide whether to cancel.
 */
package com.obreria.playercomponents.components.facerecognition;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.obreria.playercomponents.components.facerecognition.utils.AssetsHelper;
import com.weltarix.processor.Processor;

class InitNativeLibTask extends AsyncTask<Object, Object, Integer> {

    /**
     * Moves from NOT_START to RUNNING in doInBackground, then to DONE in onPostExecute or to
     * CANCEL in onCancelled.
     */
    public int mState = STATE_NOT_START;

    public final static int STATE_NOT_START = 0;

    public final static int STATE_RUNNING = 1;

    public final static int STATE_DONE = 2;

    public final static int STATE_CANCEL = 3;

    final Face face;

    InitNativeLibTask(Face co) {
        face = co;
    }

    @Override
    protected Integer doInBackground(Object... params) {
        mState = STATE_RUNNING;
        int ServerPort = 0;
        face.elementDataManager.parse(face.element);
        Context ctx = face.getContext();
        final String LICENSE_PATH = ctx.getFilesDir().getAbsolutePath() + "/face_recognition";
        final String WORKPATH = LICENSE_PATH + "/assets";

        // 初始化LICENSE文件到应用目录下
        AssetsHelper.copy(ctx, "face_recognition", WORKPATH);

        //读取设备所使用的IP
        Object mServerIP = face.element.getDataProvider().getData("cofig_server_ip");
        if (!(mServerIP instanceof String) || mServerIP == null || mServerIP.equals("")) {
            mServerIP = "192.168.1.52";
        }

        // faceip overrides the server IP setting; an empty or missing value falls back to it.
        Object faceip = face.element.getDataProvider().getData("player_attribute", "faceip");
        if (!(faceip instanceof String) || faceip == null || faceip.equals("")) {
            faceip = mServerIP;
        }

        Object faceport = face.element.getDataProvider().getData("player_attribute", "faceport");
        if (!(faceport instanceof String) || faceport == null || faceport.equals("")) {
            faceport = "30052";
        }
        // A non-numeric port such as "abc" is caught and leaves the port at 0.
        try {
            ServerPort = Integer.parseInt((String) faceport);
        } catch (Exception e) {
            e.printStackTrace();
        }


        // 初始化网络
        if (!Processor.getInstance().satisfyLink((String) faceip, ServerPort)) {
            Log.e(Face.TAG, "serverConfig failed.");
            return -1;
        }

        // 初始化人脸识别模块
        boolean success = Processor.getInstance().initialize(ctx,
                LICENSE_PATH);
        // On failure the copied license in the work path is deleted and initialisation is retried
        // once.
        if (!success) {
            AssetsHelper.deleteLicense(WORKPATH);
            success = Processor.getInstance().initialize(ctx, LICENSE_PATH);
        }
        if (!success) {
            Log.e(Face.TAG, "faceInit failed.");
            return -2;
        }
        return 0;
    }

    @Override
    protected void onCancelled() {
        mState = STATE_CANCEL;
    }

    @Override
    protected void onPostExecute(Integer result) {
        mState = STATE_DONE;
        // Runs on the UI thread, which prepareUi needs for adding views; after cancel(true) this
        // is skipped in favour of onCancelled.
        if (result == 0) {
            Processor.getInstance().configureFaceSize();
            face.prepareUi();
        } else if (result == -1) {
            face.showText("serverConfig failed.");
        } else if (result == -2) {
            face.showText("faceInit failed.");
        }
    }
}
