/*
 * Tree node for a program element: string attributes, child items, nested elements and actions,
 * plus a tag and a content string. toJson serializes the attributes and the three lists
 * recursively, and getId derives a lazily cached id from that JSON text.
 */
package com.obreria.models.programdata;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * 节目元素对象
 *
 */
public class ElementData {

	Hashtable<String, String> hash = new Hashtable<String, String>();
	List<ItemData> items = new ArrayList<ItemData>();
	List<ElementData> elements = new ArrayList<ElementData>();
	List<ActionData> actions = new ArrayList<ActionData>();
	/**
	 * Not written by toJson, so tag and content take no part in getId.
	 */
	private String tag;
	/**
	 * Zero means the id is not yet computed; getId fills it on its first call.
	 */
	private int id = 0;
	private String content;

	public String get(String key) {
		if (hash.containsKey(key)) {
			String value = hash.get(key);
			if (value != null)
				return value;
			return null;
		}
		return null;
	}

	public List<ActionData> getActions() {
		return actions;
	}

	public String getContent() {
		return content;
	}

	public List<ElementData> getElements() {
		return elements;
	}

	public int getId() {
		// The id is the hash of the JSON at the first call and is then cached, so later changes to
		// attributes or children leave it unchanged; if that hash itself is 0, it is recomputed on
		// each call.
		if (id == 0){
			id = toJson().hashCode();
		}
		return id;
	}

	public List<ItemData> getItems() {
		return items;
	}

	public String getTag() {
		return tag;
	}

	public void set(String key, String value) {
		hash.put(key, value);
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	/**
	 * 转换为json格式
	 *
	 * @return json格式的元素描述文档
	 */
	String toJson() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("{");
		for (String key : hash.keySet()) {
			buffer.append("\"" + ItemData.escape(key) + "\":\"" + ItemData.escape(hash.get(key)) + "\",\n");
		}
		buffer.append("\"elements\":[\n");
		for (int i = 0; i < elements.size(); i++) {
			buffer.append((i > 0 ? ",\n" : "") + elements.get(i).toJson());
		}
		// The elements and items arrays end with a comma because another array follows; only the
		// final actions array closes without one.
		buffer.append("\n],\n");
		buffer.append("\"items\":[\n");
		for (int i = 0; i < items.size(); i++) {
			buffer.append((i > 0 ? ",\n" : "") + items.get(i).toJson());
		}
		buffer.append("\n],\n");
		buffer.append("\"actions\":[\n");
		for (int i = 0; i < actions.size(); i++) {
			buffer.append((i > 0 ? ",\n" : "") + actions.get(i).toJson());
		}
		buffer.append("\n]\n");
		return buffer.append("}").toString();
	}

}
