/*
 * Runs one download task and removes it from the task queue only when run returns true, so a
 * failed task stays queued. Before running, it refreshes the program scheduler with the models of
 * all queued tasks when the no_cache attribute is true or the device needs cleaning.
 */
package com.obreria.player.service.download;

import com.obreria.player.data.AttributeStore;
import com.obreria.player.data.PlayerContext;
import com.obreria.player.data.ProgramScheduler;
import com.obreria.player.runtime.ServiceLocator;
import com.obreria.player.device.DeviceUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 下载线程
 */
final class DownloadThread extends Thread
{
	final DownloadManager manager;
	private DownloadTask task;

	public DownloadThread(DownloadManager manager, DownloadTask task)
	{
		super("DownloadThread");
		this.manager = manager;
		this.task = task;
	}

	public synchronized void cancel()
	{
		// Only interrupts the thread; no flag is set, so the running task has to react to the
		// interrupt.
		this.interrupt();
	}

	@Override
	public void run()
	{
		if (this.task != null) {
			manager.log("download thread begin");
			try {
				AttributeStore as = (AttributeStore) ServiceLocator.getService(10);
				String noCache = as.getAttribute("no_cache");
				boolean doNoCache = false;
				try {
					// Boolean.parseBoolean gives true only for "true" in any letter case, and
					// false for null or any other text.
					doNoCache = Boolean.parseBoolean(noCache);
				} catch (Exception ignore) {
				}

				PlayerContext context = (PlayerContext) ServiceLocator.getService(1);
				boolean isNewDevice = DeviceUtils.shouldClean(context.getContext());

				// 不使用缓存或设备需要清理时，把队列中所有任务的模型交给 ProgramScheduler 刷新
				if (doNoCache || isNewDevice) {
					// A snapshot is iterated rather than the live queue, and tasks with no model
					// are skipped.
					List<DownloadTask> copy = manager.taskQueue.snapshot();
					List<Object> queuedModels = new ArrayList<Object>();
					for (DownloadTask t : copy) {
						Object result = t.getResult();
						if (result != null) {
							queuedModels.add(result);
						}
					}
					ProgramScheduler scheduler = (ProgramScheduler) ServiceLocator.getService(4);
					scheduler.refresh(queuedModels);
				}

				boolean result = task.run();
				manager.log("task.run() returns " + result);
				if (result)
				{
					// 仅在任务成功完成时才从队列中移除任务，失败的任务留在队列中
					manager.taskQueue.remove(task);
				}
			} catch (Exception ex) {
				// task.run() 可能以未声明的方式抛出 InterruptedException
				if (ex instanceof InterruptedException) {
					ex.printStackTrace();
					manager.log("download thread interrupted exception");
				} else {
					manager.log("download thread exception");
					ex.printStackTrace();
				}
			}
			manager.log("download thread end");
		}
	}

}
