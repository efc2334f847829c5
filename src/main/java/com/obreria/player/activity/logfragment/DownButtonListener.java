/*
 * Toggles auto-scroll on each click. The drawable is chosen from the state before the flip:
 * turning it off shows undownbtn, and turning it on shows downbtn.
 */
package com.obreria.player.activity.logfragment;

import android.view.View;
import android.view.View.OnClickListener;

import com.obreria.player.R;

final class DownButtonListener implements OnClickListener {
	final CommandFragment owner;

	DownButtonListener(CommandFragment owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(View v) {
		if (this.owner.autoScroll) {
			v.setBackgroundResource(R.drawable.undownbtn);
		} else {
			v.setBackgroundResource(R.drawable.downbtn);
		}
		this.owner.autoScroll = !this.owner.autoScroll;
	}
}
