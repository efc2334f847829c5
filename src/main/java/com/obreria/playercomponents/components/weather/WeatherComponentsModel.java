/*
 * Bundles a city name, its current conditions and its forecast list for the layouts. The
 * constructor replaces a null model or list with an empty default, while the setters store what
 * they are given.
 */
package com.obreria.playercomponents.components.weather;

import com.obreria.models.weather.CurrentModel;
import com.obreria.models.weather.ForecastModel;

import java.util.ArrayList;
import java.util.List;

class WeatherComponentsModel {
	private String					name			= "";
	private CurrentModel			current			= new CurrentModel();
	private List<ForecastModel>		forecastList	= new ArrayList<ForecastModel>();
	
	public WeatherComponentsModel(String name_, CurrentModel current_, List<ForecastModel> forecastList_) {
		name = name_;
		if (current_ != null) {
			current = current_;
		}
		
		if (forecastList_ != null) {
			forecastList = forecastList_;
		}
	}
	
	/**
	 * Equal means the same current last-update time and the same forecast dates in the same order,
	 * after checking that the sizes match. The name is ignored, and an exception while reading a
	 * forecast date makes the result false.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		if (!(obj instanceof WeatherComponentsModel)) {
			return false;
		}
		WeatherComponentsModel other = (WeatherComponentsModel) obj;
		boolean retValue = current.getLastUpdate().getTime() == other.current.getLastUpdate().getTime();
		boolean retValue_temp = false;
		if (forecastList.size() == other.forecastList.size()) {
			for (int i = 0, j = forecastList.size(); i < j; i++) {
				try {
					retValue_temp = forecastList.get(i).getDate().getTime() == other.forecastList.get(i).getDate().getTime();
					if (retValue && retValue_temp) {
						retValue = true;
					} else {
						retValue = false;
					}
					if (!retValue) {
						break;
					}
				} catch (Exception e) {
					retValue = false;
					break;
				}
			}
		} else {
			retValue = false;
		}
		return retValue;
	}

	/**
	 * Uses only the last-update time, which equals requires to match, so equal models hash alike.
	 */
	@Override
	public int hashCode() {
		return Long.valueOf(current.getLastUpdate().getTime()).hashCode();
	}
	
	public CurrentModel getCurrent() {
		return current;
	}
	
	public List<ForecastModel> getForecastList() {
		return forecastList;
	}
	
	public String getName() {
		return name;
	}
	
	public void setCurrent(CurrentModel current) {
		this.current = current;
	}
	
	public void setForecastList(List<ForecastModel> forecastList) {
		this.forecastList = forecastList;
	}
	
}
