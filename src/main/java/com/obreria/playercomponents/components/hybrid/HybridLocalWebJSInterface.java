/*
 * Methods exposed to the page as the QH object; they set the flags the schedule thread polls and
 * read player attributes from the data provider.
 */
package com.obreria.playercomponents.components.hybrid;

import android.webkit.JavascriptInterface;

class HybridLocalWebJSInterface {
	final HybridLocalWeb web;

	HybridLocalWebJSInterface(HybridLocalWeb web) {
		this.web = web;
	}

	/**
	 * 渲染结束
	 */
	@JavascriptInterface
	public void endRender() {
		web.rendering = false;
	}

	/**
	 * 获得播放器属性
	 * 
	 * @param key
	 *            属性名
	 * @return 属性值，不是字符串时返回空串
	 */
	@JavascriptInterface
	public String getPlayerAttribute(String key) {
		if (!isLocalPage()) {
			return "";
		}
		Object value = web.provider.getData("player_attribute", key);
		if (value instanceof String) {
			return (String) value;
		}
		return "";
	}

	/**
	 * 设置当前拥有数据
	 */
	@JavascriptInterface
	public void setHasData() {
		web.hasData = true;
	}

	@JavascriptInterface
	public void setNoData() {
		web.hasData = false;
	}

	private boolean isLocalPage() {
		String url = web.pageUrl;
		return url != null && url.regionMatches(true, 0, "file:", 0, 5);
	}
}
