/*
 * Validates and saves one on/off time entry from the editor dialog. Confirm turns both picker
 * times into minutes since midnight and requires on to be earlier than off, then collects the
 * checked weekdays. It either appends a new DutyTime or replaces the edited one in the shared
 * list, then refreshes the adapter. A failed check shows a toast and keeps the dialog open;
 * success and cancel both close it.
 */
package com.obreria.player.activity.playermenu;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TimePicker;
import android.widget.Toast;

import com.obreria.models.dutytime.DutyTime;
import com.obreria.player.R;

import java.util.ArrayList;
import java.util.Collections;

final class PowerTimeConfirmListener implements View.OnClickListener {
	
	private TimePicker powerontimepicker;
	private TimePicker powerofftimePicker;
	private ArrayList<DutyTime> dutyTimes;
	/**
	 * Null when the dialog was opened to add an entry.
	 */
	private DutyTime dutyTime;
	private BaseAdapter adapter;
	private CheckBox[] dayBoxes;
	private Context context;
	private AlertDialog dialog;

	public PowerTimeConfirmListener(Context context,TimePicker powerontimepicker, TimePicker powerofftimePicker, CheckBox[] dayBoxes,
			DutyTime dutyTime,BaseAdapter adapter, ArrayList<DutyTime> dutyTimes,AlertDialog dialog) {
		super();
		this.powerontimepicker = powerontimepicker;
		this.adapter = adapter;
		this.dutyTime = dutyTime;
		this.context = context;
		this.powerofftimePicker = powerofftimePicker;
		this.dutyTimes = dutyTimes;
		this.dayBoxes = dayBoxes;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v) {
		switch (v.getId()) {
		case R.id.confirm:
			
			powerontimepicker.isFocused();
			powerontimepicker.clearFocus();		
			powerofftimePicker.isFocused();
			powerofftimePicker.clearFocus();
			// Minutes since midnight: 9:00 becomes 540 and 18:00 becomes 1080. Equal times are
			// rejected, as is an off time earlier than the on time, such as a span past midnight.
			int timeon = powerontimepicker.getCurrentHour()*60 + powerontimepicker.getCurrentMinute();
			int timeoff = powerofftimePicker.getCurrentHour()*60 + powerofftimePicker.getCurrentMinute();
			if(timeon >= timeoff)
			{
				Toast.makeText(context, "worng drationtime", Toast.LENGTH_LONG).show();
				return;
			}
			ArrayList<Integer> temp = new ArrayList<Integer>();
			for (int i = 0; i < dayBoxes.length; i++) {					
				if(dayBoxes[i].isChecked())
				{	
					// Sunday sits at index 0 but is stored as day 7
					temp.add(i == 0 ? 7 : i);								
				}
			}
			if(temp.size() == 0)
			{
				Toast.makeText(context, "no choosen", Toast.LENGTH_LONG).show();
				return;
			}
			// Days keep box order, so with Sunday and Monday checked the array is {7, 1}.
			int[] days = new int[temp.size()];
			for (int i = 0; i < temp.size(); i++) {
				days[i] = temp.get(i);
				
			}
			if(dutyTime == null)
			{
				dutyTime = new DutyTime(powerontimepicker.getCurrentHour(), powerontimepicker.getCurrentMinute(), 
						powerofftimePicker.getCurrentHour(), powerofftimePicker.getCurrentMinute(), 
						days, true);
				dutyTimes.add(dutyTime);
			}else{			
				DutyTime newDutyTime = new DutyTime(
						powerontimepicker.getCurrentHour(), powerontimepicker.getCurrentMinute(), 
						powerofftimePicker.getCurrentHour(), powerofftimePicker.getCurrentMinute(),
						days, true);
				// Swaps in a new object rather than changing the old one; replaceAll matches by
				// equals, which is identity unless DutyTime overrides it.
				Collections.replaceAll(dutyTimes, dutyTime, newDutyTime);				
			}
			// No break: after a successful save, control continues into cancel, which closes the
			// dialog.
			adapter.notifyDataSetChanged();
			
		case R.id.cancel:

			dialog.cancel();
			
			break;			

		default:
			break;
		}
		
	}

}
