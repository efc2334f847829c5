/*
 * Routes subscriptions to shared data requests and pushes their results back to subscribers.
 * Subscribe and unsubscribe go to the request queue. The request thread is started on load start
 * and stopped on load end, and it runs queued requests in turn. Those requests call publish, which
 * dispatches the data to the receivers of the matching type and parameter.
 */
package com.obreria.player.service.datarequest;

import android.util.Log;

import com.obreria.player.data.FileLogger;
import com.obreria.player.runtime.ServiceLocator;
import com.obreria.player.listener.LoadListener;
import com.obreria.playercomponents.core.IDataProvider.IDataReceiver;

/**
 * "请求路由器"：为每种订阅创建 DataRequest，由请求线程轮流执行，并把返回的数据推送给订阅者。
 *
 * @see com.obreria.player.service.datarequest.DataRequest
 */
public final class DataRoutine implements LoadListener, DataRequestOwner
{
	/**
	 * Writes the same message to both the Android log and the file logger under one tag.
	 */
	public static void log(String info)
	{
		Log.d("DataRoutine", info);
		FileLogger fl = (FileLogger) ServiceLocator.getService(5);
		fl.logTagged("DataRoutine", info);
	}

	RequestQueue requestQueue = new RequestQueue();
	private RequestThread requestThread; // 请求线程：定期执行队列中的请求

	@Override
	public void onLoadStart()
	{
		this.requestThread = new RequestThread(this);
		this.requestThread.start();
	}

	/**
	 * 订阅
	 *
	 * @param type 订阅类型，如 advertisement / weather
	 * @param parameter 订阅参数，如广告id
	 * @param receiver 接收推送的receiver
	 */
	public void subscribe(String type, String parameter, IDataReceiver receiver)
	{
		this.requestQueue.subscribe(type, parameter, receiver, this);
	}

	/**
	 * 推送消息
	 *
	 * @param type 订阅类型，如 advertisement / weather
	 * @param parameter 订阅参数，如广告id
	 * @param data 推送内容
	 */
	void publish(String type, String parameter, Object data)
	{
		this.requestQueue.dispatch(type, parameter, data);
	}

	@Override
	public void onLoadEnd()
	{
		if (this.requestThread == null) {
			return;
		}
		// Sets the stop flag and interrupts the sleep, then joins, so no request runs after load
		// end returns.
		this.requestThread.requestStop();
		try {
			this.requestThread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		this.requestThread = null;
	}

	public void unsubscribe(String type, String parameter, IDataReceiver receiver)
	{
		this.requestQueue.removeReceiver(type, parameter, receiver);
	}

}
