package com.obreria.models.programdata;

import java.util.Hashtable;

/**
 * 节目元素item对象
 * 
 */
public class ItemData {

	/**
	 * Attribute map for one item node; set with a null key or value throws NullPointerException.
	 */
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
		// Key order follows Hashtable iteration.
		StringBuffer buffer = new StringBuffer();
		buffer.append("{");
		for (String key : hash.keySet()) {
			buffer.append("\"" + key + "\":\"" + hash.get(key) + "\",\n");
		}
		return buffer.append("}").toString();
	}

}
