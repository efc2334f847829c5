/*
 * Downloads the media files for one program send and reports the send's state to the server. run
 * takes the ProgramSendModel given through setResult and marks the send as sending. It then calls
 * syncProgram for each contained ProgramModel over one shared HTTP client; syncProgram removes
 * stale local files through cleanFile, records the file list in ProgramLog and downloads each file
 * into the resource directory. The download callbacks feed progress into ProgramLog, and once
 * every program is synced the send is saved to the scheduler, marked success and passed to the
 * listener. setResult and setToken must be called before run, because run reads program and
 * downloadMode.
 */
package com.obreria.player.service.download;

import android.net.http.AndroidHttpClient;

import com.obreria.models.db.ProgramModel;
import com.obreria.models.db.ProgramSendModel;
import com.obreria.models.programdata.ElementData;
import com.obreria.models.programdata.ElementDataHelper;
import com.obreria.player.callback.ResultCallback;
import com.obreria.player.data.PlayerContext;
import com.obreria.player.data.PlayerSettings;
import com.obreria.player.data.ProgramLog;
import com.obreria.player.data.ProgramScheduler;
import com.obreria.player.data.ServerEndpoint;
import com.obreria.player.device.DeviceUtils;
import com.obreria.player.download.DownloadListener;
import com.obreria.player.download.FileService;
import com.obreria.player.download.HttpFileDownloader;
import com.obreria.player.download.RemoteFileService;
import com.obreria.player.remote2.ProgramSendClient;
import com.obreria.player.runtime.ServiceLocator;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * 节目下载任务
 * 
 */
final class ProgramTask implements DownloadListener, DownloadTask {
	/**
	 * The send being downloaded; null when setResult got anything else, in which case run only
	 * logs and returns true.
	 */
	private ProgramSendModel program = null;
	private DownloadLogger logger = null;
	private ResultCallback listener = null;
	/**
	 * Set by setToken; -2 selects RemoteFileService in syncProgram, and any other value is passed
	 * on to HttpFileDownloader.
	 */
	private int downloadMode = 0;

	// 递归读取list下所有的文件
	private void loadFile(File dir, ArrayList<File> list,
			ArrayList<File> dirlist) {
		// Walks depth-first and adds each directory to dirlist before its own contents, so parents
		// precede children; files ending in .hash stay out of list because cleanFile deletes them
		// beside their data file.
		File[] array = dir.listFiles();
		for (File file : array) {
			if (file.isDirectory()) {
				dirlist.add(file);
				loadFile(file, list, dirlist);
			} else {
				if (!file.getPath().endsWith(".hash")) {
					list.add(file);
				}
			}
		}
	}

	/**
	 * Writes only to the logger set through setLogger and drops the message when none is set.
	 */
	private void logBoth(String message) {
		if (logger != null) {
			logger.log(message);
		}
	}

	// 判断目标路径是否位于基准目录之下
	private static boolean isWithin(File base, File target) {
		try {
			// Canonical paths resolve .. and links, so a root such as "/../x" is caught; requiring
			// a separator after basePath keeps a sibling like resource2 from passing as being
			// under resource, and an IOException counts as outside.
			String basePath = base.getCanonicalPath();
			String targetPath = target.getCanonicalPath();
			return targetPath.equals(basePath)
					|| targetPath.startsWith(basePath + File.separator);
		} catch (IOException ex) {
			return false;
		}
	}

