/*
 * Holds one request per distinct type and parameter pair, each with its own receivers, and hands
 * the requests out in round-robin order. Every public method is synchronized on the queue.
 * Subscription changes from other threads therefore never interleave with the request thread's
 * next, dispatch and removeIdle calls.
 */
package com.obreria.player.service.datarequest;

import com.obreria.playercomponents.core.IDataProvider.IDataReceiver;

import java.util.ArrayList;
import java.util.List;

final class RequestQueue
{
	private List<DataRequestTask> requests = new ArrayList<DataRequestTask>();
	private int roundRobinIndex = 0; // 指示本次轮转取数据从哪一条 DataRequestTask 开始

	private DataRequestTask find(String type, String parameter)
	{
		for (DataRequestTask ri : requests) {
			if (ri.getType().equals(type) && ri.getParameter().equals(parameter)) {
				return ri;
			}
		}
		return null;
	}

	public synchronized DataRequestTask next()
	{
		if (this.requests.size() > 0) {
			// The index wraps after removals. With three requests and the index at 3, it becomes
			// 0, the first request is returned, and the index moves to 1.
			this.roundRobinIndex = this.roundRobinIndex % this.requests.size();
			DataRequestTask rrt = this.requests.get(this.roundRobinIndex);
			this.roundRobinIndex++;
			return rrt;
		}
		return null;
	}

	public synchronized void removeReceiver(String type, String parameter, IDataReceiver receiver)
	{
		try {
			DataRequestTask dr = find(type, parameter);
			if (dr != null) {
				dr.removeReceiver(receiver);
				// A request leaves the queue once its last receiver is removed.
				if (dr.receiverCount() == 0) {
					this.requests.remove(dr);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public synchronized void subscribe(String type, String parameter, IDataReceiver receiver, DataRequestOwner owner)
	{
		try {
			DataRequestTask dr = find(type, parameter);
			if (dr == null) {
				DataRequestTask rrt = null;
				if ("weather".equalsIgnoreCase(type)) {
					rrt = new WeatherForecastRequest();
				} else if ("current_weather".equalsIgnoreCase(type)) {
					rrt = new CurrentWeatherRequest();
				} else if ("advertisement".equalsIgnoreCase(type)) {
					rrt = new AdvertisementRequest();
				}
				// Any type other than the three above leaves rrt null, so this call throws and the
				// catch below only prints the trace; nothing is added.
				rrt.setParameter(parameter);
				rrt.setType(type);
				rrt.setOwner(owner);
				// addReceiver ignores a null receiver, which leaves a request with no receivers.
				// removeIdle then drops that request after its first run.
				rrt.addReceiver(receiver);
				this.requests.add(rrt);
			} else {
				dr.addReceiver(receiver);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public synchronized void dispatch(String type, String parameter, Object data)
	{
		DataRequestTask dr = find(type, parameter);
		if (dr != null) {
			dr.notifyReceivers(data);
		}

	}

	/**
	 * Drops the request that has just run if no receiver waits for it (a one-time fetch); the
	 * others wait for their turn.
	 */
	public synchronized void removeIdle(DataRequestTask done)
	{
		try {
			List<DataRequestTask> idleRequests = new ArrayList<DataRequestTask>();
			for (DataRequestTask rr : this.requests) {
				// Requests are compared by identity, so only the one that just ran can be dropped,
				// and only when no receiver waits for its data.
				if (rr == done && rr.receiverCount() == 0) {
					idleRequests.add(rr);
				}
			}
			for (DataRequestTask ir : idleRequests) {
				this.requests.remove(ir);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
