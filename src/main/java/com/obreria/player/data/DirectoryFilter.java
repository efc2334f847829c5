/*
 * Accepts only directories; listDebugFiles uses it to pick the per-key folders under the debug
 * directory.
 */
package com.obreria.player.data;

import java.io.File;
import java.io.FileFilter;

final class DirectoryFilter implements FileFilter {
	final FileLogger logger;

	DirectoryFilter(FileLogger logger) {
		this.logger = logger;
	}

	@Override
	public final boolean accept(File file) {
		return file.isDirectory();
	}
}