	// 清除所有不需要的文件
	private void cleanFile(String root, ArrayList<String> noDeleteList) {
		PlayerSettings settings = (PlayerSettings) ServiceLocator
				.getService(2);
		// root is relative to the resource directory and starts with a separator, e.g. "/img"
		// gives dataDir/resource/img.
		File older = new File(settings.getDataDir() + "/resource" + root);
		if (!isWithin(new File(settings.getDataDir() + "/resource"), older)) {
			logBoth("invalid path " + root);
			return;
		}

		ArrayList<File> fileList = new ArrayList<File>();
		ArrayList<File> dirList = new ArrayList<File>();
		ArrayList<File> noDeleteFileList = new ArrayList<File>();
		if (older.exists()) {
			loadFile(older, fileList, dirList);
		}
		int fileCount = fileList.size();
		// A file is kept only when its path string equals dataDir/resource plus one entry exactly;
		// with root "/img", entry "/img/a.png" keeps dataDir/resource/img/a.png.
		for (int i = 0; i < fileCount; ++i) {
			File file = fileList.get(i);
			Iterator<String> iter = noDeleteList.iterator();
			while (iter.hasNext()) {
				String noDeleteFilePath = settings.getDataDir() + "/resource"
						+ iter.next();
				if (file.getPath().equals(noDeleteFilePath)) {
					noDeleteFileList.add(file);
				}
			}
		}
		// Every other file is deleted together with its .hash sidecar, if one exists.
		for (int i = 0; i < fileCount; ++i) {
			File file = fileList.get(i);
			if (!noDeleteFileList.contains(file)) {
				logBoth("delete " + file.getAbsolutePath());
				file.delete();
				File hashFile = new File(file.getAbsoluteFile() + ".hash");
				if (hashFile.exists()) {
					hashFile.delete();
				}
			}
		}
		int dirCount = dirList.size();
		// Only directories already empty are removed; since parents come before children in
		// dirList, a parent emptied by deleting its child in this loop stays until a later run.
		for (int i = 0; i < dirCount; ++i) {
			if (dirList.get(i).list().length == 0) {
				dirList.get(i).delete();
			}
		}
	}

	private boolean syncProgram(ProgramModel program,
			AndroidHttpClient androidHttpClient) throws InterruptedException {
		// files are single resources named in the program XML, while folders are remote
		// directories whose whole contents are wanted.
		ElementData data = ElementDataHelper.parse(program.getXml());
		HashSet<String> files = new HashSet<String>();
		Set<String> folders = new HashSet<String>();
		ElementDataHelper.collectFiles(files, folders, data);
		ProgramLog record = (ProgramLog) ServiceLocator
				.getService(3);
		PlayerContext context = (PlayerContext) ServiceLocator
				.getService(1);
		record.startRecord(program.getId(), program.getName(), "program");
		ServerEndpoint server = (ServerEndpoint) ServiceLocator
				.getService(8);
		String server_url = server.getUrl();
		FileService downloader = null;
		// -2 表示使用远程文件服务
		if (downloadMode == -2) {
			downloader = new RemoteFileService(server_url, this, androidHttpClient);
		} else {
			downloader = new HttpFileDownloader(server_url, this, downloadMode,
					DeviceUtils.getDeviceId(context.getContext()),
					androidHttpClient);
		}
		HashSet<String> allFIles = new HashSet<String>();
		allFIles.addAll(files);
		// 清除eleData中不用的文件
		for (String folder : folders) {
			// Each folder is listed on the server first, and local files under it that the listing
			// lacks are deleted before any download starts.
			ArrayList<String> folderList = downloader.listFiles(folder);
			cleanFile(folder, folderList);
			// The set drops duplicates, so a file named both directly and through a folder is
			// recorded and downloaded once.
			allFIles.addAll(folderList);
		}
		for (String file : allFIles) {
			record.addFile(program.getId(), file);
		}
		boolean isOK = true;
		// The check at the loop head stops after the first failed download and leaves the
		// remaining files untried; a path outside the resource directory is only logged and
		// skipped and does not count as a failure.
		for (String file : allFIles) {
			if (!isOK) {
				break;
			}
			String resourceDir = ((PlayerSettings) ServiceLocator
					.getService(2)).getDataDir() + "/resource";
			String target = resourceDir + file;
			if (!isWithin(new File(resourceDir), new File(target))) {
				logBoth("invalid path " + file);
				continue;
			}
			logBoth(file + " started");
			isOK = downloader
					.download(
							file,
							target);
			logBoth(file + " completed");
		}
		// endRecord is reached only when every file downloaded; after a failure the record stays
		// open.
		if (isOK) {
			record.endRecord(program.getId());
		}
		return isOK;
	}

	@Override
	public final String getName() {
		// Null until setResult supplies a ProgramSendModel.
		return program != null ? program.getName() : null;
	}

	@Override
	public final void setToken(int token) {
		this.downloadMode = token;
	}

	@Override
	public final void setListener(ResultCallback listener) {
		this.listener = listener;
	}

	@Override
	public final void setLogger(DownloadLogger logger) {
		this.logger = logger;
	}

