/*
 * Answers the player components' IDataProvider calls by routing string-keyed requests to
 * ServiceLocator services, device helpers and app resources. getData handles lookups by type:
 * server address, device id, weather, attributes, volume, advertisements and one drawable. setData
 * logs statistics or subscribes receivers to updates from the data routine. Bitmaps go through a
 * single BitmapLoader. Idle time counts from construction or from the last markActive call.
 */
package com.obreria.player.runtime;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.obreria.models.db.ProgramModel;
import com.obreria.models.network.AuthorizationModel;
import com.obreria.models.programdata.ElementData;
import com.obreria.models.programdata.ElementDataHelper;
import com.obreria.player.R;
import com.obreria.player.data.AttributeStore;
import com.obreria.player.data.FileLogger;
import com.obreria.player.data.PlayerContext;
import com.obreria.player.data.PlayerSettings;
import com.obreria.player.data.ProgramScheduler;
import com.obreria.player.data.ServerEndpoint;
import com.obreria.player.data.ServiceRegistry;
import com.obreria.player.data.WeatherCache;
import com.obreria.player.device.DeviceUtils;
import com.obreria.player.device.VolumeUtils;
import com.obreria.player.service.datarequest.DataRoutine;
import com.obreria.playercomponents.core.IDataProvider;
import com.obreria.validate.SoftValidate;

import java.util.Date;

/**
 * 播放器数据提供者
 */
public final class PlayerDataProvider implements IDataProvider {

	private Context context;
	/**
	 * getIdleMilliseconds subtracts this from the current time.
	 */
	private Date lastActivity;
	private BitmapLoader bitmapLoader;

	public PlayerDataProvider(Context context) {
		this.lastActivity = new Date();
		this.bitmapLoader = new BitmapLoader();
		this.context = context;
	}

	/**
	 * 记录活动
	 */
	public final void markActive() {
		this.lastActivity = new Date();
	}

	@Override
	public final AuthorizationModel getAuthorization() {
		// The authorization is derived from the device id through SoftValidate: the id gives a
		// code, and the code plus the context give the model.
		String deviceId = DeviceUtils.getDeviceId(this.context);
		String code = SoftValidate.instance().getCode(deviceId);
		return SoftValidate.instance().getAuthorization(code, this.context);
	}

	@Override
	public final Bitmap getBitmap(String path, int width, int height) {
		return this.bitmapLoader.decodeScaled(path, width, height);
	}

