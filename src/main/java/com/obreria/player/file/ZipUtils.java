package com.obreria.player.file;

import java.io.File;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Zip helpers of the resource packages.
 */
public class ZipUtils {
	/**
	 * Whether the zip is a resource package: it holds the "list" folder.
	 */
	public static boolean containsListEntry(File zip) {
		try (ZipFile file = new ZipFile(zip)) {
			Enumeration<? extends ZipEntry> entries = file.entries();
			while (entries.hasMoreElements()) {
				String name = entries.nextElement().getName();
				if (name.equals("list") || name.startsWith("list/")) {
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
}
