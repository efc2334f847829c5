/*
 * Downloads every resource file of one advertisement into the player's resource folder. Only when
 * all files succeed does it register the ad with the program scheduler and pass the model to the
 * listener. The download manager sets the model, logger and listener before run, and the watch
 * thread sets the token. The program log records the ad's start, its file list and its end, and it
 * also receives the progress callbacks that the file service reports.
 */
package com.obreria.player.service.download;

import android.net.http.AndroidHttpClient;

import com.obreria.models.advertisement.AdvertisementListModel;
import com.obreria.player.callback.ResultCallback;
import com.obreria.player.data.PlayerContext;
import com.obreria.player.data.PlayerSettings;
import com.obreria.player.data.ProgramLog;
import com.obreria.player.data.ProgramScheduler;
import com.obreria.player.data.ServerEndpoint;
import com.obreria.player.runtime.ServiceLocator;
import com.obreria.player.device.DeviceUtils;
import com.obreria.player.download.DownloadListener;
import com.obreria.player.download.FileService;
import com.obreria.player.download.HttpFileDownloader;
import com.obreria.player.download.RemoteFileService;

import java.io.File;
import java.io.IOException;
import java.util.Set;

/** 任务：取广告资源并存放到缓存目录 */
final class AdvertisementDownloadTask implements DownloadListener, DownloadTask
{
	private AdvertisementListModel model = null; // 广告模型
	private DownloadLogger logger = null; // 日志输出
	private ResultCallback listener = null;
	/**
	 * The watch thread sets this from the fetched token before run, and downloadResources uses it
	 * to choose the file service.
	 */
	private int token = 0;

	/** 日志输出 */
	private void log(String msg)
	{
		if (this.logger != null) {
			this.logger.log(msg);
		}
	}

	/** 判断目标路径是否位于指定目录之内 */
	private static boolean isInsideFolder(String baseDir, String path)
	{
		try {
			String base = new File(baseDir).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			// Canonical paths resolve '..' segments, and the appended separator stops a sibling
			// such as /d/resource2 from matching /d/resource. For base /d/resource, the path
			// /d/resource/../x becomes /d/x and fails.
			return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * 下载广告模型所需资源
	 *
	 * @param model 广告模型
	 * @param httpClient 连接
	 *
	 * @return true if download all successful, else false
	 */
	private boolean downloadResources(AdvertisementListModel model, AndroidHttpClient httpClient) throws InterruptedException
	{
		ProgramLog pl = (ProgramLog) ServiceLocator.getService(3);
		PlayerContext context = (PlayerContext) ServiceLocator.getService(1);
		pl.startRecord(model.getId(), model.getName(), "advertisement");

		ServerEndpoint server = (ServerEndpoint) ServiceLocator.getService(8);
		String hostUrl = server.getUrl();
		FileService fs = null;
		// A token of -2 uses RemoteFileService without a token or device id. Any other value goes
		// to HttpFileDownloader with both.
		if (token == -2) {
			fs = new RemoteFileService(hostUrl, this, httpClient);
		} else {
			fs = new HttpFileDownloader(hostUrl, this, token, DeviceUtils.getDeviceId(context.getContext()),
					httpClient);
		}

		Set<String> resources = model.getResources();
		boolean allDownloaded = true;

		// Every file is registered with the program log before any download starts.
		for (String fn : resources) {
			pl.addFile(model.getId(), fn);
		}

		// After the first failed download, the rest are skipped and allDownloaded stays false. A path
		// rejected by isInsideFolder is skipped without changing allDownloaded.
		for (String fn : resources) {
			if (allDownloaded) {
				log(fn + " started");
				PlayerSettings cfg = (PlayerSettings) ServiceLocator.getService(2);
				String resourceDir = cfg.getDataDir() + "/resource";
				// The name is appended as is. A name like /img/a.png becomes the data dir plus
				// /resource/img/a.png, while a.png becomes the data dir plus /resourcea.png, which
				// fails the check below.
				String localPath = resourceDir + fn;
				if (!isInsideFolder(resourceDir, localPath)) {
					log(fn + " skipped: invalid resource path");
					continue;
				}
				allDownloaded = fs.download(fn, localPath);
				log(fn + " completed");
			} else {
				allDownloaded = false; // prevent further download
			}
		}

		// The program log record is closed only when every download succeeded.
		if (allDownloaded) {
			pl.endRecord(model.getId());
		}

		return allDownloaded;
	}

	@Override
	public String getName()
	{
		return this.model != null ? this.model.getName() : null;
	}

	@Override
	public void setToken(int token)
	{
		this.token = token;
	}

	@Override
	public void setListener(ResultCallback listener)
	{
		this.listener = listener;
	}

	@Override
	public void setLogger(DownloadLogger logger)
	{
		this.logger = logger;
	}

	@Override
	public void setResult(Object result)
	{
		if (result instanceof AdvertisementListModel) {
			this.model = (AdvertisementListModel) result;
		} else {
			this.model = null;
		}
	}

	@Override
	public void onStatus(String key, int statusCode)
	{
		ProgramLog pl = (ProgramLog) ServiceLocator.getService(3);
		pl.updateProgress(key, 0.0f, statusCode);
	}

	@Override
	public void onComplete(String key, long len)
	{
		ProgramLog pl = (ProgramLog) ServiceLocator.getService(3);
		pl.updateProgress(key, 1.0f, len);
	}

	@Override
	public void onProgress(String key, long read, long len)
	{
		ProgramLog pl = (ProgramLog) ServiceLocator.getService(3);
		pl.updateProgress(key, (float) read / len, len);
	}

	@Override
	public Object getResult()
	{
		return this.model;
	}

	@Override
	public void onError(String message)
	{
		log(message);
	}

	@Override
	public boolean needsToken()
	{
		return true;
	}

	@Override
	public boolean run() throws InterruptedException
	{
		if (this.model != null) {
			log("begin ad task name = " + model.getName());
			boolean value = true;
			AndroidHttpClient httpClient = null;
			try {
				// The ad id is passed as the client's user-agent string, and the finally block
				// below closes the client on every path.
				httpClient = AndroidHttpClient.newInstance(model.getId());
				value = downloadResources(this.model, httpClient);

				if (value) {
					ProgramScheduler scheduler = (ProgramScheduler) ServiceLocator.getService(4);
					scheduler.addAdvertisement(model);
					log("download ad task succeeded!");
				} else {
					log("download ad task failed!");
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				if (ex instanceof InterruptedException) {
					log("download thread interrupted exception");
				} else {
					log("download thread exception");
				}
				// The finally block still closes the client. The listener is skipped because the
				// code after the try is never reached.
				throw ex; // 记录后重新抛出，结束下载线程
			} finally {
				if (httpClient != null) {
					httpClient.close();
				}
			}

			log("end ad task name = " + model.getName());
			if (value && listener != null) {
				listener.onResult(model);
			}
			return value;
		} else {
			log("ad task is null. finished!");
		}

		// With no model there is nothing to do, and returning true tells the download thread to
		// remove the task from the queue.
		return true;
	}

}
