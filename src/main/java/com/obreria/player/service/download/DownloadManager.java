/*
 * Keeps a queue of program and advertisement download tasks, which a watch thread runs one at a
 * time on a download thread. Adding tasks puts them in the queue and sets the wake signal that the
 * watch thread waits on. startTask and stopDownloadThread are synchronized on the manager, and
 * each stops the old download thread before going on, so at most one download thread is alive.
 * Load start starts the watch thread, and load end stops both threads.
 */
package com.obreria.player.service.download;

import android.util.Log;

import com.obreria.common.thread.ManualResetEvent;
import com.obreria.models.advertisement.AdvertisementListModel;
import com.obreria.models.db.ProgramModel;
import com.obreria.models.db.ProgramSendModel;
import com.obreria.models.programdata.ElementDataHelper;
import com.obreria.player.callback.ResultCallback;
import com.obreria.player.data.FileLogger;
import com.obreria.player.data.ProgramScheduler;
import com.obreria.player.data.ServiceRegistry;
import com.obreria.player.runtime.ServiceLocator;
import com.obreria.player.listener.LoadListener;
import com.obreria.player.service.datarequest.DataRoutine;

import java.util.ArrayList;
import java.util.List;

/**
 * 下载管理器：维护下载任务队列，由监视线程逐个启动下载线程执行任务，并输出任务的反馈信息。
 */
public final class DownloadManager implements LoadListener, DownloadLogger
{
	DownloadThread downloadThread; // 下载线程
	WatchThread watchThread; // 监视线程
	TaskQueue taskQueue = new TaskQueue(); // 任务队列
	/**
	 * The signal starts unset. Adding work sets it, and the watch thread resets it after each idle
	 * pass.
	 */
	ManualResetEvent wakeSignal = new ManualResetEvent(false); // 待唤醒信号

	/**
	 * 启动下载线程
	 *
	 * @param task 下载器执行的任务
	 *
	 * @return 下载线程的引用
	 */
	synchronized Thread startTask(DownloadTask task)
	{
		// The previous download thread is interrupted and joined before the new one starts.
		stopDownloadThread();
		downloadThread = new DownloadThread(this, task);
		downloadThread.start();
		return downloadThread;
	}

	/**
	 * Collects each distinct advertisement id referenced in the programs' element XML and
	 * subscribes to it once. This gets the ad data requested and its resources queued.
	 */
	private static void prefetchAdvertisements(List<ProgramSendModel> programs)
	{
		List<String> adIds = new ArrayList<String>();
		for (ProgramSendModel program : programs) {
			if (program.getPrograms() != null) {
				for (ProgramModel pm : program.getPrograms()) {
					for (String adId : ElementDataHelper.collectAdvertiseId(ElementDataHelper.parse(pm.getXml()))) {
						if (!adIds.contains(adId)) {
							adIds.add(adId);
						}
					}
				}
			}
		}

		DataRoutine dr = ((ServiceRegistry) ServiceLocator.getService(7)).getDataRoutine();
		for (String adId : adIds) {
			// 不带接收者的订阅：只请求一次广告数据
			dr.subscribe("advertisement", adId, null);
		}
	}

	/**
	 * 停止下载线程
	 */
	private synchronized void stopDownloadThread()
	{
		try {
			if (downloadThread != null) {
				downloadThread.cancel();
				downloadThread.join();
				downloadThread = null;
			}
		} catch (Exception e) {
			log(e.toString());
		} finally {
			// Cleared in finally, so a failed cancel or join still drops the reference.
			downloadThread = null;
		}
	}

	@Override
	public void onLoadStart()
	{
		watchThread = new WatchThread(this);
		watchThread.start();
	}

	/**
	 * 添加广告资源下载任务
	 *
	 * @param ad 广告模型
	 * @param result 下载成功后接收广告模型的回调
	 *
	 * @see <tt>AdvertisementDownloadTask</tt>
	 */
	public void addAdvertisement(AdvertisementListModel ad, ResultCallback result)
	{
		DownloadTask newTask;
		newTask = new AdvertisementDownloadTask();
		newTask.setResult(ad);
		newTask.setLogger(this);
		newTask.setListener(result);

		try {
			this.taskQueue.removeAdvertisements(ad);

			this.taskQueue.add(newTask);
			log("ad task added name=" + newTask.getName());
		} catch (Exception ex) {
			log("failed to add ad task. task name=" + newTask.getName());
			ex.printStackTrace();
		}

		this.wakeSignal.set();
	}

	@Override
	public void log(String message)
	{
		Log.d("DownloadRoutine", message);
		FileLogger fl = (FileLogger) ServiceLocator.getService(5);
		fl.logTagged("DownloadRoutine", message);
	}

	/**
	 * 添加下载任务
	 *
	 * @param programs 从服务器传送过来的节目模型
	 */
	public void addTasks(ProgramSendModel[] programs)
	{
		ProgramScheduler scheduler = (ProgramScheduler) ServiceLocator.getService(4);

		// Only programs returned by replaceModels get a task, and the rest are logged as
		// discarded. Queued program tasks outside that list are removed before the new tasks are
		// added.
		ArrayList<ProgramSendModel> taskedPrograms = scheduler.replaceModels(programs);

		this.taskQueue.removeProgramsNotIn(taskedPrograms);

		DownloadTask newTask;
		for (ProgramSendModel program : programs) {
			if (taskedPrograms.contains(program)) {
				newTask = new ProgramTask();
				newTask.setResult(program);
				newTask.setLogger(this);
				try {
					this.taskQueue.add(newTask);
					log("task added name=" + newTask.getName());
				} catch (Exception ex) {
					log("failed to add task. task name=" + newTask.getName());
					ex.printStackTrace();
				}
			} else {
				log("task discarded name=" + program.getName());
			}
		}

		if (taskedPrograms.size() > 0) {
			DownloadManager.prefetchAdvertisements(taskedPrograms);

			// Interrupting the running download makes the watch thread's join return, so the watch
			// thread starts over with the current head of the queue.
			stopDownloadThread();

			this.wakeSignal.set();
		}

		log(taskedPrograms.size() + " task(s) added");
		log("task count = " + this.taskQueue.size());
	}

	@Override
	public void onLoadEnd()
	{
		// The watch thread is stopped before the download thread so it cannot start a new download
		// in between.
		if (this.watchThread != null) {
			watchThread.cancel();
			try {
				watchThread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			this.watchThread = null;
		}
		stopDownloadThread();
	}

}
