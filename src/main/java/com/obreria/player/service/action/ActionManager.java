/*
 * A lazily created singleton that owns a normal and a low-priority PriorityActionQueue and a cache
 * of scheduler callbacks keyed by integer code. getAction builds the scheduler for a code on first
 * request, binds it to its queue, and returns the cached instance afterwards. getQueues returns
 * the queues in the order normal, then low priority. ActionRoutine starts one worker thread per
 * queue in that order. reset drops the cached schedulers and empties both queues.
 */
package com.obreria.player.service.action;

import com.obreria.player.service.scheduled.tasks.ApkUpdateScheduler;
import com.obreria.player.service.scheduled.tasks.LogUploadScheduler;
import com.obreria.player.service.scheduled.tasks.NameUpdateScheduler;
import com.obreria.player.service.scheduled.tasks.PlayerReportScheduler;
import com.obreria.player.service.scheduled.tasks.PlayerUpdateScheduler;
import com.obreria.player.service.scheduled.tasks.ProgramSyncScheduler;
import com.obreria.player.service.scheduled.tasks.RegistrationScheduler;
import com.obreria.player.service.scheduled.tasks.ShutdownTimeScheduler;
import com.obreria.player.service.scheduled.tasks.TimeSyncScheduler;
import com.obreria.player.service.scheduled.tasks.WebInfoScheduler;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public final class ActionManager {
	//普通优先级队列
	private ActionQueue normalQueue ;
	//低优先级队列
	private ActionQueue lowPriorityQueue ;
	//事件缓存
	private Hashtable<Integer,ResultCallback> actionCache =new  Hashtable<Integer,ResultCallback>();
	private static ActionManager instance;
	private List<ActionQueue> queues = new ArrayList<ActionQueue>();

	public static synchronized ActionManager getInstance(){
		if(instance == null){
			instance = new ActionManager();
		}
		return instance ;
	}

	private ActionManager(){
		this.normalQueue = new PriorityActionQueue("normal");
		this.lowPriorityQueue = new PriorityActionQueue("lowPriority");
		queues.add(normalQueue);
		queues.add(lowPriorityQueue);
	}

	/**
	 * Codes 6 and 9 use the low-priority queue, and the other codes from 1 to 10 use the normal
	 * queue. Hashtable rejects null values, so a code outside 1–10 ends in a NullPointerException
	 * at the put instead of returning null.
	 */
	public final ResultCallback getAction(int code){
		ResultCallback action = actionCache.get(code);
		if(action ==null ){
			switch(code){
				case 1:
					action = new TimeSyncScheduler(normalQueue);
					break;
				case 2:
					action = new PlayerUpdateScheduler(normalQueue);
					break;
				case 3:
					action = new PlayerReportScheduler(normalQueue);
					break;
				case 4:
					action = new RegistrationScheduler(normalQueue);
					break;
				case 5:
					action = new ProgramSyncScheduler(normalQueue);
					break;
				case 6:
					action = new ApkUpdateScheduler(lowPriorityQueue);
					break;
				case 7:
					action = new NameUpdateScheduler(normalQueue);
					break;
				case 8:
					action = new ShutdownTimeScheduler(normalQueue);
					break;
				case 9:
					action = new LogUploadScheduler(lowPriorityQueue);
					break;
				case 10:
					action = new WebInfoScheduler(normalQueue);
					break;
			}
			actionCache.put(code, action);
		}
		return action ;
	}

	public final List<ActionQueue> getQueues(){
		return this.queues ;
	}

	/**
	 * After a reset, the next getAction call builds fresh scheduler instances that are bound to
	 * the same, now empty, queue objects.
	 */
	public final void reset(){
		actionCache.clear();
		for(ActionQueue queue:queues){
			queue.clear();
		}
	}
}
