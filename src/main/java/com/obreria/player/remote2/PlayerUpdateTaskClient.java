/*
 * Wraps PlayerUpdateTaskService for one device: fetching its unfinished update task, resetting it
 * to an unknown state, and producing request strings that mark it finished or failed. The first
 * two methods call callTyped directly. The last two only return what buildUrl builds.
 */
package com.obreria.player.remote2;

import com.obreria.models.db.PlayerUpdateTaskModel;
import com.obreria.player.remote.RemoteClient;

/// <summary>
/// 更新任务管理
/// </summary>
public final class PlayerUpdateTaskClient extends RemoteClient{
	public PlayerUpdateTaskClient(String endpointUrl) {
		super(endpointUrl);
	}
	
	/// <summary>
    /// 根据mac地址获取未完成的任务
    /// </summary>
    /// <param name="deviceId">mac地址</param>
    public PlayerUpdateTaskModel getUnfinishedTaskByMac(String deviceId){
    	return callTyped(PlayerUpdateTaskModel.class, "PlayerUpdateTaskService", "GetUnfinishedTaskByMac", deviceId);
    }
    /// <summary>
    /// 重设未完成任务
    /// </summary>
    /// <param name="deviceId">mac地址</param>
    public int setTaskUnknown(String deviceId){
    	// int.class gives callTyped an Integer result, and a null one becomes 0.
    	Integer result = callTyped(int.class, "PlayerUpdateTaskService", "SetTaskUnkown", deviceId);
    	return result == null ? 0 : result.intValue();
    }
    /// <summary>
    /// 设置任务完成
    /// </summary>
    /// <param name="deviceId">mac地址</param>
    public String setTaskFinished(String deviceId){
    	// Nothing is sent from here; the caller gets the built string, and any request is left to
    	// it. setTaskError works the same way.
    	return buildUrl("PlayerUpdateTaskService", "SetTaskFinished", deviceId);
    }
    /// <summary>
    /// 任务失败
    /// </summary>
    /// <param name="deviceId">mac地址</param>
    public String setTaskError(String deviceId){
    	return buildUrl("PlayerUpdateTaskService", "SetTaskError", deviceId);
    }
}
