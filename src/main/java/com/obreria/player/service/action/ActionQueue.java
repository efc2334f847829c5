package com.obreria.player.service.action;

/**
 *事件队列接口
 */
public interface ActionQueue {
	//检查第一个事件执行体
	public ActionItem peek();
	//把代检查的新事件添加进队列
	public void enqueue(ActionItem item);
	//清空队列
	public void clear();
	//删除已经执行完毕的事件
	public void remove(ActionItem item);
	//获取事件队列的名字
	public String getName();
}
