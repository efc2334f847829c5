/*
 * Holds the tag filter entries, each a map with "tag" and "checked". isTagChecked returns the flag
 * of the first entry whose tag matches, or false when none does.
 */
package com.obreria.player.activity.logfragment;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

class TagList extends ArrayList<Map<String, Object>> {
	private static final long serialVersionUID = 1L;
	final CommandFragment owner;

	public TagList(CommandFragment owner) {
		super();
		this.owner = owner;
	}

	public final boolean isTagChecked(String tagName) {
		boolean result = false;
		Map<String, Object> map;
		Iterator<Map<String, Object>> iterator = this.iterator();
		while (iterator.hasNext()) {
			map = iterator.next();
			if (map.get("tag").equals(tagName)) {
				result = (Boolean) map.get("checked");
				break;
			}
		}
		return result;
	}

}
