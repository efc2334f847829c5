/*
 * Wraps ProgramSendService for a device: reading its insert-playback records and updating the send
 * state of one record by id, each through the inherited callTyped.
 */
package com.obreria.player.remote2;

import com.obreria.models.db.ProgramSendModel;
import com.obreria.player.remote.RemoteClient;

/// <summary>
/// 插播状态
/// </summary>
public final class ProgramSendClient  extends RemoteClient{
	public ProgramSendClient(String endpointUrl) {
		super(endpointUrl);
	}

	/// <summary>
    /// 更新插播状态
    /// </summary>
    /// <param name="deviceId">mac地址</param>
    /// <param name="id">插播id</param>
    public boolean updateSendState(String deviceId, String id){
    	// boolean.class types the call as Boolean, and a null result reads as false.
    	Boolean result = callTyped(boolean.class, "ProgramSendService", "UpdateSendState", deviceId, id);
    	return result == null ? false : result.booleanValue();
    }
    /// <summary>
    /// 查找插播记录
    /// </summary>
    /// <param name="deviceId">mac地址</param>
    public ProgramSendModel[] findByDeviceId(String deviceId){
    	// A null from callTyped is returned as is, not replaced by an empty array.
    	return callTyped(ProgramSendModel[].class, "ProgramSendService", "FindByDeviceId", deviceId);
    }
}
