/*
 * Feeds DownloadFragment's visibleItems to a list, one row per map holding a name, a progress
 * fraction and a byte size. Row views are reused through a ViewHolder stored in each view's tag.
 */
package com.obreria.player.activity.logfragment;

import android.content.Context;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.obreria.player.R;

import java.util.ArrayList;
import java.util.Map;

final class DownloadAdapter extends BaseAdapter {
	ViewHolder holder;
	private Context context;
	final DownloadFragment owner;

	public DownloadAdapter(DownloadFragment owner, Context context) {
		super();
		this.owner = owner;
		this.context = context;
		// Starts with an empty list, so getCount is zero until RefreshTask publishes rows.
		this.owner.visibleItems = new ArrayList<Map<String, Object>>();
	}

	@Override
	public final int getCount() {
		return this.owner.visibleItems.size();
	}

	@Override
	public final Object getItem(int position) {
		return position;
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater li = (LayoutInflater) this.context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = li.inflate(R.layout.downloadlistitem, null);
			holder = new ViewHolder(this);
			holder.nameView = convertView.findViewById(R.id.filename);
			holder.nameView.setTextSize(30);
			holder.progressBar = convertView
					.findViewById(R.id.progress);
			holder.sizeView = convertView.findViewById(R.id.size);
			holder.sizeView.setTextSize(30);
			holder.percentView = convertView
					.findViewById(R.id.percentage);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Locks the list object that is current at this call; RefreshTask later swaps in a newly
		// built list instead of changing this one.
		synchronized (this.owner.visibleItems) {
			holder.nameView.setText((String) this.owner.visibleItems
					.get(position).get("filepath"));
			// progress is a Float fraction from 0 to 1. For example, 0.4567 gives 45 on the bar,
			// cut toward zero, and "45.67%" as text.
			int percent = (int) ((float) this.owner.visibleItems
					.get(position).get("progress") * 100);
			holder.progressBar.setProgress(percent);
			// %.2f follows the default locale, so the decimal mark may be a comma.
			String percentageText = String.format("%.2f",
					(float) this.owner.visibleItems.get(position)
							.get("progress") * 100)
					+ "%";
			holder.percentView.setText(percentageText);
			Long fileSize = (Long) this.owner.visibleItems.get(position).get(
					"size");
			String fileSizeText;
			// A negative size shows "error"; zero and above are byte counts formatted for display.
			if (fileSize >= 0) {
				fileSizeText = Formatter.formatFileSize(this.context, fileSize);
			} else {
				fileSizeText = "error";
			}
			holder.sizeView.setText(fileSizeText);
		}
		return convertView;
	}
}
