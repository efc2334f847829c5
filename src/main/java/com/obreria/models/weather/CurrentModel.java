/*
 * Holds one reading of current weather for a city as mutable fields, each with a getter and setter
 * that store or return it with no checks or conversion. Strings start empty, numbers start at zero
 * and each Date starts at the moment the object is built, so an unset field never reads as null.
 * Callers fill it through the setters and read it back through the getters; no method reads or
 * changes any other field.
 */
package com.obreria.models.weather;

import java.util.Date;

public class CurrentModel
{
	/**
	 * Starts empty rather than null, so callers can test for unset with isEmpty() without a null
	 * check.
	 */
	private String cityId="";
	/**
	 * Each of the three Date fields gets its own Date set to construction time, so a new model
	 * reports sunrise, sunset and last update as "now" until they are set.
	 */
	private Date sunRise=new Date();
	private Date sunSet=new Date();
	private double temperature=0.0;
	private double temperatureMin=0.0;
	private double temperatureMax=0.0;
	private double humidity=0.0;
	private double pressure=0.0;
	private double windSpeed=0.0;
	private String windSpeedName="";
	private double windDirection=0.0;
	private String windDirectionCode="";
	private String windDirectionName="";
	private String cloudName="";
	private double cloudValue=0.0;
	private double precipitationValue=0.0;
	private String precipitationType="";
	/**
	 * Plain int, unlike the other numeric readings, which are doubles.
	 */
	private int weatherNumber=0;
	private String weatherName="";
	private String weatherIcon="";
	private Date lastUpdate=new Date();

	public CurrentModel(){ }
	public String getCityId(){ return cityId;}
	public void setCityId(String cityId){this.cityId=cityId;}
	/**
	 * Returns the stored Date object itself, so changing it through the returned reference changes
	 * this model too.
	 */
	public Date getSunRise(){ return sunRise;}
	/**
	 * Stores whatever reference it is given, null included, which replaces the non-null default.
	 */
	public void setSunRise(Date sunRise){this.sunRise=sunRise;}
	public Date getSunSet(){ return sunSet;}
	public void setSunSet(Date sunSet){this.sunSet=sunSet;}
	public double getTemperature(){ return temperature;}
	public void setTemperature(double temperature){this.temperature=temperature;}
	public double getTemperatureMin(){ return temperatureMin;}
	public void setTemperatureMin(double temperatureMin){this.temperatureMin=temperatureMin;}
	public double getTemperatureMax(){ return temperatureMax;}
	public void setTemperatureMax(double temperatureMax){this.temperatureMax=temperatureMax;}
	public double getHumidity(){ return humidity;}
	public void setHumidity(double humidity){this.humidity=humidity;}
	public double getPressure(){ return pressure;}
	public void setPressure(double pressure){this.pressure=pressure;}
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
	public String getCloudName(){ return cloudName;}
	public void setCloudName(String cloudName){this.cloudName=cloudName;}
	public double getCloudValue(){ return cloudValue;}
	public void setCloudValue(double cloudValue){this.cloudValue=cloudValue;}
	public double getPrecipitationValue(){ return precipitationValue;}
	public void setPrecipitationValue(double precipitationValue){this.precipitationValue=precipitationValue;}
	public String getPrecipitationType(){ return precipitationType;}
	public void setPrecipitationType(String precipitationType){this.precipitationType=precipitationType;}
	public int getWeatherNumber(){ return weatherNumber;}
	public void setWeatherNumber(int weatherNumber){this.weatherNumber=weatherNumber;}
	public String getWeatherName(){ return weatherName;}
	public void setWeatherName(String weatherName){this.weatherName=weatherName;}
	public String getWeatherIcon(){ return weatherIcon;}
	public void setWeatherIcon(String weatherIcon){this.weatherIcon=weatherIcon;}
	/**
	 * Like the other Date getters, this hands out the shared instance rather than a copy.
	 */
	public Date getLastUpdate(){ return lastUpdate;}
	public void setLastUpdate(Date lastUpdate){this.lastUpdate=lastUpdate;}
}
