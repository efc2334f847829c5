/*
 * Orders program sends for sortByTime. Sends whose begin time is before the captured now come
 * first, then larger priority, larger order, later check time, and finally ascending id.
 */
package com.obreria.player.data;

import com.obreria.models.db.ProgramSendModel;

import java.util.Calendar;
import java.util.Comparator;

final class ProgramOrder implements Comparator {
	final Calendar now;

	ProgramOrder(Calendar calendar) {
		this.now = calendar;
	}

	@Override
	public final int compare(Object first, Object second) {
		ProgramSendModel left = (ProgramSendModel)first;
		ProgramSendModel right = (ProgramSendModel)second;
		Calendar leftBegin = Calendar.getInstance();
		leftBegin.setTime(left.getBeginTime());
		Calendar rightBegin = Calendar.getInstance();
		rightBegin.setTime(right.getBeginTime());
		// Example: left has begun (0) and right has not (1), giving -1, so left sorts first; when
		// both have begun the result is 0 and priority decides.
		int result = (leftBegin.before(this.now) ? 0 : 1) - (rightBegin.before(this.now) ? 0 : 1);
		if(result == 0) {
			result = right.getPriority() - left.getPriority();
			if(result == 0) {
				result = right.getOrder() - left.getOrder();
				if(result == 0) {
					result = right.getCheckTime().compareTo(left.getCheckTime());
					if(result == 0) {
						result = left.getId().compareTo(right.getId());
					}
				}
			}
		}

		return result;
	}
}
