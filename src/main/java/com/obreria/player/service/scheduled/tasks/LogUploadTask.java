/*
 * Prunes week-old debug and statistic files from the file logger, then uploads the listed
 * remaining files for this device. Each file is deleted locally only once its upload succeeds.
 * Interruption is checked before every delete and upload attempt and propagates out of execute.
 * Any other exception counts as failure.
 */
package com.obreria.player.service.scheduled.tasks;

import com.obreria.common.thread.ThreadTool;
import com.obreria.player.data.FileLogger;
import com.obreria.player.data.PlayerContext;
import com.obreria.player.data.ServerEndpoint;
import com.obreria.player.runtime.ServiceLocator;
import com.obreria.player.service.action.ActionTask;
import com.obreria.player.device.DeviceUtils;
import com.obreria.player.download.FileUploader;

import java.io.File;
import java.util.Date;
import java.util.List;

public final class LogUploadTask extends ActionTask {
	private String tag;

	public LogUploadTask() {
		this.tag = this.getClass().getSimpleName();
	}

	@Override
	public final boolean isReady() {
		ServerEndpoint endpoint = (ServerEndpoint) ServiceLocator.getService(8);
		return endpoint.waitReady(1000 * 5);
	}

	/**
	 * On failure the file stays on disk, so a later run can retry it.
	 */
	private static boolean uploadFile(String domain, String path, String type, String macId) throws InterruptedException {
		FileUploader uploader = new FileUploader(domain);
		boolean successful = uploader.uploadFile(path, type, macId);
		if(successful) {
			File file = new File(path);
			file.delete();
		}
		return successful;
	}

	@Override
	public final boolean execute() throws InterruptedException {
		boolean successful = false;
		try {
			PlayerContext context = (PlayerContext) ServiceLocator.getService(1);
			FileLogger logger = (FileLogger) ServiceLocator.getService(5);
			ServerEndpoint endpoint = ((ServerEndpoint) ServiceLocator.getService(8));
			String macId = DeviceUtils.getDeviceId(context.getContext());

			String domain = endpoint.getUrl();
			Date now = new Date();
			// Local midnight of the current day, built from the year, month and day fields.
			Date today = new Date(now.getYear(), now.getMonth(), now.getDate());
			// 86,400,000 ms per day times 7 is 604,800,000 ms, which still fits in an int.
			final long week = 86400000 * 7;
			Date lastWeek = new Date(today.getTime() - week);

			// drop files older than a week
			List<String> oldDebugFiles = logger.listDebugFiles(lastWeek);
			for(String file : oldDebugFiles) {
				ThreadTool.checkInterruped();
				super.log("delete " + file);
				File f = new File(file);
				f.delete();
			}

			List<String> oldLogFiles = logger.listLogFiles(lastWeek);
			for(String file : oldLogFiles) {
				ThreadTool.checkInterruped();
				super.log("delete " + file);
				File f = new File(file);
				f.delete();
			}

			// upload the rest, up to ten attempts per file
			List<String> files = logger.listDebugFiles(today);
			for(String file : files) {
				// After ten failed attempts, the file is left in place and the loop moves on
				// without marking the run failed.
				for(int i = 0; i < 10; i++) {
					ThreadTool.checkInterruped();
					if(uploadFile(domain, file, "debug", macId)) {
						super.log("updateLog " + file);
						break;
					}
				}
			}

			files = logger.listLogFiles(today);
			for(String file : files) {
				for(int i = 0; i < 10; i++) {
					ThreadTool.checkInterruped();
					if(uploadFile(domain, file, "statistic", macId)) {
						super.log("updateLog " + file);
						break;
					}
				}
			}

			// Reached once both loops finish, whether or not every upload succeeded.
			successful = true;
			super.log(tag + ":upload log " + successful);
		} catch (InterruptedException e) {
			throw e;
		} catch (Exception e) {
			super.log("Exception in " + tag + ":" + e.toString());
			e.printStackTrace();
		}
		super.notifyResult(successful);
		return successful;
	}
}
