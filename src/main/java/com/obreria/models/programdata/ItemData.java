/*
 * Flat key/value attribute holder for one element item, serialized into a JSON object by toJson;
 * its escape helper is also used by the action and element classes.
 */
package com.obreria.models.programdata;

import java.util.Hashtable;

/**
 * 节目元素item对象
 * 
 */
public class ItemData {

	Hashtable<String, String> hash = new Hashtable<String, String>();

	public String get(String key) {
		if (hash.containsKey(key)) {
			String value = hash.get(key);
			if (value != null)
				return value;
			return null;
		}
		return null;
	}

	public void set(String key, String value) {
		hash.put(key, value);
	}

	/**
	 * 转换为json格式
	 * 
	 * @return json格式的元素item描述文档
	 */
	String toJson() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("{");
		for (String key : hash.keySet()) {
			// A separator is added only once something follows the opening brace, so there is no
			// trailing comma; e.g. one key gives {"src":"a.png"}.
			if (buffer.length() > 1)
				buffer.append(",\n");
			buffer.append("\"" + escape(key) + "\":\"" + escape(hash.get(key)) + "\"");
		}
		return buffer.append("}").toString();
	}

	static String escape(String s) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '"' || c == '\\')
				sb.append('\\').append(c);
			else if (c < 0x20)
				sb.append(String.format("\\u%04x", (int) c));
			else
				sb.append(c);
		}
		return sb.toString();
	}

}
