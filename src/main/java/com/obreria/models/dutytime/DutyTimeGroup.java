/*
 * Works out, from a list of weekly windows, the block the device is in or enters next, and the
 * block after that, then passes both to DutyTimeHelper to turn them into minute offsets. It scans
 * seven days starting today, shifting each window's hours by 24 for every day ahead, and merges
 * windows that start within 15 minutes of the current block's end. The list comes from setList,
 * which parses and filters text entries, or from setDutyTimeList; getDutyTime sorts it in place
 * before scanning.
 */
package com.obreria.models.dutytime;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

/**
 * 执行中的任务
 *
 */
public class DutyTimeGroup
{
	
	/**
	 * Must be set through setList or setDutyTimeList before any other method is called, because
	 * nothing here creates it.
	 */
	private ArrayList<DutyTime> DutyTimeList;    //任务列表

	/**
	 * 返回当前任务状态,设备的开关机时间
	 * @return 
	 */
	public DutyTimeHelper.SMDTDutyTime getDutyTime(Calendar now)
	{
		//本地 Weekday
		int nowWeekday = now.get(Calendar.DAY_OF_WEEK) - 1;
		// DAY_OF_WEEK runs from Sunday=1 to Saturday=7; subtracting 1 and mapping 0 to 7 gives
		// Monday=1 through Sunday=7, the numbering DutyTime uses. For example, Sunday goes 1→0→7
		// and Monday goes 2→1.
		if(nowWeekday==0)nowWeekday=7;
		
		DutyTime last_dt=null,current_dt=null;
		int current_WeekDay = nowWeekday;			//当前周天
		// Sorting by start lets merging walk each day's windows in time order; it also reorders
		// the caller's list.
		Collections.sort(DutyTimeList);             //开关机任务排序
		
		for(int iDay=0;iDay<7;iDay++)
		{
			for(int iTime = 0;iTime<DutyTimeList.size();iTime ++)
			{
				DutyTime dt=DutyTimeList.get(iTime);			
				if(isTheDateTime(dt, current_WeekDay))
				{
					// Today, only a window whose end is still ahead can become current; on later
					// days, the first enabled window is taken. The copy is shifted by iDay*24
					// hours, so a 08:00 window two days ahead becomes 56:00.
					if(current_dt==null && ( isDutyTime(dt, now)|| current_WeekDay!=nowWeekday))
					{
						
						current_dt=new DutyTime(dt.toString());
						current_dt.timeonHour+=iDay*24;
						current_dt.timeoffHour+=iDay*24;
					}
					else if(current_dt!=null)
					{
						// linkDutyTime extends current in place when the gap is 15 minutes or
						// less; otherwise this window, shifted the same way, becomes the next
						// block and the result returns at once.
						DutyTime dutyTime = linkDutyTime(current_dt, dt, iDay);
						if(dutyTime==null)
						{
							last_dt = new DutyTime(dt.toString());
							last_dt.timeonHour+=iDay*24;
							last_dt.timeoffHour+=iDay*24;
							return DutyTimeHelper.getDutyTime(current_dt, last_dt, now);
						}
						else{
							current_dt=dutyTime;
						}
					}
				}
				// If the last day passes with no separate next block, next defaults to the current
				// block moved a further 168 hours later; this is recomputed for each window of
				// that day.
				if(iDay==6 && current_dt!=null)
				{
					last_dt=new DutyTime(current_dt.toString());
					last_dt.timeonHour+=(iDay+1)*24;
					last_dt.timeoffHour+=(iDay+1)*24;
				}
			}
			// The weekday wraps from Sunday (7) back to Monday (1).
			current_WeekDay++;
			if(current_WeekDay==8)current_WeekDay=1;	
		}
		// With no enabled window on any day, the result is null.
		if(current_dt==null)
			return null;
		return DutyTimeHelper.getDutyTime(current_dt, last_dt, now);
	}
	
