/*
 * Binds each DutyTime in a list to a row showing its on/off time range and its weekdays, with an
 * enable toggle, an edit button and a delete button. Rows are recycled through a ViewHolder kept
 * in the view's tag. The static edit mode of PowerTimeGroupDialog decides which controls show. The
 * attached listeners change the same list this adapter reads.
 */
package com.obreria.player.activity.playermenu;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.obreria.models.dutytime.DutyTime;
import com.obreria.player.R;

import java.util.ArrayList;

public final class DutyTimeAdapter extends BaseAdapter {

	/**
	 * Working list shown and edited; the delete and edit listeners reach into it directly.
	 */
	ArrayList<DutyTime> dutyTimes;
	Context context;

	public DutyTimeAdapter(ArrayList<DutyTime> dutytimes,Context context) {
		this.dutyTimes = dutytimes;
		this.context = context;
	}

	@Override
	public final int getCount() {
		return dutyTimes.size();
	}

	@Override
	public final Object getItem(int position) {
		return dutyTimes.get(position);
	}

	@Override
	public final long getItemId(int position) {
		// The id is just the position, so ids shift when a row above is deleted.
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {

		DutyTime time = dutyTimes.get(position);
		ViewHolder holder;
		// A row is inflated only when there is no recycled view; otherwise the holder saved in its
		// tag is reused.
		if(convertView == null){
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);		
			convertView = inflater.inflate(R.layout.powertimeitemlayout, null);
			holder = new ViewHolder();
			holder.deleteButton =convertView.findViewById(R.id.deletebtn);
			holder.deleteButton =convertView.findViewById(R.id.deletebtn);
			holder.powerTimeText =convertView.findViewById(R.id.powertime);
			holder.editButton =convertView.findViewById(R.id.edit);
			holder.ruleText =convertView.findViewById(R.id.rule);
			holder.switchButton =convertView.findViewById(R.id.switchbtn);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		// Edit mode shows delete and edit and hides the toggle; normal mode shows only the toggle.
		if(PowerTimeGroupDialog.editMode)
		{
			holder.deleteButton.setVisibility(View.VISIBLE);
			holder.switchButton.setVisibility(View.GONE);
			holder.editButton.setVisibility(View.VISIBLE);
		}else{
			holder.deleteButton.setVisibility(View.GONE);
			holder.switchButton.setVisibility(View.VISIBLE);
			holder.editButton.setVisibility(View.GONE);
		}
		// The toggle's tag is set before setChecked below, so if a listener from the row's
		// previous binding fires, it writes into this row's DutyTime the value it already holds.
		holder.switchButton.setTag(time);
		holder.editButton.setTag(time);
		holder.deleteButton.setTag(position);

		holder.editButton.setOnClickListener(new EditClickListener(this));
		holder.deleteButton.setOnClickListener(new DeleteClickListener(this));
		
		holder.switchButton.setChecked(time.isEnable);
		
		holder.switchButton.setOnCheckedChangeListener(new EnableToggleListener(this));
		holder.powerTimeText.setText(time.getDarTime());
		
		// Day numbers 1 to 7 map to Monday through Sunday; any other number adds no text but still
		// gets a separator. For example {1, 3, 7} gives the Monday, Wednesday and Sunday strings
		// joined by commas.
		int[] rule = time.getRuleArray();
		StringBuilder sb = new StringBuilder();
		Resources resource = context.getResources();
		for(int i = 0 ; i < rule.length ; i++)
		{
			switch (rule[i]) {
			case 1:
				sb.append(resource.getString(R.string.monday));		
				break;
			case 2:
				sb.append(resource.getString(R.string.tuesday));		
				break;
			case 3:
				sb.append(resource.getString(R.string.wednesday));		
				break;
			case 4:
				sb.append(resource.getString(R.string.thursday));		
				break;
			case 5:
				sb.append(resource.getString(R.string.friday));		
				break;
			case 6:
				sb.append(resource.getString(R.string.saturday));		
				break;
			case 7:
				sb.append(resource.getString(R.string.sunday));		
				break;
			default:
				break;
			}
			// No comma after the last entry.
			if(i != rule.length -1)
			{
				sb.append(",");
			}
		}
		holder.ruleText.setText(sb.toString());
		
		return convertView;
	}

}
