/*
 * Opens the time editor for the DutyTime tagged on the row's edit button, passing the shared
 * adapter and list so a confirmed edit replaces that entry in place.
 */
package com.obreria.player.activity.playermenu;

import android.view.View;

import com.obreria.models.dutytime.DutyTime;

final class EditClickListener implements View.OnClickListener {

	final DutyTimeAdapter adapter;
	
	EditClickListener(DutyTimeAdapter adapter){
		this.adapter = adapter;
	}

	@Override
	public final void onClick(View v) {
		PowerTimeDialog.show((DutyTime)v.getTag(),
				adapter.context, PowerTimeGroupDialog.adapter, adapter.dutyTimes)
		;		
	}

}
