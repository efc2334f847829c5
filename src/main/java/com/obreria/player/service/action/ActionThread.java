/*
 * Worker loop for one ActionQueue. Every second it peeks at the head item and gives an ActionTask
 * the routine as its log listener if it has none. An item that is not ready is dropped; otherwise
 * it is executed and then removed, even if execute throws.
 */
package com.obreria.player.service.action;

/**
 * 事件执行线程
 */
final class ActionThread extends Thread{

	final ActionRoutine routine ;
	private ActionQueue queue ;
	private volatile boolean stopped = false ;

	public ActionThread(ActionRoutine routine, ActionQueue queue, String name) {
		super("ActionThread "+name);
		this.routine = routine;
		this.queue = queue ;
	}
	public synchronized void shutdown(){
		stopped = true ;
		this.interrupt();
	}
	@Override
	public final void run() {
		while(!stopped){
			try {
				Thread.sleep(1000);
				ActionItem task = queue.peek();
				if( task != null ){
					if(task instanceof ActionTask) {
						ActionTask actionTask = (ActionTask) task;
						if (actionTask.getLogListener() == null) {
							//设置任务日志回调函数
							actionTask.setLogListener(routine);
						}
					}
					//获取事件任务的前提条件情况
					boolean isReady = task.isReady();
					if(!isReady){
						//如果条件不满足，则把此任务从队列中删除
						queue.remove(task);
						continue;
					}
					//  执行任务
					try {
						task.execute();
					} finally {
						//删除已经执行的任务
						queue.remove(task);
					}
				}
			}catch (InterruptedException e){
				// An interrupt from shutdown, arriving during the sleep or during a task's
				// execute, ends the loop. Any other exception is logged and the loop continues.
				break;
			}catch (Exception e){
				e.printStackTrace();
				routine.onMessage(e.toString());
			}
			
		}
		routine.onMessage("ActionThread thread end");
	}


}
