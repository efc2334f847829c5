package com.obreria.player.service.monitor;

import android.util.Log;

import com.obreria.constant.NotifyType;
import com.obreria.player.data.FileLogger;
import com.obreria.player.data.ServerEndpoint;
import com.obreria.player.runtime.ServiceLocator;
import com.obreria.player.service.action.ActionManager;
import com.obreria.serialization.NotifyPackage;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketTimeoutException;
import java.util.concurrent.Semaphore;

/**
 * Holds the player's UDP socket: HeartbeatSendThread sends the beat on it, and the server's
 * replies arrive on it. An "ok" reply marks the server as running; no reply within two beat
 * periods marks it not running. A "messagearrived" notify starts a TransitHandler, which fetches
 * and does the server's command.
 */
public final class MonitorService {
	static final int REPLY_TIMEOUT = 2 * 20000;
	final Semaphore sendSemaphore = new Semaphore(1);
	DatagramSocket socket;
	private HeartbeatSendThread sendThread;
	private Thread receiveThread;
	private volatile boolean lost;

	public static void log(String str) {
		Log.d("MonitorService", str);
		((FileLogger) ServiceLocator.getService(5)).logTagged("MonitorService", str);
	}

	public synchronized void start() {
		if (sendThread != null) {
			return;
		}
		try {
			socket = new DatagramSocket();
			socket.setSoTimeout(REPLY_TIMEOUT);
		} catch (Exception e) {
			log("socket: " + e);
			return;
		}
		final DatagramSocket s = socket;
		receiveThread = new Thread("ReceiveThread") {
			@Override
			public void run() {
				byte[] buffer = new byte[4096];
				while (!s.isClosed()) {
					try {
						DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
						s.receive(packet);
						onNotify(NotifyPackage.unpack(packet.getData(), packet.getOffset(), packet.getLength()).trim());
					} catch (SocketTimeoutException e) {
						log("no reply from the server");
						lost = true;
						((ServerEndpoint) ServiceLocator.getService(8)).setRunning(false);
					} catch (Exception e) {
						if (!s.isClosed()) {
							log("receive: " + e);
						}
					}
				}
				log("ReceiveThread thread end");
			}
		};
		receiveThread.start();
		sendThread = new HeartbeatSendThread(this);
		sendThread.start();
	}

	/**
	 * A notify is "type" or "type>argument".
	 */
	void onNotify(String message) {
		String type = message.split(">")[0];
		if (NotifyType.OK.equals(type)) {
			((ServerEndpoint) ServiceLocator.getService(8)).setRunning(true);
			if (lost) {
				// losing the server cleared ready too: its web information is fetched again
				lost = false;
				ActionManager.getInstance().getAction(10).onResult(true);
			}
		} else if (NotifyType.MessageArrived.equals(type)) {
			new TransitHandler().start();
		}
	}

	public synchronized void stop() {
		if (sendThread != null) {
			sendThread.shutdown();
			sendThread = null;
			socket.close();
			receiveThread = null;
			((ServerEndpoint) ServiceLocator.getService(8)).setRunning(false);
		}
	}
}
