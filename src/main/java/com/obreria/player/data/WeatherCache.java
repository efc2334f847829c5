/*
 * Wraps the weather store of the cache package. It creates the store on first use and passes
 * current conditions and forecasts through by location, with each call synchronized on this
 * wrapper.
 */
package com.obreria.player.data;

import com.obreria.models.weather.CurrentModel;
import com.obreria.models.weather.ForecastModel;

import java.util.List;

/**
 * 天气信息内存存储。
 *
 */
public class WeatherCache {

	/**
	 * The name is fully qualified because this class has the same simple name; it stays null until
	 * getStore first runs.
	 */
	com.obreria.player.cache.WeatherCache store = null;

	private com.obreria.player.cache.WeatherCache getStore() {
		if (store == null) {
			store = new com.obreria.player.cache.WeatherCache();
		}
		return store;
	}

	/**
	 * 获取当前天气对象
	 * @param location 城市
	 * @return
	 */
	public synchronized final CurrentModel getCurrent(String location) {
		return getStore().getCurrent(location);
	}

	/**
	 * 保存当前天气
	 * @param location
	 * @param current
	 */
	public synchronized final void putCurrent(String location, CurrentModel current) {
		getStore().putCurrent(location, current);
	}

	/**
	 * 保存天气预告
	 * @param location
	 * @param forecasts
	 */
	public synchronized final void putForecast(String location, List<ForecastModel> forecasts) {
		getStore().putForecasts(location, forecasts);
	}

	/**
	 * 获取天气预告
	 * @param location
	 * @return
	 */
	public synchronized final List<ForecastModel> getForecast(String location) {
		return getStore().getForecasts(location);
	}	
}
