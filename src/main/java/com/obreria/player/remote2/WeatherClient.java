/*
 * Wraps WeatherService for a player: fetching the current weather and the forecast, and asking
 * whether either has changed since a given time. Each method passes its arguments unchanged to the
 * inherited callTyped with the service and operation names.
 */
package com.obreria.player.remote2;

import com.obreria.models.weather.CurrentModel;
import com.obreria.models.weather.ForecastModel;
import com.obreria.player.remote.RemoteClient;

import java.util.Date;

/// <summary>
/// 天气管理
/// </summary>
public final class WeatherClient extends RemoteClient{
	
	public WeatherClient(String endpointUrl) {
		super(endpointUrl);
	}

	/// <summary>
    /// 获取当前天气
    /// </summary>
    /// <param name="deviceId">播放器mac</param>
    public CurrentModel findCurrent(String deviceId){
    	return callTyped(CurrentModel.class, "WeatherService", "FindCurrent", deviceId);
    }

    /// <summary>
    /// 是否更新未来天气
    /// </summary>
    /// <param name="deviceId">播放器mac</param>
    /// <param name="lastUpdateTime">上次更新的时间戳</param>
    public boolean isForecastChanged(String deviceId, Date lastUpdateTime){
    	// boolean.class gives callTyped a Boolean result, and null is read as false, meaning no
    	// change. isCurrentChanged does the same.
    	Boolean result = callTyped(boolean.class, "WeatherService", "IsForecastChanged", deviceId, lastUpdateTime);
    	return result == null ? false : result.booleanValue();
    }

    /// <summary>
    /// 是否需要更新当前天气
    /// </summary>
    /// <param name="deviceId">播放器mac</param>
    /// <param name="lastUpdateTime">上次更新的时间戳</param>
    public boolean isCurrentChanged(String deviceId, Date lastUpdateTime){
    	Boolean result = callTyped(boolean.class, "WeatherService", "IsCurrentChanged", deviceId, lastUpdateTime);
    	return result == null ? false : result.booleanValue();
    }
    /// <summary>
    /// 预报
    /// </summary>
    /// <param name="deviceId">播放器mac</param>
    public ForecastModel[] findForecast(String deviceId){
    	// The array is returned as callTyped gives it, without replacing null with an empty array.
    	return callTyped(ForecastModel[].class, "WeatherService", "FindForecast", deviceId);
    }
}
