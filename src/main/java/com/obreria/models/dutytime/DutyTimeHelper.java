/*
 * Turns a current block and the one after it into two countdowns, each split into hours and
 * minutes and stored as bytes in SMDTDutyTime. One overload works from DutyTime objects whose
 * hours may exceed 23 after day shifting, and caps values at 7620 minutes so the hour fits a byte.
 * The other overload parses a single "HH:MM-HH:MM" string and reads the local clock itself.
 */
package com.obreria.models.dutytime;

import java.util.Calendar;

/**
 * 任务处理
 */
public class DutyTimeHelper {

	/**
	 * current is the current task and next the next, both in hours from today's midnight.
	 * Results are minutes from now, split into hours and minutes.
	 */
	public static SMDTDutyTime getDutyTime(DutyTime current,DutyTime next,Calendar dateTime)
	{
		SMDTDutyTime smdt = new SMDTDutyTime();
		// Minutes since midnight for the given time, ignoring seconds; for example, 09:15 gives
		// 555.
		int dateTimeMinOfDay = dateTime.get(Calendar.HOUR_OF_DAY)*60+dateTime.get(Calendar.MINUTE);
			
		// Branches on whether the given time is past the current block's start.
		if(isDarDutyTime(current,dateTime))           //开机时间=下次开关机时间-当前-关机时间
		{
			// Example: at 09:00 (540), with current 08:00–12:00 and next starting 14:00, offTime =
			// 720-540 = 180 and onTime = 840-540-180 = 120, stored as 3h0m and 2h0m.
			int offTime = current.timeoffHour*60+current.timeoffMin-dateTimeMinOfDay;
			int onTime = next.timeonHour*60+next.timeonMin-dateTimeMinOfDay-offTime;
			
			if(offTime>7620)                            //超出 byte 可表示的 127 小时则取上限
			{
				// Once the first value is capped, the second is set to 7623, which setOnTime
				// stores as 127 h 3 m.
				offTime=7620;
				onTime=7623;
			}
			else if(onTime>7620)
			{
				onTime=7620;
			}
			smdt.setOffTime(offTime);
			smdt.setOnTime(onTime);
		}
		else{                                   //关机时间=当前到下次开机时间
			// Before the block starts, only the on fields are set, and off_h/off_m keep their
			// defaults of 0 and 3.
			int onTime = current.timeonHour*60+current.timeonMin-dateTimeMinOfDay;
			smdt.setOnTime(Math.min(onTime, 7620));
		}
		return smdt;
	}
	
	public static SMDTDutyTime getDutyTime(String timeState)
	{
		SMDTDutyTime smdt = new SMDTDutyTime();
		
		// The first time is read as off and the second as on; a malformed string throws from array
		// indexing or valueOf.
		String[] times = timeState.split("-");
		String[] offTimes = times[0].split(":");
		String[] onTimes = times[1].split(":");
		
		int offTimeMin = Integer.valueOf(offTimes[0])*60+Integer.valueOf(offTimes[1]);
		int onTimeMin = Integer.valueOf(onTimes[0])*60+Integer.valueOf(onTimes[1]);
		
		Calendar c = Calendar.getInstance();
		int dateTimeMinOfDay = c.get(Calendar.HOUR_OF_DAY)*60+c.get(Calendar.MINUTE);   //本地当前时间
		
		// Example with off before on: off 01:00 (60), on 07:00 (420), now 03:00 (180) lies inside
		// the window, so off becomes 1500, the on value is 1500-420 = 1080 (18h) and the off value
		// is 420-180 = 240 (4h).
		if(offTimeMin<onTimeMin)                                                         //关机时间小于开机数据
		{
			if(offTimeMin<=dateTimeMinOfDay && dateTimeMinOfDay<onTimeMin)               //当前时刻关机
			{
				offTimeMin+=1440;
				smdt.setOnTime(offTimeMin-onTimeMin);                                    //开机时长
				smdt.setOffTime(onTimeMin-dateTimeMinOfDay);                             //关机时长
			}
			else if(dateTimeMinOfDay>=onTimeMin)
			{
				// Past today's on time, this counts toward tomorrow's off time.
				smdt.setOnTime(offTimeMin+1440-dateTimeMinOfDay);
			}
			else
			{
				smdt.setOnTime(offTimeMin-dateTimeMinOfDay);
			}
		}
		else if(offTimeMin>onTimeMin)                                                    //关机时间大于开机数据
		{
			if(dateTimeMinOfDay<onTimeMin)                                               //当前距离下次开关机的开关机时间
			{
				smdt.setOnTime(offTimeMin-onTimeMin);
				smdt.setOffTime(onTimeMin-dateTimeMinOfDay);
			}
			else if(dateTimeMinOfDay>=offTimeMin)                                        //当前时间超过关机，更新关机时间(小于开机)
			{
				smdt.setOnTime(offTimeMin-onTimeMin);
				smdt.setOffTime(onTimeMin+1440-dateTimeMinOfDay);
			}
			else                                                                       
			{
				smdt.setOnTime(offTimeMin-dateTimeMinOfDay);
			}
		}
		else
		{
			smdt=null;                //开关机时间不能相同
		}
		return smdt;
	}
	
	/**
	 * 开机任务
	 * @param dt
	 * @param dateTime
	 * @return
	 */
	private static boolean isDarDutyTime(DutyTime dt,Calendar dateTime)
	{
		// Compares now with today's date at dt's start. With a lenient Calendar, a shifted hour
		// such as 56 rolls two days ahead, so later-day blocks test false, and a time in the same
		// minute as the start also counts as not started.
		Calendar onCalendar = (Calendar) dateTime.clone();
		onCalendar.set(Calendar.HOUR_OF_DAY, dt.timeonHour);
		onCalendar.set(Calendar.MINUTE, dt.timeonMin);
		if(dateTime.after(onCalendar))
		{
			return true;
		}
		
		return false;
	}

	public static class SMDTDutyTime {
		/**
		 * Any pair that a branch does not set keeps this default of 0 h 3 m.
		 */
		public byte on_h = 0;
		public byte on_m = 3;
		public byte off_h = 0;
		public byte off_m = 3;
		
		/**
		 * Integer division and remainder split the minutes; for example, 185 gives 3 and 5. The
		 * byte cast keeps only the low 8 bits, which is why the first getDutyTime caps at 7620.
		 */
		final void setOffTime(int minutes) {
			off_h = (byte) (minutes / 60);
			off_m = (byte) (minutes % 60);
		}

		final void setOnTime(int minutes)
		{
			on_h = (byte) (minutes / 60);
			on_m = (byte) (minutes % 60);
		}
		
		@Override
		public String toString() {
			// Prints off before on without zero padding; for example, " 3:0 - 2:0".
			return String.format(" %d:%d - %d:%d", off_h, off_m, on_h, on_m);
		}

	}
	
}
