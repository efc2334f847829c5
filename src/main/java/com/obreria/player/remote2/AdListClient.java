/*
 * Wraps two AdListService operations for a player: fetching the content list to play, and asking
 * whether that list changed since a given time. Each method passes its arguments as they are to
 * the inherited callTyped, along with the service and operation names.
 */
package com.obreria.player.remote2;

import com.obreria.models.advertisement.AdvertisementListModel;
import com.obreria.player.remote.RemoteClient;

import java.util.Date;

/// <summary>
/// 播放列表管理
/// </summary>
public final class AdListClient extends RemoteClient{
	
	public AdListClient(String endpointUrl) {
		super(endpointUrl);
	}
	
	/// <summary>
    /// 查找要播放的内容列表。
    /// </summary>
    /// <param name="deviceId">播放器识别码</param>
    /// <param name="lastUpdateTime">上一次信息的时间戳</param>
    public AdvertisementListModel findAdToPlay(String deviceId, String lastUpdateTime){
    	return callTyped(AdvertisementListModel.class, "AdListService", "FindAdToPlay", deviceId, lastUpdateTime);
    }
    
    /// <summary>
    /// 是否更新
    /// </summary>
    /// <param name="deviceId">播放器识别嘛</param>
    /// <param name="lastUpdateTime">上一次信息的时间戳</param>
    public boolean isUpdateTimeChanged(String deviceId, Date lastUpdateTime){
    	Boolean result = callTyped(Boolean.class, "AdListService", "IsUpdateTimeChange", deviceId, lastUpdateTime);
    	// A null result from the call is read as false, meaning no change.
    	return result == null ? false : result.booleanValue();
    }
}
