/*
 * Shows each map of the shared TagList as a checkable row, using its "tag" text and "checked"
 * flag.
 */
package com.obreria.player.activity.logfragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.obreria.player.R;

import java.util.List;
import java.util.Map;

final class TagAdapter extends BaseAdapter {

	Context context;
	List<Map<String, Object>> items;
	final CommandFragment owner;

	public TagAdapter(CommandFragment owner, Context context,
			List<Map<String, Object>> items) {
		super();
		this.owner = owner;
		this.items = items;
		this.context = context;
	}

	@Override
	public final int getCount() {
		return items.size();
	}

	@Override
	public final Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		// Inflates a new CheckedTextView on every call, so each row mirrors its map after
		// notifyDataSetChanged.
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		CheckedTextView view = (CheckedTextView) inflater.inflate(
				R.layout.selecttag, null);
		view.setTextSize(10);
		view.setText((String) this.items.get(position).get("tag"));
		// Each map must hold a Boolean under "checked"; both the handler and onItemClick store
		// one.
		view.setChecked((Boolean) this.items.get(position).get("checked"));
		return view;
	}

}
