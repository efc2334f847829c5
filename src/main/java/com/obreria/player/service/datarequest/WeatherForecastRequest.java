/*
 * Fetches the weather forecast for one region at most once an hour. When a cached forecast exists,
 * it first asks the server whether that forecast changed. It downloads the full forecast on a
 * change or when nothing is cached, then caches it and publishes it as a list.
 */
package com.obreria.player.service.datarequest;

import com.obreria.models.weather.ForecastModel;
import com.obreria.player.data.ServerEndpoint;
import com.obreria.player.data.ServiceRegistry;
import com.obreria.player.data.WeatherCache;
import com.obreria.player.runtime.ServiceLocator;
import com.obreria.player.remote2.WeatherClient;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** 请求天气预报数据的 DataRequestTask */
final class WeatherForecastRequest extends DataRequest
{
	private Date lastRequestTime = new Date(0); // 上一次联机检查的时间

	@Override
	public void execute()
	{
		Date now = new Date(); // 现在时间
		Date dead = new Date(now.getTime() - 3600000); // 当前减去1小时(60分钟 * 60秒 * 1000)
		if (this.lastRequestTime.after(dead))
			return; // 1小时内已检查过，直接返回

		// The time is stamped before the lookups. On failure below it is rewound to now - 55 min,
		// so the next fetch comes five minutes later instead of an hour later.
		this.lastRequestTime = now;

		ServerEndpoint server = (ServerEndpoint) ServiceLocator.getService(8);
		String hostUrl = server.getUrl();
		WeatherClient client = new WeatherClient(hostUrl); // 创建天气客户端
		String regionId = this.getParameter(); // 获得地区Id

		WeatherCache data = (WeatherCache) ServiceLocator.getService(9);
		ServiceRegistry app = (ServiceRegistry) ServiceLocator.getService(7);

		boolean flag;

		// 取第一条数据的日期
		List<ForecastModel> oldForecast = data.getForecast(regionId);
		if (null == oldForecast || oldForecast.size() == 0) {
			flag = true; // oldForecast为空，自然不存在第一条记录，查询一下
		} else { // 只要有一条记录，就查询一下时间
			// Only the date of the first cached entry is sent to decide whether the forecast has
			// changed.
			flag = client.isForecastChanged(regionId, oldForecast.get(0).getDate());
		}
		if (!flag) {
			return; // 既不是第一次，更新时间也没有超过本地缓存，返回不再继续
		}

		// 查最新的预报
		ForecastModel[] forecastNew = client.findForecast(regionId);

		// A null or empty array counts as a failure, so an empty forecast is never cached or
		// published.
		if (forecastNew != null && forecastNew.length != 0) {
			List<ForecastModel> forecast = new ArrayList<ForecastModel>();
			for (ForecastModel fm : forecastNew) {
				forecast.add(fm);
			}
			data.putForecast(regionId, forecast);
			// 发布
			app.getDataRoutine().publish(this.getType(), this.getParameter(), forecast);
			this.lastRequestTime = now;
		} else {
			// 失败时，5分钟后再次查询
			this.lastRequestTime = new Date(dead.getTime() + 300000);
		}
	}

}
