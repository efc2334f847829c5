/*
 * Holds one forecast entry for a city as mutable fields, each with a getter and setter that store
 * or return it unchanged. Strings start empty, numbers start at zero and the date starts at
 * construction time, so no field reads as null until a setter puts null in. Unlike the
 * current-weather model, it carries its own id next to cityId and keeps four separate temperatures
 * for day, night, morning and evening, plus a minimum and maximum. It has no sunrise, sunset or
 * last-update fields.
 */
package com.obreria.models.weather;

import java.util.Date;

public class ForecastModel
{
	/**
	 * Separate from cityId, so several entries for the same city can each be told apart by their
	 * own id.
	 */
	private String id="";
	private String cityId="";
	/**
	 * Starts as the moment the object is built, not as an empty or null date; a forecast left
	 * unset reads as dated "now".
	 */
	private Date date=new Date();
	/**
	 * Only int field; every other numeric reading here is a double.
	 */
	private int weatherNumber=0;
	private String weatherName="";
	private String weatherIcon="";
	private double precipitationValue=0.0;
	private String precipitationType="";
	private double windSpeed=0.0;
	private String windSpeedName="";
	private double windDirection=0.0;
	private String windDirectionCode="";
	private String windDirectionName="";
	/**
	 * The four part-of-day temperatures are independent fields; nothing here checks them against
	 * temperatureMin or temperatureMax.
	 */
	private double temperatureDay=0.0;
	private double temperatureNight=0.0;
	private double temperatureMorn=0.0;
	private double temperatureEve=0.0;
	private double temperatureMin=0.0;
	private double temperatureMax=0.0;
	private double humidity=0.0;
	private double pressure=0.0;
	private String cloudName="";
	private double cloudValue=0.0;


	public ForecastModel() { }
	public String getId(){ return id;}
	public void setId(String id){this.id=id;}
	public String getCityId(){ return cityId;}
	public void setCityId(String cityId){this.cityId=cityId;}
	/**
	 * Returns the stored Date itself, so a caller that mutates it also changes this forecast.
	 */
	public Date getDate(){ return date;}
	/**
	 * Accepts null without complaint, which replaces the non-null default.
	 */
	public void setDate(Date date){this.date=date;}
	public int getWeatherNumber(){ return weatherNumber;}
	public void setWeatherNumber(int weatherNumber){this.weatherNumber=weatherNumber;}
	public String getWeatherName(){ return weatherName;}
	public void setWeatherName(String weatherName){this.weatherName=weatherName;}
	public String getWeatherIcon(){ return weatherIcon;}
	public void setWeatherIcon(String weatherIcon){this.weatherIcon=weatherIcon;}
	public double getPrecipitationValue(){ return precipitationValue;}
	public void setPrecipitationValue(double precipitationValue){this.precipitationValue=precipitationValue;}
	public String getPrecipitationType(){ return precipitationType;}
	public void setPrecipitationType(String precipitationType){this.precipitationType=precipitationType;}
	public double getWindSpeed(){ return windSpeed;}
	public void setWindSpeed(double windSpeed){this.windSpeed=windSpeed;}
	public String getWindSpeedName(){ return windSpeedName;}
	public void setWindSpeedName(String windSpeedName){this.windSpeedName=windSpeedName;}
	public double getWindDirection(){ return windDirection;}
	public void setWindDirection(double windDirection){this.windDirection=windDirection;}
	public String getWindDirectionCode(){ return windDirectionCode;}
	public void setWindDirectionCode(String windDirectionCode){this.windDirectionCode=windDirectionCode;}
	public String getWindDirectionName(){ return windDirectionName;}
	public void setWindDirectionName(String windDirectionName){this.windDirectionName=windDirectionName;}
	public double getTemperatureDay(){ return temperatureDay;}
	public void setTemperatureDay(double temperatureDay){this.temperatureDay=temperatureDay;}
	public double getTemperatureNight(){ return temperatureNight;}
	public void setTemperatureNight(double temperatureNight){this.temperatureNight=temperatureNight;}
	public double getTemperatureMorn(){ return temperatureMorn;}
	public void setTemperatureMorn(double temperatureMorn){this.temperatureMorn=temperatureMorn;}
	public double getTemperatureEve(){ return temperatureEve;}
	public void setTemperatureEve(double temperatureEve){this.temperatureEve=temperatureEve;}
	public double getTemperatureMin(){ return temperatureMin;}
	public void setTemperatureMin(double temperatureMin){this.temperatureMin=temperatureMin;}
	public double getTemperatureMax(){ return temperatureMax;}
	public void setTemperatureMax(double temperatureMax){this.temperatureMax=temperatureMax;}
	public double getHumidity(){ return humidity;}
	public void setHumidity(double humidity){this.humidity=humidity;}
	public double getPressure(){ return pressure;}
	public void setPressure(double pressure){this.pressure=pressure;}
	public String getCloudName(){ return cloudName;}
	public void setCloudName(String cloudName){this.cloudName=cloudName;}
	public double getCloudValue(){ return cloudValue;}
	public void setCloudValue(double cloudValue){this.cloudValue=cloudValue;}
}
