/*
 * Removes the row whose position the delete button carries as its tag, then refreshes the group
 * dialog's list.
 */
package com.obreria.player.activity.playermenu;

import android.view.View;

final class DeleteClickListener implements View.OnClickListener {
	
	final DutyTimeAdapter adapter;
	
	DeleteClickListener(DutyTimeAdapter adapter){
		this.adapter = adapter;
	}

	@Override
	public final void onClick(View v) {
		// intValue() selects the remove-by-index overload; passing the Integer itself would call
		// remove(Object) and match no DutyTime.
		adapter.dutyTimes.remove(((Integer)v.getTag()).intValue());
		PowerTimeGroupDialog.adapter.notifyDataSetChanged();
		
	}

}
