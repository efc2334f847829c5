/*
 * Holds pending download tasks in a list kept sorted by TaskComparator, with every method
 * synchronized on the queue so one thread can peek and remove while others add or prune. Every
 * method but snapshot catches its own exceptions, so none reaches the caller.
 */
package com.obreria.player.service.download;

import com.obreria.models.advertisement.AdvertisementListModel;
import com.obreria.models.db.ProgramSendModel;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * 下载任务列队
 * 
 */
final class TaskQueue {
	private List<DownloadTask> tasks = new LinkedList<DownloadTask>();

	// 获取队列的大小
	public final synchronized int size() {
		int size = 0;
		try {
			size = tasks.size();
		} catch (Exception ex) {
		}
		return size;
	}

	public final synchronized void removeAdvertisements(
			AdvertisementListModel aList) {
		try {
			// Matches are gathered first and removed afterwards, since removing from tasks while
			// iterating it would throw ConcurrentModificationException.
			ArrayList<DownloadTask> removes = new ArrayList<DownloadTask>();
			for (DownloadTask task : tasks) {
				if (task instanceof AdvertisementDownloadTask) {
					if (aList.equals(task.getResult())) {
						removes.add(task);
					}
				}
			}
			for (DownloadTask task : removes) {
				tasks.remove(task);
			}
		} catch (Exception ex) {
		}
	}

	// 将任务增加到队列中
	public final synchronized void add(DownloadTask task) {
		try {
			this.tasks.add(task);
			// The whole list is re-sorted on each add using the current time, so the order
			// reflects begin times only as of the latest add.
			Collections.sort(this.tasks, new TaskComparator(
					Calendar.getInstance()));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	// 清除不会运行的节目
	public final synchronized void removeProgramsNotIn(ArrayList<ProgramSendModel> programs) {
		try {
			ArrayList<DownloadTask> removes = new ArrayList<DownloadTask>();
			for (DownloadTask task : tasks) {
				if (task instanceof ProgramTask) {
					// contains relies on ProgramSendModel equality, so a task stays only if its
					// send equals one in programs.
					if (!programs.contains(task.getResult())) {
						removes.add(task);
					}
				}
			}
			for (DownloadTask task : removes) {
				tasks.remove(task);
			}
		} catch (Exception ex) {
		}
	}

	// 取出优先级最高的任务（不移除）
	public final synchronized DownloadTask peek() {
		DownloadTask task = null;
		try {
			// Head of the sorted list, or null when empty; the task stays queued until remove is
			// called.
			task = tasks.size() == 0 ? null : tasks.get(0);
		} catch (Exception ex) {
		}
		return task;
	}

	// 删除一个任务
	public final synchronized void remove(DownloadTask task) {
		try {
			tasks.remove(task);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	// 产生一个快照，不影响现有队列
	public final synchronized List<DownloadTask> snapshot() {
		// A copy the caller can iterate without holding the lock.
		List<DownloadTask> list = new ArrayList<DownloadTask>();
		list.addAll(tasks);
		return list;
	}
}
