/*
 * Parses an RSS stream with a pull parser into a list of items, filling title, link, description
 * and publication date from tags inside each item element and adding the item when its end tag is
 * reached. Any exception during parsing returns null rather than a partial list.
 */
package com.obreria.playercomponents.components.rss;

import android.util.Xml;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class RssUtils {

	public static List<RssItem> getRssItems(InputStream is) {
		List<RssItem> feeds = null;
		try {
			XmlPullParser parser = Xml.newPullParser(); // 由android.util.Xml创建一个XmlPullParser实例
			parser.setInput(is, null); // 设置输入流
			int eventType = parser.getEventType();
			RssItem currentItem = null;
			while (eventType != XmlPullParser.END_DOCUMENT) {
				String name = null;
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					// The list only exists once START_DOCUMENT has been seen.
					feeds = new ArrayList<RssItem>();
					break;
				case XmlPullParser.START_TAG:
					name = parser.getName();
					if ("item".equals(name)) {
						currentItem = new RssItem();
					}
					// Tags outside an item, such as the channel's own title, are skipped because
					// currentItem is null there.
					if (currentItem != null) {
						if ("title".equals(name)) {
							currentItem.setTitle(parser.nextText());
						} else if ("link".equals(name)) {
							currentItem.setLink(parser.nextText());
						} else if ("description".equals(name)) {
							currentItem.setDescription(parser.nextText());
						}else if("pubDate".equals(parser.getName())){
							currentItem.setPubDate(parser.nextText());
						}
					}
					break;
				case XmlPullParser.END_TAG:
					name = parser.getName();
					if ("item".equals(name)) {
						// Strips tags and leftover entities. Parsed text "a&nbsp;b <b>c</b>"
						// becomes "ab c". Titles lose tags but keep entities.
						currentItem.setDescription(currentItem.getDescription()
								.replaceAll("<[^>]+>", "")
								.replaceAll("&[a-zA-Z0-9#]+;", ""));
						currentItem.setTitle(currentItem.getTitle()
								.replaceAll("<[^>]+>", ""));
						feeds.add(currentItem);
						currentItem = null;
						
					}
				}
				// After nextText the parser sits on that field's end tag, so this step moves past
				// it.
				eventType = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
			feeds = null;
		}
		return feeds;
	}
}
