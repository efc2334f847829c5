/*
 * Builds ElementData trees from XML and walks them to collect referenced resources. parse reads a
 * string into a DOM, then parseElement recurses: attributes become key/value pairs, and child
 * nodes named item, element or action become ItemData, nested ElementData or ActionData, with
 * actions able to hold elements of their own. collectAdvertiseId and collectFiles walk the
 * resulting tree depth first, and collectFiles also descends into the elements held by actions.
 */
package com.obreria.models.programdata;

import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * ElementData辅助类
 *
 */
public final class ElementDataHelper {

	/**
	 * 收集element中会用到的所有广告
	 *
	 * @param element
	 * @return
	 */
	public static ArrayList<String> collectAdvertiseId(ElementData element) {
		// Recurses only into child elements, not into elements held by actions, so ad list ids
		// inside actions are not collected; duplicates are kept, e.g. two adarea children sharing
		// one adListId give a two-entry list.
		ArrayList<String> ids = new ArrayList<String>();
		// The type is compared case-insensitively; an absent type yields null from get, and
		// equalsIgnoreCase(null) is false.
		if ("adarea".equalsIgnoreCase(element.get("type"))) {
			String adListId = element.get("adListId");
			if (adListId != null && !TextUtils.isEmpty(adListId)) {
				ids.add(adListId);
			}
		}
		for (ElementData childElement : element.getElements()) {
			ids.addAll(collectAdvertiseId(childElement));
		}
		return ids;
	}

	/**
	 * 找出元素中的所有文件
	 * 
	 * @param fileSet
	 *            结果集
	 * @param element
	 */
	public static void collectFiles(Set<String> fileSet,
			Set<String> memoryFileSet, ElementData element) {
		// The element's type picks which set each item src goes into: document items, localweb
		// items and hybrid items of type localweb go to memoryFileSet, and all others go to
		// fileSet. Both sets are filled in place and must be non-null.
		String type = element.get("type");
		if ("document".equalsIgnoreCase(type)) {
			List<ItemData> items = element.getItems();
			for (ItemData item : items) {
				String src = item.get("src");
				if (src != null && !src.equals("")) {
					// Document items record their src with a .convert suffix, e.g. a/b.pdf becomes
					// a/b.pdf.convert.
					memoryFileSet.add(src + ".convert");
				}
			}
		} else if ("localweb".equalsIgnoreCase(type)) {
			List<ItemData> items = element.getItems();
			for (ItemData item : items) {
				String src = item.get("src");
				if (src != null && !src.equals("")) {
					// A localweb item records its parent directory, e.g. web/site/index.html gives
					// web/site; a src with no directory part makes getParent return null, which is
					// then passed to add.
					memoryFileSet.add(new File(src).getParent());
				}
			}
		} else if ("hybrid".equalsIgnoreCase(type)) {
			List<ItemData> items = element.getItems();
			for (ItemData item : items) {
				// Inside a hybrid element each item's own type decides: localweb items give their
				// directory, and any other item gives its plain src.
				if ("localweb".equalsIgnoreCase(item.get("type"))) {
					String src = item.get("src");
					if (src != null && !src.equals("")) {
						memoryFileSet.add(new File(src).getParent());
					}
				} else {
					String src = item.get("src");
					if (src != null && !src.equals("")) {
						fileSet.add(item.get("src"));
					}
				}
			}
		} else {
			List<ItemData> items = element.getItems();
			for (ItemData item : items) {
				String src = item.get("src");
				if (src != null && !src.equals("")) {
					fileSet.add(item.get("src"));
				}
			}
		}

		// Runs after the type branch, so a container's items go through the default branch and its
		// background is added as well.
		if ("container".equalsIgnoreCase(type)) {
			String background = element.get("background");
			if (background != null && !TextUtils.isEmpty(background)) {
				fileSet.add(background);
			}
		}

		// Recurses into nested elements and then into every element of every action, so resources
		// reachable through actions are included.
		for (ElementData childElement : element.getElements()) {
			collectFiles(fileSet, memoryFileSet, childElement);
		}

		List<ActionData> actions = element.getActions();
		for (ActionData action : actions) {
			List<ElementData> elementDatas = action.getElements();
			for (ElementData elementData : elementDatas) {
				collectFiles(fileSet, memoryFileSet, elementData);
			}
		}
	}

