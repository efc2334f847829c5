package com.obreria.player.fullscreen;

/**
 * 全屏策略 接口
 */
public interface FullScreenStrategy {
}
