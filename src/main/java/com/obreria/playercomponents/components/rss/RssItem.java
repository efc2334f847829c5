package com.obreria.playercomponents.components.rss;

/**
 * One feed entry as read by RssUtils. Fields start as "" because RssUtils runs replaceAll on the
 * title and description of every item, also when the feed left them out.
 */
public class RssItem {

	private String title = "";
	private String link = "";
	private String description = "";
	private String pubDate = "";

	public RssItem() {
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setPubDate(String pubDate) {
		this.pubDate = pubDate;
	}

}