	/**
	 * 根据xml文档解析元素
	 * 
	 * @param xml
	 * @return
	 */
	public static ElementData parse(String xml) {
		// Stays null if any step throws, so callers get null rather than an exception.
		ElementData result = null;
		try {
			// getBytes with a charset name can throw UnsupportedEncodingException, which the outer
			// catch handles like any parse error.
			ByteArrayInputStream bis = new ByteArrayInputStream(
					xml.getBytes("UTF-8"));
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			try {
				// Turns off external general and parameter entities so the document cannot pull in
				// outside content; if the parser rejects these feature names, parsing goes on
				// without them.
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (ParserConfigurationException e) {
				// parser does not support these features
			}
			DocumentBuilder db = factory.newDocumentBuilder();
			Document document = db.parse(bis);
			Element elem = document.getDocumentElement();
			// Only the root is parsed, and its tag name is not checked, so any root tag is treated
			// as an element.
			result = parseElement(elem);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 根据动作节点解析动作
	 * 
	 * @param node
	 * @return
	 */
	private static ActionData parseAction(Node node) {
		ActionData actionData = new ActionData();
		// Every attribute becomes an action property; child nodes other than element, including
		// text and whitespace, are skipped.
		NamedNodeMap map = node.getAttributes();
		int length = map.getLength();
		for (int i = 0; i < length; i++) {
			Node item = map.item(i);
			actionData.set(item.getNodeName(), item.getNodeValue());
		}
		NodeList childNodes = node.getChildNodes();
		int childLength = childNodes.getLength();
		for (int i = 0; i < childLength; i++) {
			Node item = childNodes.item(i);
			if ("element".equalsIgnoreCase(item.getNodeName())) {
				ElementData elementData = parseElement(item);
				if (elementData != null) {
					actionData.getElements().add(elementData);
				}
			}
		}
		return actionData;
	}

	/**
	 * 根据节点创建元素
	 * 
	 * @param node
	 * @return
	 */
	private static ElementData parseElement(Node node) {
		ElementData elementData = new ElementData();
		NamedNodeMap map = node.getAttributes();
		int length = map.getLength();
		for (int i = 0; i < length; i++) {
			Node item = map.item(i);
			elementData.set(item.getNodeName(), item.getNodeValue());
		}

		NodeList childNodes = node.getChildNodes();
		int childLength = childNodes.getLength();
		for (int i = 0; i < childLength; i++) {
			Node childNode = childNodes.item(i);
			// Node names are matched case-insensitively, so <Item> and <ITEM> count too; other
			// nodes, including text between tags, are ignored, and each list keeps document order.
			if ("item".equalsIgnoreCase(childNode.getNodeName())) {
				ItemData itemData = parseItem(childNode);
				if (itemData != null) {
					elementData.getItems().add(itemData);
				}
			} else if ("element".equalsIgnoreCase(childNode.getNodeName())) {
				ElementData childElement = parseElement(childNode);
				if (childElement != null) {
					elementData.getElements().add(childElement);
				}
			} else if ("action".equalsIgnoreCase(childNode.getNodeName())) {
				ActionData actionData = parseAction(childNode);
				if (actionData != null) {
					elementData.getActions().add(actionData);
				}
			}
		}
		return elementData;
	}

	/**
	 * 根据节点创建元素item
	 * 
	 * @param node
	 * @return
	 */
	private static ItemData parseItem(Node node) {
		// Items keep only their attributes; any child nodes of an item are ignored.
		ItemData itemData = new ItemData();
		NamedNodeMap map = node.getAttributes();
		int length = map.getLength();
		for (int i = 0; i < length; i++) {
			Node item = map.item(i);
			itemData.set(item.getNodeName(), item.getNodeValue());
		}
		return itemData;
	}
}
