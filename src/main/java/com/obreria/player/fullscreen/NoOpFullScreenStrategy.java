package com.obreria.player.fullscreen;

/**
 * 全屏策略 空
 */
final class NoOpFullScreenStrategy implements FullScreenStrategy {
}
