/*
 * Checks the server for one advertisement id at most every 30 seconds and queues the ad's
 * resources for download when needed. It fetches the ad list when no local copy exists, or when
 * the server reports that the cached update time has changed. It then gives the model to the
 * download manager together with a receiver that publishes the model once the download is done.
 */
package com.obreria.player.service.datarequest;

import com.obreria.models.advertisement.AdvertisementListModel;
import com.obreria.player.data.PlayerContext;
import com.obreria.player.data.ProgramScheduler;
import com.obreria.player.data.ServerEndpoint;
import com.obreria.player.data.ServiceRegistry;
import com.obreria.player.runtime.ServiceLocator;
import com.obreria.player.device.DeviceUtils;
import com.obreria.player.remote2.AdListClient;

import java.util.Date;

/** 请求广告内容的 DataRequestTask */
public final class AdvertisementRequest extends DataRequest
{
	private Date lastRequestTime = new Date(0); // 上一次联机检查的时间

	@Override
	public void execute()
	{
		Date now = new Date(); // 现在时间
		Date dead = new Date(now.getTime() - 30000); // 当前减去30秒，即30秒内只允许一次
		// With the last check at 12:00:00, a call at 12:00:20 has dead = 11:59:50, which is
		// earlier than the last check, so it returns. A call at 12:00:31 has dead = 12:00:01, so
		// it goes on.
		if (this.lastRequestTime.after(dead)) {
			return; // 30秒内已检查过，直接返回
		}

		// The time is stamped before any network call, so a lookup that finds nothing also waits
		// the full 30 seconds.
		this.lastRequestTime = now;

		ProgramScheduler data = (ProgramScheduler) ServiceLocator.getService(4);
		ServerEndpoint server = (ServerEndpoint) ServiceLocator.getService(8);
		PlayerContext context = (PlayerContext) ServiceLocator.getService(1);
		ServiceRegistry app = (ServiceRegistry) ServiceLocator.getService(7);

		String hostUrl = server.getUrl();
		AdvertisementListModel oldModel;

		String deviceId = DeviceUtils.getDeviceId(context.getContext());
		String adId = super.getParameter();
		oldModel = data.getAdvertisement(adId); // 若在本地已有广告数据，则可以向服务器查询更新时间
		AdListClient adClient = new AdListClient(hostUrl);
		// 如果是第一次取广告，允许；若本地已有，则向服务器查询更新时间；更新时才取
		if (oldModel == null ? false : !adClient.isUpdateTimeChanged(adId, oldModel.getUpdateTime())) {
			return; // 既不是第一次，更新时间也没有超过本地缓存，返回不再继续
		}

		// 根据广告Id查找在这个设备上要播放的广告数据
		AdvertisementListModel adModel = adClient.findAdToPlay(adId, deviceId);
		// A null result queues nothing, and the next attempt comes after the rate limit.
		if (adModel != null) {
			AdvertisementReceiver receiver = new AdvertisementReceiver(this, app);
			app.getDownloadManager().addAdvertisement(adModel, receiver);
		}
	}
}
