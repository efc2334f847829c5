/*
 * Holds one action: string attributes in a key/value table plus the elements it carries, and
 * serializes both into a JSON object string.
 */
package com.obreria.models.programdata;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * 动作对象
 * 
 */
public class ActionData {

	/**
	 * Hashtable rejects null keys and values, so set with a null key or value throws
	 * NullPointerException.
	 */
	Hashtable<String, String> hash = new Hashtable<String, String>();
	List<ElementData> elements = new ArrayList<ElementData>();

	/**
	 * 获取动作属性的值
	 * 
	 * @param key
	 *            属性标识
	 * @return 动作属性的值，如果不存在该属性，返回null
	 */
	public String get(String key) {
		if (hash.containsKey(key)) {
			String value = hash.get(key);
			if (value != null)
				return value;
			return null;
		}
		return null;
	}

	public List<ElementData> getElements() {
		return elements;
	}

	/**
	 * 设置动作属性的值
	 * 
	 * @param key
	 *            属性名
	 * @param value
	 *            值
	 */
	public void set(String key, String value) {
		hash.put(key, value);
	}

	/**
	 * 转换为json格式
	 * 
	 * @return json格式的动作描述文档
	 */
	String toJson() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("{");
		// Key order follows the Hashtable's iteration, not insertion order; every attribute line
		// ends with a comma because the elements array always follows, e.g. one attribute
		// type=play and no elements give {"type":"play", "elements":[ ] }.
		for (String key : hash.keySet()) {
			buffer.append("\"" + ItemData.escape(key) + "\":\"" + ItemData.escape(hash.get(key)) + "\",\n");
		}
		buffer.append("\"elements\":[\n");
		for (int i = 0; i < elements.size(); i++) {
			// A separator goes only before the second and later entries, so N elements yield N-1
			// commas.
			buffer.append((i > 0 ? ",\n" : "") + elements.get(i).toJson());
		}
		buffer.append("\n]\n");
		return buffer.append("}").toString();
	}

}
