/*
 * Wraps PlayerService operations that look up, register and update a player record keyed by device
 * id, covering its name, IP address, and attribute lists or groups. Every method forwards its
 * arguments unchanged to the inherited callTyped together with the service and operation names.
 * The endpoint URL given to the constructor is the only state.
 */
package com.obreria.player.remote2;

import com.obreria.models.db.PlayerAttributeModel;
import com.obreria.models.db.PlayerModel;
import com.obreria.player.remote.RemoteClient;

import java.util.ArrayList;

public final class PlayerClient extends RemoteClient{
	public PlayerClient(String endpointUrl) {
		super(endpointUrl);
	}
	
	/// <summary>
    /// 获取播放器信息
    /// </summary>
    /// <param name="deviceId">mac地址</param>
    public PlayerModel findByDeviceId(String deviceId){
    	// The typed result of callTyped is returned as is, so any null it yields reaches the
    	// caller.
    	return callTyped(PlayerModel.class, "PlayerService", "FindByDeviceId", deviceId);
    }

    /// <summary>
    /// 注册信息
    /// </summary>
    public boolean register(PlayerModel item){
    	Boolean result = callTyped(Boolean.class, "PlayerService", "Register", item);
    	// A null Boolean from the call is mapped to false, so a refused registration looks the
    	// same as no answer. The update methods below follow the same rule.
    	return result == null ? false : result.booleanValue();
    }

    /// <summary>
    /// 更改名称
    /// </summary>
    /// <param name="deviceId">mac地址</param>
    /// <param name="name">名称</param>
    public boolean updateName(String deviceId, String name){
    	Boolean result = callTyped(Boolean.class, "PlayerService", "UpdateName", deviceId, name);
    	return result == null ? false : result.booleanValue();
    }
    /// <summary>
    /// 更新属性信息
    /// </summary>
    /// <param name="deviceId">mac地址</param>
    public boolean updateAttributes(String deviceId, ArrayList<PlayerAttributeModel> attributes){
    	Boolean result = callTyped(Boolean.class, "PlayerService", "UpdateAttribute", deviceId, attributes);
    	return result == null ? false : result.booleanValue();
    }

    /// <summary>
    /// 更改Ip地址
    /// </summary>
    /// <param name="ipAddress">ip地址</param>
    public boolean updateIp(String ipAddress){
    	// Unlike the other updates, this one sends only the IP address, with no device id.
    	Boolean result = callTyped(Boolean.class, "PlayerService", "UpdateIp", ipAddress);
    	return result == null ? false : result.booleanValue();
    }

    /// <summary>
    /// 删除属性分组
    /// </summary>
    /// <param name="deviceId">mac地址</param>
    /// <param name="group">分组</param>
    public boolean removeAttributeGroup(String deviceId, String group){
    	Boolean result = callTyped(Boolean.class, "PlayerService", "RemoveAttributeGroup", deviceId, group);
    	return result == null ? false : result.booleanValue();
    }
    /**
     * Sends the whole attribute list under UpdateAttributeGroup, whereas updateAttributes sends it
     * under UpdateAttribute.
     */
    public boolean updateAttributeGroup(String deviceId, ArrayList<PlayerAttributeModel> attributes){
    	Boolean result = callTyped(Boolean.class, "PlayerService", "UpdateAttributeGroup", deviceId, attributes);
    	return result == null ? false : result.booleanValue();
    }
}
