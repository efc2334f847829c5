/*
 * Orders download tasks for TaskQueue so that the first element is the task to run next, judged
 * against the time captured at construction.
 */
package com.obreria.player.service.download;

import com.obreria.models.db.ProgramSendModel;

import java.util.Calendar;
import java.util.Comparator;

final class TaskComparator implements Comparator {
	final Calendar now;

	TaskComparator(Calendar _now) {
		now = _now;
	}

	@Override
	public final int compare(Object object1, Object object2) {
		DownloadTask task1 = (DownloadTask) object1;
		DownloadTask task2 = (DownloadTask) object2;
		int result = 0;
		// Program sends whose begin time is already before now come first, then higher priority,
		// higher order, later check time and finally ascending id.
		if (task1 instanceof ProgramTask && task2 instanceof ProgramTask) {
			ProgramSendModel data1 = (ProgramSendModel) task1.getResult();
			ProgramSendModel data2 = (ProgramSendModel) task2.getResult();
			Calendar begin1 = Calendar.getInstance();
			begin1.setTime(data1.getBeginTime());
			Calendar begin2 = Calendar.getInstance();
			begin2.setTime(data2.getBeginTime());
			int prior = 0;
			// Example: task1 begins tomorrow and task2 began yesterday, so prior is 1 - 0 = 1 and
			// task2 sorts first.
			prior += begin1.before(now) ? 0 : 1;
			prior -= begin2.before(now) ? 0 : 1;
			if (prior == 0) {
				int priority = data2.getPriority()
						- data1.getPriority();
				if (priority == 0) {
					int order = data2.getOrder()
							- data1.getOrder();
					if (order == 0) {
						int checkTime = data2.getCheckTime()
								.compareTo(data1.getCheckTime());
						if (checkTime == 0) {
							int id = data1.getId().compareTo(
									data2.getId());
							result = (id == 0) ? 0 : id;
						} else {
							result = checkTime;
						}
					} else {
						result = order;
					}
				} else {
					result = priority;
				}
			} else {
				result = prior;
			}
		} else {
			if (task1 instanceof AdvertisementDownloadTask
					&& task2 instanceof AdvertisementDownloadTask) {
				result = 0;
			} else {
				// Across kinds, a program task sorts ahead of the other task.
				if (task1 instanceof ProgramTask) {
					result = -1;
				} else {
					result = 1;
				}
			}
		}
		return result;
	}
}