	/**
	 * 该任务在指定星期是否生效
	 * @param dt
	 * @param compareWeekDay
	 * @return
	 */
	private boolean isTheDateTime(DutyTime dt,int compareWeekDay)
	{
		boolean result =false;
		for (int i :dt.timeGroupNum) 
			if (compareWeekDay==i)
				if(dt.isEnable)
					result=true;

		return result;
	}	
	
	/**
	 * 在任务内
	 * @param dt
	 * @param dateTime
	 * @return
	 */
	private boolean isDutyTime(DutyTime dt,Calendar dateTime)
	{	
		// The clone keeps now's date and seconds, so only hour and minute differ, and the test
		// holds while now is before today's end time. With a lenient Calendar, an end hour of 24
		// rolls over to the next midnight.
		Calendar offCalendar = (Calendar) dateTime.clone();
		offCalendar.set(Calendar.HOUR_OF_DAY, dt.timeoffHour);
		offCalendar.set(Calendar.MINUTE, dt.timeoffMin);
		if(dateTime.before(offCalendar))
		{
			return true;
		}
		return false;
	}

	/**
	 * 触发时间连续性判断
	 * @param up
	 * @param lower
	 * @param dayOffset
	 * @return
	 */
	private DutyTime linkDutyTime(DutyTime up, DutyTime lower,int dayOffset)
	{
		// up's hours already include its day shift, but lower is raw, so lower is shifted by
		// dayOffset*1440 minutes to compare on the same scale.
		int upEndMinutes=up.timeoffHour*60+up.timeoffMin;
		int lowerStartMinutes=lower.timeonHour*60+lower.timeonMin+dayOffset*1440;
		
		// A gap above 15 minutes breaks the chain, while overlapping windows merge. For example,
		// if up ends at 600 (10:00) and lower runs 10:10–12:00 on the same day, the gap is 10 and
		// up's end becomes 720 (12:00).
		if(lowerStartMinutes-upEndMinutes>15)
		{
			up=null;
		}
		else 
		{
			int tempMin=lower.timeoffHour*60+lower.timeoffMin+dayOffset*1440;
			// The end only ever moves later, so a window lying wholly inside up leaves it
			// unchanged.
			if(tempMin>upEndMinutes)
			{
				up.timeoffHour=tempMin/60;
				up.timeoffMin=tempMin%60;
			}
		}
		return up;
	}
	
	/**
	 * Entries that fail DutyTime.regex are dropped; the rest are parsed and sorted by start.
	 */
	private ArrayList<DutyTime> toDutyTimeList(ArrayList<String> source)
	{
		ArrayList<DutyTime> temp = new ArrayList<DutyTime>();
		for (String s : source)
			if (s.matches(DutyTime.regex))
				temp.add(new DutyTime(s));
		Collections.sort(temp);
		return temp;
	}
	
	public void remove(DutyTime o)
	{
		// DutyTime does not override equals, so only the same instance is removed.
		this.DutyTimeList.remove(o);
	}

	//getset
	
	public ArrayList<String> getStringList() 
	{
		// Each entry uses DutyTime's text form, so passing this list to setList rebuilds the
		// windows, except those with no weekdays or three-digit hours, which fail the regex.
		ArrayList<String> temp = new ArrayList<String>();
		for (DutyTime t : DutyTimeList)
			temp.add(t.toString());
		return (temp);
	}

	/**
	 * 获取开关机任务列表
	 * @return
	 */
	public ArrayList<DutyTime> getDutyTimeList() {
		return DutyTimeList;
	}

	/**
	 * 设置开关机任务列表
	 * @param darTimeInfoList
	 */
	public void setDutyTimeList(ArrayList<DutyTime> darTimeInfoList) {
		this.DutyTimeList = darTimeInfoList;
	}
	
	public void setList(ArrayList<String> source ) 
	{
		this.DutyTimeList = toDutyTimeList(source);
	}

}
