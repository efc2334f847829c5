/*
 * Opens the dialog that lists the stored power-on schedule. Its static fields are the state shared
 * by the adapter and the click listeners in this package. Each call to show replaces them, so only
 * the latest dialog's list and adapter are reached. The list is a fresh copy of the stored group's
 * entries and goes back to the store only through the confirm button.
 */
package com.obreria.player.activity.playermenu;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.obreria.models.dutytime.DutyTime;
import com.obreria.models.dutytime.DutyTimeGroup;
import com.obreria.player.R;
import com.obreria.player.data.DutyTimeStore;
import com.obreria.player.runtime.ServiceLocator;

import java.util.ArrayList;

public final class PowerTimeGroupDialog {


	/**
	 * When true, rows show edit and delete instead of the enable toggle; reset to false on each
	 * show.
	 */
	static boolean editMode = false;
	static DutyTimeAdapter adapter;
    static ArrayList<DutyTime> dutyTimes;

	public static void show(final Context context)
	{
		editMode = false;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);		
		LinearLayout layout = (LinearLayout)inflater.inflate(R.layout.setpowertimegrouplayout, null);	
		
		ListView list = layout.findViewById(R.id.dutytimelist);		
		DutyTimeStore timeStore =(DutyTimeStore) ServiceLocator.getService(6);			
		
		DutyTimeGroup group  = timeStore.getGroup();
		// A new list, so adding or removing entries leaves the group's own list alone until
		// confirm.
		dutyTimes = new ArrayList<DutyTime>();
		dutyTimes.addAll(group.getDutyTimeList());

		adapter = new DutyTimeAdapter(dutyTimes,context);
		
		list.setAdapter(adapter);

		AlertDialog dialog = new AlertDialog
				.Builder(context)
				.setView(layout)
				.show();
		GroupDialogListener listener = new GroupDialogListener(context,dialog);

		layout.findViewById(R.id.addbtn).setOnClickListener(listener);
		layout.findViewById(R.id.managebtn).setOnClickListener(listener);
		layout.findViewById(R.id.confirm).setOnClickListener(listener);
		layout.findViewById(R.id.cancel).setOnClickListener(listener);
	}	
}
