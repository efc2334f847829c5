/*
 * Holds the Android context and the listener objects that other classes fetch through the service
 * locator. Each setter takes a one-permit semaphore around its assignment, while the getters read
 * the fields directly without it.
 */
package com.obreria.player.data;

import android.content.Context;

import com.obreria.player.listener.LicenseChecker;
import com.obreria.player.listener.PlaybackListener;
import com.obreria.player.listener.ProgramListener;
import com.obreria.player.listener.StatusListener;

import java.util.concurrent.Semaphore;

/**
 * 播放器上下文。包含数据存储接口、日志服务接口等。
 *
 */
public class PlayerContext {
	// 内部存储
	private PlaybackListener heartbeat;
	// 节目单
	private ProgramListener programQueue;
	// 播放单
	private LicenseChecker playlist;	
	// 日志上传接口
	private StatusListener remoteLogger;

	// 信号量
	private Semaphore lock = new Semaphore(1);

	/**
	 * AttributeStore, FileLogger and PlayerSettings read this through the service at key 1 to
	 * reach SharedPreferences; it stays null until setContext runs.
	 */
	private Context context;

	/**
	 * 获取Context
	 * @return
	 */
	public final Context getContext() {
		return context;
	}

	/**
	 * 保存Context对象
	 * @param value
	 */
	public final void setContext(Context value) {
		try {
			// If the wait is interrupted, the stack trace is printed and the method returns with
			// the field unchanged, so the new value is discarded.
			lock.acquire();
		} catch (InterruptedException e) {
			e.printStackTrace();
			return;
		}

		context = value;
		// The permit is released only on the path that acquired it, so the single permit stays
		// balanced.
		lock.release();
	}

	/**
	 * 保存日志上传接口
	 * @param remoteLogger
	 */
	public final void setRemoteLogger(StatusListener remoteLogger) {
		try {
			lock.acquire();
		} catch (InterruptedException e) {
			e.printStackTrace();
			return;
		}

		this.remoteLogger = remoteLogger;
		lock.release();
	}

	/**
	 * 保存心跳接口
	 * @param value
	 */
	public final void setHeartbeat(PlaybackListener value) {
		try {
			lock.acquire();
		} catch (InterruptedException e) {
			e.printStackTrace();
			return;
		}
		heartbeat = value;
		lock.release();
	}

	/**
	 * 保存节目调度接口
	 * @param value
	 */
	public final void setProgramQueue(ProgramListener value) {
		try {
			lock.acquire();
		} catch (InterruptedException e) {
			e.printStackTrace();
			return;
		}
		programQueue = value;
		lock.release();
	}

	/**
	 * 保存播放单接口
	 * @param value
	 */
	public final void setPlaylist(LicenseChecker value) {
		try {
			lock.acquire();
		} catch (InterruptedException e) {
			e.printStackTrace();
			return;
		}
		playlist = value;
		lock.release();
	}

	/**
	 * 获取播放单接口
	 * @return
	 */
	public final LicenseChecker getPlaylist() {
		return playlist;
	}

	/**
	 * 获取日志上传接口
	 * @return
	 */
	public final StatusListener getRemoteLogger() {
		// This can return null; FileLogger.logTagged checks for that before forwarding.
		return remoteLogger;
	}

	/**
	 * 获取节目调度接口
	 * @return
	 */
	public final ProgramListener getProgramQueue() {
		return programQueue;
	}

	/**
	 * 获取心跳接口
	 * @return
	 */
	public final PlaybackListener getHeartbeat() {
		return heartbeat;
	}
}