	@Override
	public final void setResult(Object result) {
		if (result instanceof ProgramSendModel) {
			this.program = (ProgramSendModel) result;
		} else {
			this.program = null;
		}
	}

	@Override
	public final boolean needsToken() {
		// Only normal and reserved sends ask for a token.
		String type = program.getType();
		return "normal".equals(type) || "reserved".equals(type);
	}

	@Override
	public final boolean run() throws InterruptedException {
		boolean result = true;
		if (program != null) {
			logBoth("begin task name = " + program.getName());
			AndroidHttpClient client = null;
			try {
				ProgramScheduler scheduler = (ProgramScheduler) ServiceLocator.getService(4);
				String server_url = ((ServerEndpoint) ServiceLocator.getService(8)).getUrl();
				ProgramSendClient sendClient = new ProgramSendClient(
						server_url);
				// The server sees sending before any download starts; success or failed is set
				// further down.
				sendClient.updateSendState(program.getId(), "sending");
				if (program.getPrograms() != null
						&& program.getPrograms().size() > 0) {
					// One client per run, with the send id as its user agent, is shared by all
					// programs and closed in finally.
					client = AndroidHttpClient.newInstance(program.getId());
					Iterator<ProgramModel> iter = program.getPrograms()
							.iterator();
					while (iter.hasNext()) {
						ProgramModel obj = iter.next();
						// && short-circuits, so once one program fails the rest are not synced;
						// with three programs and the second failing, the third is skipped.
						result = result && syncProgram(obj, client);
					}
				}
				// A normal or reserved send with no programs returns true here, before scheduler
				// save, the "success" state and the listener.
				if ((program.getType().equals("normal") || program.getType()
						.equals("reserved"))
						&& ((program.getPrograms() == null) || (program
								.getPrograms().size() == 0))) {
					return true;
				}
				if (result) {
					logBoth("download finished!");
					try {
						// Saving to the scheduler happens only after all downloads succeeded.
						// Any failure here other than an interrupt marks the send failed.
						scheduler.saveProgram(program);
					} catch (Exception ex) {
						logBoth("download finished! isOk==false");
						result = false;
					}
				}
				if (result) {
					sendClient.updateSendState(program.getId(), "success");
				} else{
					sendClient.updateSendState(program.getId(), "failed");
					logBoth("update state failed!");
				}
			} catch (InterruptedException ex) {
				ex.printStackTrace();
				logBoth("download thread interrupted exception");
				// rethrow passes on the original InterruptedException unchanged, and the finally
				// block still closes the client.
				throw rethrow(ex);
			} catch (Exception ex) {
				ex.printStackTrace();
				logBoth("download thread exception");
				// Other exceptions are logged and propagate, skipping the state update and the
				// listener below.
				throw ex;
			} finally {
				if (client != null) {
					client.close();
				}
			}
			logBoth("end task name = " + program.getName());
			// The listener hears only about successful sends.
			if (result && listener != null) {
				listener.onResult(program);
			}
		} else {
			logBoth("task is null. finished!");
		}
		return result;
	}

	// 重新抛出受检异常而不需声明
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The cast to T is unchecked and erased, so the throwable leaves as it is without a throws
		// clause for it; the RuntimeException return type only lets callers write throw
		// rethrow(...).
		throw (T) thrown;
	}

	@Override
	public final Object getResult() {
		return program;
	}

	/**
	 * A status update stores progress 0 and passes the status code where the size would go.
	 */
	@Override
	public final void onStatus(String name, int status) {
		((ProgramLog) ServiceLocator.getService(3))
				.updateProgress(name, 0, status);
	}

	/**
	 * Marks the file fully done with progress 1 and its size.
	 */
	@Override
	public final void onComplete(String name, long size) {
		((ProgramLog) ServiceLocator.getService(3))
				.updateProgress(name, 1, size);
	}

	/**
	 * Progress is a fraction of one: 512 of 2048 bytes gives 0.25; with a size of 0 the float
	 * division gives Infinity or NaN instead of throwing.
	 */
	@Override
	public final void onProgress(String name, long downloded, long size) {
		((ProgramLog) ServiceLocator.getService(3))
				.updateProgress(name, (float) downloded / (float) size, size);
	}

	@Override
	public final void onError(String message) {
		logBoth(message);
	}
}
