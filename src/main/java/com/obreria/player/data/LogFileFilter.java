package com.obreria.player.data;

import java.io.File;
import java.io.FilenameFilter;

final class LogFileFilter implements FilenameFilter {
	final FileLogger logger;

	LogFileFilter(FileLogger logger) {
		this.logger = logger;
	}

	@Override
	public final boolean accept(File dir, String name) {
		// Accepts names that start with "log-" followed by digits, the form flushLog writes.
		return name.matches("log-[0-9]*.txt");
	}
}
