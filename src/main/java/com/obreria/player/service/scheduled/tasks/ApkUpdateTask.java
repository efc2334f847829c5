/*
 * Checks the server for an unfinished update job for this device and downloads the file it names.
 * An apk or zip is then handed to the system by broadcast. Download callbacks feed progress into
 * the program log under the URL, and errors go to the task log. The HTTP client is created per job
 * and closed in the finally block. The outcome is passed to notifyResult, except on interruption,
 * which propagates.
 */
package com.obreria.player.service.scheduled.tasks;

import android.content.Context;
import android.content.Intent;
import android.net.http.AndroidHttpClient;
import android.util.Log;

import com.obreria.models.db.PlayerUpdateTaskModel;
import com.obreria.player.data.PlayerContext;
import com.obreria.player.data.PlayerSettings;
import com.obreria.player.data.ProgramLog;
import com.obreria.player.data.ServerEndpoint;
import com.obreria.player.runtime.ServiceLocator;
import com.obreria.player.service.action.ActionTask;
import com.obreria.player.device.DeviceUtils;
import com.obreria.player.download.DownloadListener;
import com.obreria.player.download.FileService;
import com.obreria.player.download.RemoteFileService;
import com.obreria.player.download.ServerChecker;
import com.obreria.player.remote2.PlayerUpdateTaskClient;

public final class ApkUpdateTask extends ActionTask implements DownloadListener {
	private String tag = this.getClass().getSimpleName();
	@Override
	public final void onStatus(final String url, final int status) {
		ProgramLog log = (ProgramLog) ServiceLocator.getService(3);
		log.updateProgress(url, 0.0f, status);
	}

	@Override
	public final void onComplete(final String url, long size) {
		ProgramLog log = (ProgramLog) ServiceLocator.getService(3);
		log.updateProgress(url, 1.0f, size);
	}

	@Override
	public final void onProgress(final String url, long received, long total) {
		ProgramLog log = (ProgramLog) ServiceLocator.getService(3);
		// If total is 0, float division gives NaN or Infinity rather than throwing, and that value
		// is logged as progress.
		log.updateProgress(url, (float) received / (float) total, total);
	}

	@Override
	public final void onError(String error) {
		super.log(error);
	}

	@Override
	public final boolean isReady() {
		ServerEndpoint endpoint = (ServerEndpoint) ServiceLocator.getService(8);
		// Blocks up to 5,000 ms for the endpoint; false leaves the task not ready.
		return endpoint.waitReady(1000 * 5);
	}

	@Override
	public final boolean execute() throws InterruptedException {
		boolean successful = false;
		AndroidHttpClient httpClient = null;
		try {
			PlayerContext context = (PlayerContext) ServiceLocator.getService(1);
			String macId = DeviceUtils.getDeviceId(context.getContext());
			String domain = ((ServerEndpoint) ServiceLocator.getService(8)).getUrl();
			PlayerUpdateTaskClient updateClient = new PlayerUpdateTaskClient(domain);
			PlayerUpdateTaskModel updateTask = updateClient.getUnfinishedTaskByMac(macId);
			// No pending job counts as success, so the scheduler treats the device as up to date.
			if (updateTask == null) {
				super.log(tag + "no update task");
				successful = true;
			} else {
				// The job is marked unknown before downloading. The strings returned by
				// setTaskFinished and setTaskError are later passed to ServerChecker.hasError: the
				// first after a successful download, the second after a failed one.
				updateClient.setTaskUnknown(updateTask.getId());
				String url = updateTask.getPackageName();
				super.log(tag + "url " + url);
				String finishedUrl = updateClient.setTaskFinished(updateTask.getId());
				String errorUrl = updateClient.setTaskError(updateTask.getId());

				// The job id becomes the HTTP client's user agent string.
				httpClient = AndroidHttpClient.newInstance(updateTask.getId());
				FileService fileService = new RemoteFileService(domain, this, httpClient);
				// The URL is appended directly after "/temp/apk", so a URL of "/a.apk" gives
				// "<dataDir>/temp/apk/a.apk".
				String path = ((PlayerSettings) ServiceLocator.getService(2)).getDataDir() + "/temp/apk" + url;

				ProgramLog log = (ProgramLog) ServiceLocator.getService(3);
				log.startRecord("update", "update", "update");
				log.addFile("update", url);

				successful = fileService.download(url, path);
				ServerChecker checker = new ServerChecker(httpClient);
				// A download whose URL ends in neither "apk" nor "zip" stays successful but
				// reports nothing to the server and leaves the log record open.
				if (successful) {
					// an apk is installed, a zip is flashed as firmware
					if (url.endsWith("apk")) {
						checker.hasError(finishedUrl);
						log.endRecord("update");
						Context clientContext = ((PlayerContext) ServiceLocator.getService(1)).getContext();
						Intent intent = new Intent("qihang.intent.action.INSTALL_APK");
						intent.putExtra("apk_full_path", path);
						clientContext.sendBroadcast(intent);
					} else if (url.endsWith("zip")) {
						checker.hasError(finishedUrl);
						log.endRecord("update");
						Context clientContext = ((PlayerContext) ServiceLocator.getService(1)).getContext();
						Intent intent = new Intent("android.intent.action.YS_UPDATE_FIRMWARE");
						intent.putExtra("img_path", path);
						clientContext.sendBroadcast(intent);
						Log.i("UpdateActionBroadcast", path);
						Log.i("UpdateApkAction", path);
					}
				} else {
					checker.hasError(errorUrl);
				}
			}

			super.log(tag + ":update apk " + successful);
		} catch (InterruptedException e) {
			throw e;
		} catch (Exception e) {
			super.log("Exception in " + tag + ":" + e.toString());
			successful = false;
			e.printStackTrace();
		} finally {
			if (httpClient != null) {
				httpClient.close();
			}
		}
		super.notifyResult(successful);
		return successful;
	}

}
