/*
 * Reads and writes string attributes in the private "attribute" SharedPreferences, reached through
 * the context held by the PlayerContext service at key 1. Names are lowercased on read and write,
 * so lookups ignore case. Every failure is swallowed: reads then give "" or false and writes are
 * skipped. The static removeStaleAttributes takes no lock, so it does not run in step with the
 * synchronized instance methods.
 */
package com.obreria.player.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.obreria.player.runtime.ServiceLocator;

import java.util.ArrayList;

/**
 * 属性存储。
 *
 */
public class AttributeStore {

	/**
	 * 删除陈旧的属性对象。
	 * @param attributeNames
	 */
	public static void removeStaleAttributes(ArrayList<String> attributeNames) {
		// A key is kept only if attributeNames contains it exactly, and setAttribute stores keys
		// lowercased, so mixed-case names here do not protect them. An exception stops the loop,
		// and removals already committed stay removed.
		try {
			SharedPreferences prefs = ((PlayerContext)ServiceLocator.getService(1)).getContext().getSharedPreferences("attribute", Context.MODE_PRIVATE);
			for (String key : prefs.getAll().keySet()) {
				if (attributeNames.contains(key)) {
					continue;
				}

				// 可以删除的属性
				prefs.edit().remove(key).commit();
			}
		} catch (Exception e) {	
		}	
	}

	/**
	 * 获取属性值。
	 * @param name 属性段
	 * @return
	 */
	public synchronized final String getAttribute(String name) {
		String value = "";
		try {
			String prop = name.toLowerCase();
			value = ((PlayerContext)ServiceLocator.getService(1)).getContext()
					.getSharedPreferences("attribute", Context.MODE_PRIVATE).getString(prop, "");
		} catch (Exception e) {
		}
		return value;
	}

	/**
	 * 保存属性值。
	 * @param name 名称
	 * @param value 内容
	 */
	public synchronized final void setAttribute(String name, String value) {
		try {
			String prop = name.toLowerCase();
			// Missing keys read as "", so setting "" on an absent name writes nothing.
			if(!value.equals(getAttribute(prop))) {
				((PlayerContext)ServiceLocator.getService(1)).getContext()
						.getSharedPreferences("attribute", Context.MODE_PRIVATE).edit().putString(prop, value).commit();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 是否为多屏幕。
	 * @param context
	 * @return
	 */
	public synchronized final boolean isMultiscreen(Context context) {
		boolean multiscreen = false;
		try {
			multiscreen = Boolean.parseBoolean(context.getSharedPreferences("attribute", Context.MODE_PRIVATE).getString("multiscreen", ""));
		} catch (Exception e) {			 
		}
		return multiscreen;
	}
}
