/*
 * Caches a download row's four views, so reused rows skip the findViewById lookups.
 */
package com.obreria.player.activity.logfragment;

import android.widget.ProgressBar;
import android.widget.TextView;

final class ViewHolder {
	TextView nameView;
	ProgressBar progressBar;
	TextView sizeView;
	TextView percentView;
	final DownloadAdapter owner;

	ViewHolder(DownloadAdapter owner) {
		super();
		this.owner = owner;
	}
}
