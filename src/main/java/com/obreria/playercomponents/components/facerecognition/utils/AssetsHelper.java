/*
 * Copies a tree of bundled app assets into a filesystem directory and deletes a fixed set of files
 * from a directory. copy walks an asset listing and recurses into subfolders. It treats any entry
 * whose own listing is empty as a file and hands it to copyOne. copyOne leaves an existing target
 * alone; otherwise it writes a ".tmp" sibling and renames it onto the final name. IOExceptions are
 * caught and printed or logged, so callers never get a failure signal.
 */
package com.obreria.playercomponents.components.facerecognition.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class AssetsHelper {
    private static String TAG = AssetsHelper.class.getSimpleName();

    public static void copy(Context context, String fromAssetPath, String toPath) {
        try {
            File localFileDir = new File(toPath);
            // Creates the whole target path, parents included, so each level of recursion can
            // write into it.
            if (!localFileDir.isDirectory()) {
                localFileDir.mkdirs();
            }
            String[] files = context.getAssets().list(fromAssetPath);
            for (String file : files) {
                String subFromAssetPath = fromAssetPath + "/" + file;
                String subToPath = toPath + "/" + file;
                // An asset that is a plain file lists no children, which is how the next line
                // tells files from folders; an empty asset folder also lists nothing and goes down
                // the file branch.
                String[] assetFiles = context.getAssets().list(subFromAssetPath);// 判断是文件还是文件夹
                if (assetFiles.length == 0) {// 文件
                    copyOne(context.getAssets(), subFromAssetPath, subToPath);
                } else {// 文件夹
                    copy(context, subFromAssetPath, subToPath);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    private static void copyOne(AssetManager am, String from, String to) {
        File targetFile = new File(to);
        String targetPath = to;
        // A file already at the target is never overwritten, so repeated calls only fill in what
        // is missing.
        if (targetFile.exists()) {
            return;
        }
        // The copy goes to "<to>.tmp" first, so the final name only appears after a full write; a
        // leftover temp file from an earlier run is removed first.
        targetFile = new File(targetPath + ".tmp");
        if (targetFile.exists()) {
            targetFile.delete();
        }
        try {
            int bytesWrite = 0;
            try (InputStream isFrom = am.open(from);
                 FileOutputStream fosTo = new FileOutputStream(targetPath + ".tmp")) {
                byte[] buffer = new byte[16 * 1024];
                int bytesRead = -1;
                while (true) {
                    bytesRead = isFrom.read(buffer);
                    if (bytesRead == -1) {
                        break;
                    }
                    fosTo.write(buffer, 0, bytesRead);
                    // Running total of bytes copied, used only in the log line below.
                    bytesWrite += bytesRead;
                }
            }
            targetFile.renameTo(new File(targetPath));
            Log.d(TAG, "Copy " + from + " to " + targetPath + " " + Integer.toString(bytesWrite));
        } catch (IOException e) {
            Log.e(TAG, from + ":" + e.toString());
        }
    }

    public static void deleteLicense(String PATH) {
        // Each listed file is deleted only if present under PATH; absent ones are skipped.
        String[] licenseList = {"face.db", "fmelib.log", "net.lic"};
        for (String filename : licenseList) {
            File f = new File(PATH + "/" + filename);
            if (f.exists()) {
                f.delete();
            }
        }
    }
}
