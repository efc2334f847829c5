/*
 * Fetches current weather for one region at most once an hour and skips the download when the
 * server reports no change since the cached last-update time. A new result is cached and then
 * published to subscribers.
 */
package com.obreria.player.service.datarequest;

import com.obreria.models.weather.CurrentModel;
import com.obreria.player.data.ServerEndpoint;
import com.obreria.player.data.ServiceRegistry;
import com.obreria.player.data.WeatherCache;
import com.obreria.player.runtime.ServiceLocator;
import com.obreria.player.remote2.WeatherClient;

import java.util.Date;

/** 请求实况天气数据的 DataRequestTask */
final class CurrentWeatherRequest extends DataRequest
{
	private Date lastRequestTime = new Date(0); // 上一次联机检查的时间

	@Override
	public void execute()
	{
		Date now = new Date(); // 现在时间
		Date dead = new Date(now.getTime() - 3600000); // 当前减去1小时(60分钟 * 60秒 * 1000)
		if (this.lastRequestTime.after(dead))
			return; // 1小时内已检查过，直接返回

		// The time is stamped before the network calls, so an unchanged server answer or an
		// exception from the client also waits the full hour.
		this.lastRequestTime = now;

		ServerEndpoint server = (ServerEndpoint) ServiceLocator.getService(8);
		String hostUrl = server.getUrl();
		WeatherClient client = new WeatherClient(hostUrl); // 创建天气客户端
		String regionId = this.getParameter(); // 获得地区Id

		WeatherCache data = (WeatherCache) ServiceLocator.getService(9);
		ServiceRegistry app = (ServiceRegistry) ServiceLocator.getService(7);

		// 如果是第一次取，允许；若本地缓存里已有，则检查是否有新数据
		CurrentModel oldCurr = data.getCurrent(regionId);
		boolean flag = oldCurr == null ? true : client.isCurrentChanged(regionId, oldCurr.getLastUpdate());
		if (!flag) {
			return; // 既不是第一次，更新时间也没有超过本地缓存，返回不再继续
		}

		CurrentModel curr = client.findCurrent(regionId);
		// On failure the time is set to dead + 5 min, which is now - 55 min. The check above then
		// passes again five minutes from now, not an hour from now.
		if (curr != null) {
			data.putCurrent(regionId, curr);
			// 发布
			app.getDataRoutine().publish(this.getType(), this.getParameter(), curr);
			this.lastRequestTime = now;
		} else {
			// 失败时，5分钟后再次查询
			this.lastRequestTime = new Date(dead.getTime() + 300000);
		}
	}

}
