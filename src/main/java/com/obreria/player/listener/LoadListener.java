/*
 * Defines a start and end callback pair. PlayerService calls onLoadStart when it is created and
 * onLoadEnd when it is destroyed.
 */
package com.obreria.player.listener;

/**
 * 数据加载接口：数据更换前停止，更换后重新开始。
 */
public interface LoadListener {
	void onLoadStart();

	void onLoadEnd();
}
