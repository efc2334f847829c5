/*
 * Runs queued data requests one at a time, sleeping three seconds before each, until it is
 * stopped.
 */
package com.obreria.player.service.datarequest;

/**
 * 请求线程：定期轮流执行队列中的请求
 */
final class RequestThread extends Thread
{
	final DataRoutine app; // 请求路由器
	private volatile boolean stop = false; // 是否停止线程

	/**
	 * 构造函数
	 *
	 * @param app 请求路由器
	 */
	public RequestThread(DataRoutine app)
	{
		super("DataRoutine.RequestThread");
		this.app = app;
	}

	/**
	 * 请求线程停止
	 */
	public synchronized void requestStop()
	{
		this.stop = true;
		// The interrupt cuts the sleep short, and the catch in run then ends the loop.
		this.interrupt();
	}

	@Override
	public void run()
	{
		while (!stop) {
			try {
				Thread.sleep(3000); // sleep 3 seconds
				DataRequestTask rrt = this.app.requestQueue.next();
				if (rrt != null) {
					rrt.execute();
					// After each run, a request without receivers leaves the queue.
					this.app.requestQueue.removeIdle(rrt);
				}

			} catch (InterruptedException e) {
				break;
			} catch (Exception ex) {
				ex.printStackTrace();
				DataRoutine.log(ex.toString());
			}
		}

		DataRoutine.log("DataRoutine.RequestThread thread end");
	}

}
