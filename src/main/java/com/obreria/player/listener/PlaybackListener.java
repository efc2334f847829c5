/*
 * Defines a callback pair for playback starting and pausing, and neither callback takes an
 * argument.
 */
package com.obreria.player.listener;

/**
 * 存储接口
 */
public interface PlaybackListener {
	void onPlay();

	void onPause();
}
