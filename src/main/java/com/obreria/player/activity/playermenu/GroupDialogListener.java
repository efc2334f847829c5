/*
 * Handles the power-time group dialog's buttons: adding a new entry, toggling edit mode, saving
 * the working list, and closing.
 */
package com.obreria.player.activity.playermenu;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

import com.obreria.models.dutytime.DutyTimeGroup;
import com.obreria.player.R;
import com.obreria.player.data.DutyTimeStore;
import com.obreria.player.device.DeviceUtils;
import com.obreria.player.runtime.ServiceLocator;
import com.obreria.player.service.action.ActionManager;

final class GroupDialogListener implements View.OnClickListener {
	AlertDialog dialog;
	Context context;
	public GroupDialogListener(Context context,AlertDialog dialog) {
		this.context = context;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v) {
		switch (v.getId()) {
		case R.id.addbtn:
			// A null DutyTime makes the editor start a new entry with default times.
			PowerTimeDialog.show(null, context,PowerTimeGroupDialog.adapter,PowerTimeGroupDialog.dutyTimes);					
			break;
		case R.id.managebtn:
			// Flipping the flag alone changes nothing on screen; the refresh makes every row
			// rebind with the other set of controls.
			PowerTimeGroupDialog.editMode = ! PowerTimeGroupDialog.editMode;
			PowerTimeGroupDialog.adapter.notifyDataSetChanged();
			break;

		case R.id.confirm:		        			

			// Confirm writes the working list into the stored group, applies it as the power
			// schedule and reports success. It has no break, so it continues into cancel and
			// closes the dialog.
			DutyTimeStore timeStore =(DutyTimeStore) ServiceLocator.getService(6);	        			
			DutyTimeGroup group = timeStore.getGroup();        			
			group.setDutyTimeList(PowerTimeGroupDialog.dutyTimes);        			
			DeviceUtils.applyPowerSchedule(group);


			ActionManager.getInstance().getAction(8).onResult(true);

		// Cancel closes without writing, so additions and deletions in the working list are
		// dropped.
		case R.id.cancel:
			dialog.cancel();
			break;			
		default:
			break;
		}

	}

}
