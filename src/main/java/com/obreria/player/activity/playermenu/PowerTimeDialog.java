/*
 * Builds and shows the editor for one on/off time entry: two time pickers, seven weekday boxes and
 * an all button. A null entry starts at 9:00 to 18:00 with no days checked. An existing entry
 * presets the pickers and boxes from its fields. Confirm and cancel go to a
 * PowerTimeConfirmListener, which writes into the given list and refreshes the given adapter.
 */
package com.obreria.player.activity.playermenu;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ScrollView;
import android.widget.TimePicker;

import com.obreria.models.dutytime.DutyTime;
import com.obreria.player.R;

import java.util.ArrayList;

public final class PowerTimeDialog {

	public static void show(DutyTime dutyTime,Context context,DutyTimeAdapter adapter,ArrayList<DutyTime> dutyTimes)
	{
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);		
		ScrollView layout = (ScrollView)inflater.inflate(R.layout.setpowertimelayout, null);	
		
		TimePicker powerontimepicker =layout.findViewById(R.id.powerontimepicker);
		TimePicker powerofftimePicker =layout.findViewById(R.id.powerofftimePicker);	
		
		// Index 0 is Sunday and 1 to 6 are Monday to Saturday; the confirm listener relies on this
		// order when turning boxes back into day numbers.
		CheckBox[] dayBoxes = new CheckBox[7];

		dayBoxes[0] = layout.findViewById(R.id.sunday);
		dayBoxes[1] = layout.findViewById(R.id.monday);
		dayBoxes[2] = layout.findViewById(R.id.tuesday);
		dayBoxes[3] = layout.findViewById(R.id.wednesday);
		dayBoxes[4] = layout.findViewById(R.id.thursday);
		dayBoxes[5] = layout.findViewById(R.id.friday);
		dayBoxes[6] = layout.findViewById(R.id.saturday);

		Button all =layout.findViewById(R.id.all);
		all.setOnClickListener(new CheckAllListener(dayBoxes));
		
		if(dutyTime != null)
		{
			powerontimepicker.setCurrentHour(dutyTime.timeonHour);
			powerontimepicker.setCurrentMinute(dutyTime.timeonMin);
			powerofftimePicker.setCurrentHour(dutyTime.timeoffHour);
			powerofftimePicker.setCurrentMinute(dutyTime.timeoffMin);		
			int[] days = dutyTime.timeGroupNum;			 
			for (int i = 0; i < days.length; i++) {
				int s = days[i];
				// Stored day 7 is Sunday, which sits at box 0; any stored value outside 1 to 7
				// would index outside the array.
				if(s == 7) s = 0;
				dayBoxes[s].setChecked(true);				 			
			}			
		}else{
			powerontimepicker.setCurrentHour(9);
			powerontimepicker.setCurrentMinute(0);
			powerofftimePicker.setCurrentHour(18);
			powerofftimePicker.setCurrentMinute(0);			
		}		
		
		// Shown before the listener is built so the listener gets the dialog to close.
		AlertDialog dialog = new AlertDialog
				.Builder(context)
				.setView(layout)
				.show();

		PowerTimeConfirmListener lisener = new PowerTimeConfirmListener
				(context,powerontimepicker,powerofftimePicker,dayBoxes
				,dutyTime,adapter,dutyTimes,dialog);
		
		layout.findViewById(R.id.confirm).setOnClickListener(lisener);
		layout.findViewById(R.id.cancel).setOnClickListener(lisener);

	}
}
