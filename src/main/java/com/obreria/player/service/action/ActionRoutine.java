/*
 * Starts one ActionThread per ActionManager queue when loading begins and stops them all when
 * loading ends. It also serves as the message listener that sends each thread's and task's log
 * lines to logcat and to the file logger service.
 */
package com.obreria.player.service.action;

import android.util.Log;

import com.obreria.player.data.FileLogger;
import com.obreria.player.listener.LoadListener;
import com.obreria.player.runtime.ServiceLocator;

import java.util.List;

public final class ActionRoutine implements LoadListener ,MessageListener {

	ActionThread []threads ;

	@Override
	public final void onLoadStart() {
		//取得全部事件队列信息,开启事件队列对应的执行线程
		List<ActionQueue> queues = ActionManager.getInstance().getQueues() ;
		// Index i of threads corresponds to index i of getQueues.
		threads =  new ActionThread[queues.size()];
		for( int i= 0 ;i<queues.size();++i ){
			ActionQueue queue = queues.get(i);
			threads[i] = new ActionThread(this,queue,queue.getName());
			threads[i].start();
		}
	}
	@Override
	public final void onMessage(String message) {
		Log.d("ActionRoutine",message);
		((FileLogger)ServiceLocator.getService(5)).logTagged("ActionRoutine",message);
	}
	@Override 
	/**
	 * 关闭事件队列对应的执行线程
	 */
	public final void onLoadEnd() {
		// Each thread is joined before the next is stopped, then queues and handlers are reset.
		if (threads == null) {
			// Because threads is set to null at the end, a repeated onLoadEnd call also returns
			// here.
			return;
		}
		for( int i= 0 ;i<threads.length;++i ){
			threads[i].shutdown();
			try {
				 threads[i].join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			threads[i] =null ;
		}
		threads = null ;
		// The reset runs only after every thread has been joined, so no worker is peeking a queue
		// while it is cleared.
		ActionManager.getInstance().reset();
	}
	
	
}
