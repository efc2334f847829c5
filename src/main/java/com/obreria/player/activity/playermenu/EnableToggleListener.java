/*
 * Copies the toggle's checked state onto the DutyTime stored in the toggle's tag; nothing is saved
 * here, since the group dialog's confirm step stores the list.
 */
package com.obreria.player.activity.playermenu;

import android.widget.CompoundButton;

import com.obreria.models.dutytime.DutyTime;

final class EnableToggleListener implements CompoundButton.OnCheckedChangeListener {

	final DutyTimeAdapter adapter;
	
	EnableToggleListener(DutyTimeAdapter adapter){
		this.adapter = adapter;
	}

	@Override
	public final void onCheckedChanged(CompoundButton buttonView,
			boolean isChecked) {
		((DutyTime)buttonView.getTag()).isEnable = isChecked;		
		
	}

}
