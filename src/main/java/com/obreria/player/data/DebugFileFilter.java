/*
 * Accepts file names that start with "debug-", then digits, then non-digits, ending in txt;
 * listDebugFiles applies it inside each key folder.
 */
package com.obreria.player.data;

import java.io.File;
import java.io.FilenameFilter;

final class DebugFileFilter implements FilenameFilter {
	final FileLogger logger;

	DebugFileFilter(FileLogger logger) {
		this.logger = logger;
	}

	@Override
	public final boolean accept(File dir, String name) {
		return name.matches("debug-[0-9]*[^0-9]*.txt");
	}
}
