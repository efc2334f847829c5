/*
 * Timer task that broadcasts the start action for a LangoInput, carrying the placeholder's window
 * position, the size captured at play and the input source. It reads and updates the owner's
 * state, times and timer fields from the timer thread, and because each run sleeps a second, runs
 * come at least a second apart.
 */
package com.obreria.playercomponents.components;

import android.content.Intent;
import android.util.Log;
import android.view.ViewGroup;

import com.obreria.playercomponents.core.ViewState;

import java.util.TimerTask;

class LangoInputStartTask extends TimerTask {

	final LangoInput owner;
	final ViewGroup.LayoutParams params;
	final String source;

	LangoInputStartTask(LangoInput owner, ViewGroup.LayoutParams params,
			String source) {
		this.owner = owner;
		this.params = params;
		this.source = source;
	}

	@Override
	public void run() {
		int[] pos = new int[2];
		// Position is read before the sleep, so a move during the sleep is not reflected in this
		// run.
		owner.view.getLocationInWindow(pos);
		Log.i("LangoInputLocation", "" + pos[0] + "/" + pos[1]);
		try {
			Thread.sleep(1000);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// A stop during the sleep suppresses the broadcast, and times is not advanced then.
		if (owner.state == ViewState.STOPPED || owner.state == ViewState.INITIAL) {
			return;
		}
		Intent intent = new Intent(
				"com.obreria.langoinput.start");
		intent.putExtra("x", pos[0]);
		intent.putExtra("y", pos[1]);
		intent.putExtra("width", params.width);
		intent.putExtra("height", params.height);
		intent.putExtra("source", source);
		owner.context.sendBroadcast(intent);

		// stop once the owner's RESENDTIMES resends have been sent
		if (owner.times >= 2) {
			owner.timer.cancel();
			owner.timer = null;
		}
		// Incremented after the check: runs see 0, 1 and 2, so three start broadcasts go out
		// before the timer is cancelled.
		owner.times++;
	}

}
