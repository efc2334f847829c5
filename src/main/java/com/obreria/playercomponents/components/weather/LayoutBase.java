/*
 * Shared helpers for the weather layouts: temperature text in a chosen unit, and a day-or-night
 * test from sunrise and sunset.
 */
package com.obreria.playercomponents.components.weather;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Date;

abstract class LayoutBase implements IFragmentLayout{

	/*package*/ LayoutBase(){}
	
	private String unit = "C";
	
	/**
	 * Input is treated as kelvin: K shows it unchanged, F converts to Fahrenheit, and any other
	 * unit converts to Celsius. Example: 293.15 with unit C gives "20.0°C"; exactly 0 prints " --
	 * " plus the unit.
	 */
	protected String getTemperature(double Temperature){
		String temperatureStr = "";
		double temp = Temperature;
		if("K".equalsIgnoreCase(unit)){
			temperatureStr = "°K";
		} else if("F".equalsIgnoreCase(unit)){
			temp = 1.8*(Temperature-273.15)+32;
			temperatureStr = "°F";
		} else {
			temp = Temperature-273.15;
			temperatureStr = "°C";
		}
		
		if(Temperature != 0){
			DecimalFormat df = new DecimalFormat(".0");
			return df.format(temp)+temperatureStr;
		} else {
			return " -- "+temperatureStr;
		}
	}
	
	protected boolean isDaytime(double longtitude, Date sunRise, Date sunSet){
		// timeArea is the zone's raw hour offset minus the longitude rounded to 15-degree zones;
		// offset 8 and longitude 116.4 give 8 - 8 = 0.
		int timeArea = ((Calendar.getInstance()).getTimeZone().getRawOffset()/(60*60*1000))-(int)(Math.floor((longtitude/15)+0.5));
		Date date = new Date();
		date.setTime(date.getTime()-timeArea*60*60*1000);
		long now = date.getTime()%(60*60*1000*24);
		long sunrise = sunRise.getTime()%(60*60*1000*24);
		long sunset = sunSet.getTime()%(60*60*1000*24);
		
		// All three are UTC times of day in ms. When sunset is not after sunrise, the day crosses
		// UTC midnight, so either side counts; equal times count as night.
		if(sunset > sunrise ? (now>sunrise && now<sunset) : (now>sunrise || now<sunset)){
			return true;
		}
		
		return false;
	}
	
	protected boolean isDaytime(Date sunRise, Date sunSet){
		Date date = Calendar.getInstance().getTime();
		long now = date.getTime() % (24*60*60*1000);
		long sunrise = sunRise.getTime() % (24*60*60*1000);
		long sunset = sunSet.getTime() % (24*60*60*1000);
		if(sunset > sunrise){
			if(now>sunrise && now<sunset){
				return true;
			}
		} else {
			if(now>sunrise || now<sunset){
				return true;
			}
		}
		return false;
	}
	
	public void setUnit(String temperatureUnit){
		unit = temperatureUnit;
	}
}
