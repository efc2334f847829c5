package com.obreria.player.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Observer;

/**
 * Copies a folder tree, reporting each file copied to an Observer.
 */
public class FileCopier {
	/**
	 * Copies the contents of srcDir into dstDir.
	 * 
	 * @param overwrite whether a file already in dstDir is replaced
	 * @param observer receives a line for each file (may be null)
	 * @return true when every file was copied
	 */
	public static boolean copyDirectory(String srcDir, String dstDir, boolean overwrite, Observer observer) {
		File src = new File(srcDir);
		File[] children = src.listFiles();
		if (children == null) {
			return false;
		}
		File dst = new File(dstDir);
		if (!dst.isDirectory() && !dst.mkdirs()) {
			return false;
		}
		boolean result = true;
		for (File child : children) {
			File target = new File(dst, child.getName());
			if (child.isDirectory()) {
				result &= copyDirectory(child.getPath(), target.getPath(), overwrite, observer);
			} else if (overwrite || !target.exists()) {
				boolean copied = copyFile(child, target);
				if (observer != null) {
					observer.update(null, (copied ? "" : "failed: ") + target.getPath());
				}
				result &= copied;
			}
		}
		return result;
	}

	private static boolean copyFile(File src, File dst) {
		try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
			byte[] buffer = new byte[64 * 1024];
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
