/*
 * Applies appendLog messages to the fragment's views on the handler's thread. It keeps the log
 * text bounded and the tag list in step with the tags seen so far.
 */
package com.obreria.player.activity.logfragment;

import android.os.Handler;
import android.os.Message;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

final class CommandHandler extends Handler {
	final CommandFragment owner;

	CommandHandler(CommandFragment owner) {
		super();
		this.owner = owner;
	}

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			// Past 5000 characters the oldest 2000 are dropped, so 5001 characters leave 3001. This
			// runs before the new data is appended, so the new line is never cut.
			if (this.owner.commandText.getText().length() > 5000) {
				this.owner.commandText.setText(this.owner.commandText.getText().toString().substring(2000));
			}
			String data = msg.getData().getString("data");
			String tag = msg.getData().getString("tag");
			boolean valid = false;
			Map<String, Object> map;
			Iterator<Map<String, Object>> iterator = this.owner.tags
					.iterator();
			while (iterator.hasNext()) {
				map = iterator.next();
				// A match means the tag is already listed, and it keeps its current checked state.
				if (map.get("tag").equals(tag)) {
					valid = true;
					break;
				}
			}

			// A tag seen for the first time is listed as checked, so its text shows until the user
			// unchecks it.
			if (!valid) {
				map = new HashMap<String, Object>();
				map.put("tag", tag);
				map.put("checked", true);
				this.owner.tags.add(map);
				this.owner.tagAdapter.notifyDataSetChanged();
			}

			// Unchecking a tag only stops later chunks; text already shown stays.
			if (this.owner.tags.isTagChecked(tag)) {
				this.owner.commandText.append(data);
				if (this.owner.autoScroll) {
					// Posted rather than run now, so the scroll happens after the append has been
					// processed.
					this.owner.commandText.post(new ScrollToBottom(this));
				}
			}
			break;
		default:
			break;
		}
	}

}
