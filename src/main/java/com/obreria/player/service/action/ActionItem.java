package com.obreria.player.service.action;

/**
 * 执行体接口
 */
public interface ActionItem {
	//判断事件执行的前提条件是否满足
	public boolean isReady();
	//执行增加的事件
	public boolean execute() throws InterruptedException;
}
