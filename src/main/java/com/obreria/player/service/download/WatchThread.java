/*
 * Drives the download manager's queue. When a task is at the head, it gets a token if the task
 * needs one, runs the task on a download thread and waits for it to finish. When the queue is
 * empty, it sends a token-abandon request to the server's device port and then waits again. cancel
 * sets the stop flag and interrupts the thread, which ends the loop.
 */
package com.obreria.player.service.download;

import com.obreria.constant.MessageType;
import com.obreria.models.network.TokenDataModel;
import com.obreria.player.data.PlayerContext;
import com.obreria.player.data.ServerEndpoint;
import com.obreria.player.runtime.ServiceLocator;
import com.obreria.player.service.action.ActionManager;
import com.obreria.player.device.DeviceUtils;
import com.obreria.player.download.TokenFetcher;
import com.obreria.serialization.MessageHelper;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * 监视线程, 查询taskQueue队列是否有任务，如果有任务就开启一个新的DownloadThread并等待它结束，
 * 否则向服务器发送一次令牌请求，然后等待唤醒信号
 */
final class WatchThread extends Thread
{
	final DownloadManager manager;
	private volatile boolean stop = false;

	public WatchThread(DownloadManager manager)
	{
		super("WatchThread");
		this.manager = manager;
	}

	public synchronized void cancel()
	{
		this.stop = true;
		this.interrupt();
	}

	@Override
	public void run()
	{
		while (!this.stop) {
			try {
				// Waits only when the queue is empty. The head is read again after waking and may
				// still be empty, which leads to the idle branch.
				if (this.manager.taskQueue.peek() == null) {
					this.manager.wakeSignal.waitOne();
				}
				DownloadTask task = this.manager.taskQueue.peek();
				if (task == null) {
					ServerEndpoint server = (ServerEndpoint) ServiceLocator.getService(8);
					PlayerContext context = (PlayerContext) ServiceLocator.getService(1);
					Socket skt = null;
					try {
						server.waitRunning(5000); // 最多等待5秒，不管是否超时都继续
						String host = server.getHost();
						int port = server.getDevicePort();
						skt = new Socket(host, port);
						// Each read from the server blocks for at most 30 seconds.
						skt.setSoTimeout(30000);
						OutputStream os = skt.getOutputStream();
						InputStream is = skt.getInputStream();
						TokenDataModel tdm = new TokenDataModel();
						tdm.setDeviceId(DeviceUtils.getDeviceId(context.getContext()));
						tdm.setCode(TokenDataModel.CODE_TOKEN_ABANDON);
						os.write(MessageHelper.pack(MessageType.RequestToken, tdm));
						byte[] header = new byte[4];
						for (int i = 0; i < header.length; i++) {
							header[i] = (byte) is.read();
						}
						DataInputStream dis = new DataInputStream(new ByteArrayInputStream(header));
						// The reply starts with a 4-byte big-endian message code, followed by a
						// 4-byte big-endian content length.
						int msgCode = dis.readInt();
						byte[] lenHeader = new byte[4];
						for (int i = 0; i < lenHeader.length; i++) {
							lenHeader[i] = (byte) is.read();
						}
						DataInputStream lenDis = new DataInputStream(new ByteArrayInputStream(lenHeader));
						int contentLen = lenDis.readInt();
						// The payload is read only for a token response whose length runs from 1
						// byte up to just under 1 MiB.
						if (contentLen > 0 && contentLen < (1024 * 1024)) {
							if (msgCode == MessageType.ResponseToken) {
								byte[] payLoad = new byte[contentLen];
								for (int i = 0; i < payLoad.length; i++) {
									payLoad[i] = (byte) is.read();
								}
							}
						}
						os.write(MessageHelper.pack(MessageType.Completed));
						skt.close();
					} catch (Exception ex) {
						// 中断交给外层处理，结束线程
						if (ex instanceof InterruptedException) {
							// An interrupt is rethrown so the outer catch ends the loop. Other
							// failures are printed, and the idle pass goes on.
							throw (InterruptedException) ex;
						}
						ex.printStackTrace();
					} finally {
						if (skt != null) {
							try {
								skt.close();
							} catch (Exception ignored) {
							}
						}
					}
					// Resetting the signal makes the next pass with an empty queue block until new
					// work sets it.
					this.manager.wakeSignal.reset();

					ActionManager.getInstance().getAction(3).onResult(true);
				} else {
					boolean noTokenNeeded = !task.needsToken();
					if (!noTokenNeeded) {
						int token = TokenFetcher.fetchToken();
						// A result of -1 means no token was obtained. The task stays at the head
						// and is tried again after 30 seconds.
						if (-1 == token) {
							manager.log("can not get token");
							Thread.sleep(30000L);
							continue;
						}
						task.setToken(token);
					}

					this.manager.log("begin task " + task.getName());
					Thread dlt = this.manager.startTask(task); // 停止旧的下载线程，创建并启动新的下载线程
					dlt.join(); // wait downloadThread to finished.

					this.manager.log("downloadThread.join() finished");
					this.manager.log("task count = " + this.manager.taskQueue.size());

					// Pauses one second before the queue head is checked again.
					Thread.sleep(1000L);
				}

			} catch (InterruptedException e) {
				break;
			} catch (Exception ex) {
				ex.printStackTrace();
				this.manager.log(ex.getMessage());
			}
		}

		this.manager.log("WatchThread thread end");
	}

}
