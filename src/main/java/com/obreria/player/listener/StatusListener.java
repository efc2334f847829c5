/*
 * Declares a single callback that receives a status line as a category string and a content
 * string.
 */
package com.obreria.player.listener;

/**
 * 日志接口
 */
public interface StatusListener {
	void onStatus(String category, String content);
}
