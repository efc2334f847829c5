/*
 * A FIFO queue synchronized on itself that holds at most one item per concrete class. enqueue
 * silently discards an item whose exact class is already present.
 */
package com.obreria.player.service.action;

import java.util.LinkedList;
import java.util.Queue;

/**
 * 事件队列，同类型的执行体只保留一个
 */
public final class PriorityActionQueue implements ActionQueue {

	private Queue<ActionItem> items = new LinkedList<ActionItem>();
	private String name = "" ;

	public PriorityActionQueue(String name){
		this.name = name ;
	}

	/**
	 * 从队列中取出事件执行体，不删除
	 */
	public final synchronized ActionItem peek() {
		return items.size()>0? items.peek():null;
	}

	@Override
	public final synchronized void enqueue(ActionItem item) {
		int count= 0 ;
		Class<? extends ActionItem> typeClass = item.getClass();
		for( ActionItem th : items){
			// The comparison uses the exact class, so a subclass counts as a separate class.
			// Because ActionThread peeks without removing, a new item of the running item's class
			// is discarded until that item is removed.
			if( th.getClass() ==  typeClass ){
				++count;
			}
		}
		if( count == 0){
			items.add(item); 
		}
	}

	/**
	 * 清理队列
	 */
	public final synchronized void clear() {
		items.clear();
	}
	/**
	 * 删除制定的执行体
	 */
	public final synchronized void remove(ActionItem item) {
		items.remove(item);

	}

	/**
	 * 事件队列名称
	 */
	public final String getName() {
		return this.name ;
	}

}
