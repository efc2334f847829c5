/*
 * Switches the shared tabcontent container between the command fragment and the download fragment
 * each time the radio selection changes. The download fragment is made on first use and then
 * reused, while the command fragment must already exist on the activity.
 */
package com.obreria.player.activity;

import android.app.FragmentTransaction;
import android.widget.RadioGroup;

import com.obreria.player.R;
import com.obreria.player.activity.logfragment.DownloadFragment;

/**
 * Switches the tab content between the command log and the download list.
 */
final class LogTabListener implements RadioGroup.OnCheckedChangeListener {
	final LogActivity activity;

	LogTabListener(LogActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		FragmentTransaction transaction = activity.getFragmentManager().beginTransaction();
		if (checkedId == R.id.tabdownload) {
			// Made on first use and kept on the activity, so later switches show the same instance
			// and keep its state.
			if (activity.downloadFragment == null) {
				activity.downloadFragment = new DownloadFragment();
			}
			transaction.replace(R.id.tabcontent, activity.downloadFragment);
		} else {
			transaction.replace(R.id.tabcontent, activity.commandFragment);
		}
		transaction.commit();
	}
}
