/*
 * Models one daily time window, the weekdays it applies to and an enabled flag, and converts it to
 * and from the text form "HH:MM-HH:MM|d,d|true". The String constructor parses that form and
 * toString writes it back, so new DutyTime(x.toString()) copies a window; the scheduler relies on
 * this to make shifted copies. compareTo orders instances by start minute. writeToParcel and the
 * private constructor carry a window between Android components as a Bundle inside a Parcel.
 */
package com.obreria.models.dutytime;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * 限制时间模型
 *
 */
@SuppressLint("DefaultLocale")
public class DutyTime implements Parcelable ,Comparable<DutyTime>
{
	
	  /**
	   * String.matches requires the whole string to fit: two-digit times, at least one weekday
	   * digit from 0 to 7 with optional commas, and a literal true or false. For example,
	   * "08:00-12:30|1,2,3|true" matches, while "8:00-12:30|1|true" and "08:00-09:00||true" do
	   * not.
	   */
	  public static String regex= "[0-9][0-9]:[0-9][0-9]\\-[0-9][0-9]:[0-9][0-9]\\|([0-7],?)+\\|(true|false)$";

	  /**
	   * 关机时间的时、分
	   */
	  public int timeonHour = 0, timeonMin = 0;
	  /**
	   * 开机时间的时、分
	   */
	  public int timeoffHour = 24, timeoffMin = 0;
	  
	  /**
	   * 生效的星期，1~7 代表周一到周日
	   */
	  public int[] timeGroupNum;
	  
	  /**
	   * 是否生效
	   */
	  public boolean isEnable = false;
	  
	  
	/** 
	 * @param onHour 关机时
	 * @param onMin 关机分
	 * @param offHour 开机时
	 * @param offMin 开机分
	 * @param days	生效的星期
	 *    1~7:分别代表 周一到周日
	 * @param _isEnable 是否生效
	 */
	public DutyTime(int onHour, int onMin, int offHour, int offMin,
			int[] days,boolean _isEnable) 
	{
		super();
		this.timeonHour = onHour;
		this.timeonMin = onMin;
		this.timeoffHour = offHour;
		this.timeoffMin = offMin;
		this.timeGroupNum = days;
		this.isEnable = _isEnable;
	}
	
	/**
	 * Splits on '|' into times, days and flag, then splits each time on ':'; every part must be an
	 * integer or parseInt throws. An empty days part gives an empty array. Hours are not
	 * range-checked, so "56:00" parses to hour 56, which the scheduler's shifted copies depend on.
	 */
	public DutyTime(String source) 
	{
		String[] split = source.split("\\|");
		String[] sourceOff_On = split[0].split("-");
		String[] sourceOff_Time = sourceOff_On[0].split(":");
		timeonHour = Integer.parseInt(sourceOff_Time[0]);
		timeonMin = Integer.parseInt(sourceOff_Time[1]);
		
		String[] sourceOn_Time = sourceOff_On[1].split(":");
		timeoffHour = Integer.parseInt(sourceOn_Time[0]);
		timeoffMin = Integer.parseInt(sourceOn_Time[1]);

		if (split[1].equals(""))
			timeGroupNum=new int[0];
		else{
			String[] s = split[1].split(",");
			timeGroupNum = new int[s.length];
			for (int i = 0; i < s.length; i++) {
				timeGroupNum[i] = Integer.parseInt(s[i]);
			}
		}
		isEnable= Boolean.parseBoolean(split[2]);
	}

	@Override
	public int compareTo(DutyTime another) 
	{
		// Compares start times in minutes since midnight; for example, 08:30 (510) sorts before
		// 09:00 (540). End times and weekdays do not affect the order.
		return this.timeonHour * 60 + timeonMin - another.timeonHour * 60 - another.timeonMin;
	}
	@Override
	public int describeContents() 
	{
		return 0;
	}
	
	
	private DutyTime(Parcel in) 
	{
		// Reads the same keys that writeToParcel stores, so the key names must stay identical in
		// both methods, while their order does not matter.
		Bundle b = in.readBundle();
		this.timeonHour =b.getInt("timeonHour");
		this.timeonMin = b.getInt("timeonMin");
		this.timeoffHour = b.getInt("timeoffHour");
		this.timeoffMin = b.getInt("timeoffMin");
		this.timeGroupNum= b.getIntArray("timeGroupNum");
		this.isEnable =	b.getBoolean("isEnable");
	}

	public static final Creator<DutyTime> CREATOR = new Creator<DutyTime>() {

		@Override
		public DutyTime[] newArray(int size) 
		{
			return new DutyTime[size];
		}

		@Override
		public DutyTime createFromParcel(Parcel source) 
		{
			return new DutyTime(source);
		}
	};

	@Override
	public void writeToParcel(Parcel dest, int flags) 
	{
		Bundle b = new Bundle();
		b.putInt("timeonHour", this.timeonHour);
		b.putInt("timeonMin", this.timeonMin);
		b.putInt("timeoffHour", this.timeoffHour);
		b.putInt("timeoffMin", this.timeoffMin);
		b.putIntArray("timeGroupNum", this.timeGroupNum);
		b.putBoolean("isEnable", this.isEnable);
		dest.writeBundle(b);
	}
	
	/**
	 * %02d pads to at least two digits, and larger hours print in full; for example, 167 gives
	 * "167:00", which the String constructor still parses.
	 */
	public String getDarTime(){return String.format("%02d:%02d-%02d:%02d",timeonHour,timeonMin,timeoffHour,timeoffMin);}
	/**
	 * Joins weekdays with commas and no trailing comma; an empty array gives "", which the parser
	 * turns back into an empty array.
	 */
	public String getRule(){
		StringBuilder ret = new StringBuilder();
		for(int i=0;i<this.timeGroupNum.length;i++) {
			ret.append(this.timeGroupNum[i]);
			if(i!=this.timeGroupNum.length-1) ret.append(",");
		}
		return ret.toString();

	}
	/**
	 * Returns the internal array, so callers' edits change this window.
	 */
	public int[] getRuleArray(){
		return this.timeGroupNum;
	}
	public String getEnable(){return String.valueOf(this.isEnable);}
	
	@Override
	public String toString() 
	{
		StringBuilder retstr = new StringBuilder();
		retstr.append(getDarTime());
		retstr.append("|");
		retstr.append(getRule());
		retstr.append("|");
		retstr.append(getEnable());
		return retstr.toString();
	}
}
