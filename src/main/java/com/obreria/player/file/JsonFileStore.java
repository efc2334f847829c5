/*
 * Reads and writes one object as UTF-8 JSON in a file, with GSONHelper doing the conversion.
 * Failures are printed and then become a null result on read or are silently dropped on write.
 */
package com.obreria.player.file;

import com.obreria.serialization.GSONHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * JSON files of the caches.
 */
public class JsonFileStore {
	/**
	 * @return the object, or null for a missing or bad file
	 */
	public static <T> T readJson(String path, Class<T> clazz) {
		File file = new File(path);
		if (!file.isFile()) {
			return null;
		}
		try (InputStream in = new FileInputStream(file)) {
			// The buffer is sized from the file's length before reading.
			byte[] data = new byte[(int) file.length()];
			int n = 0;
			while (n < data.length) {
				int r = in.read(data, n, data.length - n);
				// End of stream stops the loop early, and only the n bytes actually read are
				// decoded.
				if (r < 0) {
					break;
				}
				n += r;
			}
			return GSONHelper.getInstance().fromJson(new String(data, 0, n, StandardCharsets.UTF_8), clazz);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Writes the object, creating the parent folders.
	 */
	public static void writeJson(String path, Object obj) {
		File file = new File(path);
		File parent = file.getParentFile();
		if (parent != null) {
			// The result is not checked, so a folder that cannot be made shows up as an exception
			// when the file is opened.
			parent.mkdirs();
		}
		// Opening the file truncates any existing content before the object is converted and
		// written.
		try (OutputStream out = new FileOutputStream(file)) {
			out.write(GSONHelper.getInstance().toJson(obj).getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
