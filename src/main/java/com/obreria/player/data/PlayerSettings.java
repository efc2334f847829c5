package com.obreria.player.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.obreria.player.runtime.ServiceLocator;
import com.obreria.player.service.action.ActionManager;

import java.io.File;

/**
 * 播放器设置。
 *
 */
public class PlayerSettings {
	// 服务器IP地址
	private String serverIp = "";
	// 已加载设置标记
	private boolean loaded = false;

	// 服务器端口
	private int serverPort = 6100;
	// 终端名
	private String remoteName = "";
	// 终端别名
	private String localName = "";
	// 数据挂卸路径
	private String mountPath = "";

	/**
	 * 获取服务器IP地址
	 * @return
	 */
	public synchronized final String getServerIp() {
		// The IP is read from the "player" preferences while the field is empty. Since the stored
		// default is non-empty, this read normally happens once.
		if (serverIp.equals("")) {
			serverIp = ((PlayerContext)ServiceLocator.getService(1)).getContext()
					.getSharedPreferences("player", Context.MODE_PRIVATE).getString("server_ip", "192.168.1.5");
		}
		return serverIp;
	}

	/**
	 * 设置服务器端口
	 * @param value
	 */
	public synchronized final void setServerPort(int value) {
		// An unchanged value skips the commit. The field is updated before the value is stored.
		if (serverPort == value) {
			return;
		}

		serverPort = value;
		((PlayerContext)ServiceLocator.getService(1)).getContext()
		.getSharedPreferences("player", Context.MODE_PRIVATE).edit().putInt("server_port", value).commit();
		applyServer();
	}

	/**
	 * 设置服务器IP地址
	 * @param value
	 */
	public synchronized final void setServerIp(String value) {
		if (serverIp.equals(value)) {
			return;
		}

		serverIp = value;
		((PlayerContext)ServiceLocator.getService(1)).getContext()
		.getSharedPreferences("player", Context.MODE_PRIVATE).edit().putString("server_ip", value).commit();
		applyServer();
	}

	/**
	 * A changed server applies at once: the endpoint takes its host and device port, its web
	 * information is fetched first, and the schedulers start afresh (tasks queued for the old
	 * server would give up waiting for ready), so every job's next call goes to the new server.
	 */
	private void applyServer() {
		ServerEndpoint endpoint = (ServerEndpoint) ServiceLocator.getService(8);
		endpoint.setHost(getServerIp());
		endpoint.setDevicePort(getServerPort());
		endpoint.setReady(false);
		ActionManager.getInstance().reset();
		ActionManager.getInstance().getAction(10).onResult(true);
	}

	/**
	 * 设置远程终端名
	 * @param value
	 * @param context
	 */
	public synchronized final void setRemoteName(String value, Context context) {
		if (remoteName.equals(value)) {
			return;
		}

		remoteName = value;
		context.getSharedPreferences("player", Context.MODE_PRIVATE).edit().putString("player_remote_name", value).commit();
	}

	/**
	 * 初始化挂卸路径
	 * @param context
	 * @param value
	 * @return
	 */
	public synchronized final boolean initMountPath(Context context, String value) {
		boolean result = true;
		// Only the first call loads the server, port and names from preferences. Later calls go
		// straight to the path check.
		if (!loaded) {
			SharedPreferences prefs = context.getSharedPreferences("player", Context.MODE_PRIVATE);
			serverIp = prefs.getString("server_ip", "192.168.1.5");
			serverPort = prefs.getInt("server_port", 6100);

			remoteName = prefs.getString("player_remote_name", "");
			localName = prefs.getString("player_local_name", "");
			loaded = true;
		}

		if (value== null || TextUtils.isEmpty(value)) {
			result = false;
		} else {
			File storage = new File(value);
			// The path must be an existing, writable directory. Otherwise false is returned and
			// mountPath stays unchanged.
			if(storage.exists() && storage.isDirectory() && storage.canWrite()) {
				String oldPath = mountPath;
				// mountPath is set before getDataDir, so the data directory is built under the new
				// path. Example: "/mnt/sd" gives "/mnt/sd/obreria_player".
				mountPath = value;  
            	File dir = new File(getDataDir());
            	// The mount is stored once the data directory exists. If it cannot be created,
            	// the previous path is restored and false is returned.
            	if ((!dir.exists() || !dir.isDirectory()) && !dir.mkdirs()) {
            		mountPath = oldPath;
            		result = false;
            	} else {
            		context.getSharedPreferences("player", Context.MODE_PRIVATE).edit().putString("mount", mountPath).commit();
            	}
            } else {
            	result = false;
            }
		}	

        return result;
	}

	/**
	 * 获取服务器TCP端口
	 * @return
	 */
	public synchronized final int getServerPort() {
		// 6100 is both the default and the not-loaded marker, so a stored port of 6100 is re-read
		// on every call.
		if (serverPort == 6100) { // 可能还没有初始化
			serverPort = ((PlayerContext)ServiceLocator.getService(1)).getContext()
					.getSharedPreferences("player", Context.MODE_PRIVATE).getInt("server_port", 6100);
		}
		return serverPort;
	}

	/**
	 * 设置本地终端别名
	 * @param value
	 * @param context
	 */
	public synchronized final void setLocalName(String value, Context context) {
		if (localName.equals(value)) {
			return;
		}

		localName = value;	
		// With a null context the name changes in memory only.
		if (context != null) {
			context.getSharedPreferences("player", Context.MODE_PRIVATE).edit().putString("player_local_name", value).commit();
		}
	}

	/**
	 * 获取远程终端名
	 * @return
	 */
	public synchronized final String getRemoteName() {
		if (remoteName.equals("")) { // 可能还未初始化
			remoteName = ((PlayerContext)ServiceLocator.getService(1)).getContext()
					.getSharedPreferences("player", Context.MODE_PRIVATE).getString("player_remote_name", "");
		}
		return remoteName;
	}

	/**
	 * 获取本地终端别名
	 * @return
	 */
	public synchronized final String getLocalName() {
		if (localName.equals("")) { // 可能还未初始化
			localName = ((PlayerContext)ServiceLocator.getService(1)).getContext()
					.getSharedPreferences("player", Context.MODE_PRIVATE).getString("player_local_name", "");
		}
		return localName;
	}	

	/**
	 * 获取数据存储路径
	 * @return
	 */
	public synchronized final String getDataDir() {		
		return getMountPath() + "/obreria_player";
	}

	/**
	 * 获取挂卸路径
	 * @return
	 */
	public synchronized final String getMountPath() {
		// The path stays empty while no context is set, and getDataDir then returns
		// "/obreria_player".
		if (mountPath.equals("")) {
			Context context = ((PlayerContext)ServiceLocator.getService(1)).getContext();
			if (context != null) {
				mountPath = context.getSharedPreferences("player", Context.MODE_PRIVATE).getString("mount", "");
			}
		}
		return mountPath;
	}	
}