	@Override
	public final Object getData(String type, Object... args) {
		// Types match case-insensitively. An unknown type, a missing or non-String argument, or
		// any exception (for example a service that came back null) ends in null.
		try {
			// Callers must pass this key exactly as written here, case aside. It returns the IP
			// configured in PlayerSettings, while server_ip reads ServerEndpoint.
			if ("cofig_server_ip".equalsIgnoreCase(type)) {
				PlayerSettings settings = (PlayerSettings) ServiceLocator
						.getService(2);
				return settings.getServerIp();
			} else if ("server_ip".equalsIgnoreCase(type)) {
				ServerEndpoint endpoint = (ServerEndpoint) ServiceLocator
						.getService(8);
				return endpoint.getHost();
			} else if ("server_web_port".equalsIgnoreCase(type)) {
				ServerEndpoint endpoint = (ServerEndpoint) ServiceLocator
						.getService(8);
				int port = endpoint.getPort();
				// A port of 0 is returned as an empty string; a port of 8080 gives "8080".
				if (port == 0) {
					return "";
				} else {
					return String.valueOf(port);
				}
			} else if ("device_id".equalsIgnoreCase(type)) {
				return DeviceUtils.getDeviceId(this.context);
			} else if ("weather".equalsIgnoreCase(type)) {
				// Weather lookups need the area name as a String first argument.
				if (args.length > 0 && args[0] instanceof String) {
					String areaName = (String) args[0];
					WeatherCache cache = (WeatherCache) ServiceLocator
							.getService(9);
					return cache.getForecast(areaName);
				}
			} else if ("current_weather".equalsIgnoreCase(type)) {
				if (args.length > 0 && args[0] instanceof String) {
					String areaName = (String) args[0];
					WeatherCache cache = (WeatherCache) ServiceLocator
							.getService(9);
					return cache.getCurrent(areaName);
				}
			} else if ("player_attribute".equalsIgnoreCase(type)) {
				if (args.length > 0 && args[0] instanceof String) {
					String key = (String) args[0];
					AttributeStore store = (AttributeStore) ServiceLocator
							.getService(10);
					return store.getAttribute(key);
				}
			} else if ("volume".equalsIgnoreCase(type)) {
				PlayerContext pContext = (PlayerContext) ServiceLocator
						.getService(1);
				// Volume is read through the Context held by PlayerContext (service 1), not
				// through this provider's own context.
				return VolumeUtils.getVolume(pContext.getContext());
			} else if ("advertisement".equalsIgnoreCase(type)) {
				if (args.length > 0 && args[0] instanceof String) {
					String key = (String) args[0];
					ProgramScheduler scheduler = (ProgramScheduler) ServiceLocator
							.getService(4);
					return scheduler.getAdvertisement(key);
				}
			} else if ("resource".equalsIgnoreCase(type)) {
				if (args.length > 0 && args[0] instanceof String) {
					String resourceName = (String) args[0];
					// Only highlight_rectangle is known; any other name falls through to null.
					if (resourceName.equals("highlight_rectangle")) {
						return this.context.getResources().getDrawable(R.drawable.hightlight_rectangle);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}

	@Override
	public final ElementData getElementData(String xml) {
		// Looks up the program by name in ProgramScheduler and parses its XML. Empty XML or a
		// parse error gives null.
		try {
			ProgramScheduler scheduler = (ProgramScheduler) ServiceLocator
					.getService(4);
			ProgramModel program = scheduler
					.getProgramByName(xml);
			if (program != null) {
				String data = program.getXml();
				return (data == null || TextUtils.isEmpty(data)) ? null : ElementDataHelper
						.parse(data);
			}
		} catch (Exception e) {
			// unreadable program data yields no element data
		}

		return null;
	}

	@Override
	public final String getFilePrefix() {
		PlayerSettings settings = (PlayerSettings) ServiceLocator
				.getService(2);
		// Resources live under the settings data directory; a data dir of /data/p gives
		// /data/p/resource.
		return settings.getDataDir() + "/resource";
	}

	@Override
	public final long getIdleMilliseconds() {
		return new Date().getTime() - this.lastActivity.getTime();
	}

	@Override
	public final void notifyPlayerHide() {
		// Hiding the player marks the device offline, the reverse of BeatThread's heartbeat.
		DeviceUtils.setTimeOnline(this.context, false);
	}

	@Override
	public final void setData(String type, Object... args) {
		if ("statistic".equalsIgnoreCase(type)) {
			FileLogger logger = (FileLogger) ServiceLocator
					.getService(5);
			// Statistics are dropped if the FileLogger service is unavailable. The whole argument
			// array is passed to the logger as it is.
			if (logger != null) {
				logger.log(args);
			}
		} else if ("listener".equalsIgnoreCase(type)) {
			// A listener request needs four arguments: data type, action, caller id and an
			// IDataReceiver. Anything shorter or of the wrong types is ignored without notice.
			if (args.length < 4) {
				return;
			}

			if (!(args[0] instanceof String) || !(args[1] instanceof String)
					|| !(args[2] instanceof String)
					|| !(args[3] instanceof IDataReceiver)) {
				return;
			}

			String dataType = (String) args[0];
			String action = (String) args[1];
			String caller = (String) args[2];
			IDataReceiver receiver = (IDataReceiver) args[3];

			DataRoutine dataRoutine = ((ServiceRegistry) ServiceLocator
					.getService(7)).getDataRoutine();

			String subType = null;

			// Only weather, current_weather and advertisement can be subscribed. The subtype is
			// always the lowercase name, so "Weather" becomes "weather".
			if ("weather".equalsIgnoreCase(dataType)) {
				subType = "weather";
			} else if ("current_weather".equalsIgnoreCase(dataType)) {
				subType = "current_weather";
			} else if ("advertisement".equalsIgnoreCase(dataType)) {
				subType = "advertisement";
			}

			if (subType != null) {
				// Any action other than add or remove does nothing.
				if ("add".equalsIgnoreCase(action)) {
					dataRoutine.subscribe(subType, caller, receiver);
				} else if ("remove".equalsIgnoreCase(action)) {
					dataRoutine.unsubscribe(subType, caller, receiver);
				}
			}
		}
	}
}
