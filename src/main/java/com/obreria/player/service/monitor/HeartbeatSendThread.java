/*
 * Sends a UDP heartbeat through the MonitorService socket to the server IP and port stored in
 * PlayerSettings, then sleeps 20 seconds before the next one. Each send holds the service's
 * sendSemaphore, which is released only if it was acquired. shutdown sets the stop flag and
 * interrupts the thread, which ends the loop from either the acquire or the sleep.
 */
package com.obreria.player.service.monitor;

import com.obreria.player.data.PlayerContext;
import com.obreria.player.data.PlayerSettings;
import com.obreria.player.device.DeviceUtils;
import com.obreria.player.runtime.ServiceLocator;
import com.obreria.serialization.NotifyPackage;

import java.net.DatagramPacket;
import java.net.InetAddress;

final class HeartbeatSendThread extends Thread {
	final MonitorService service;
	private volatile boolean stopped = false;
	public HeartbeatSendThread(MonitorService service){
		super("SendThread");
		this.service=service;
	}

	public final synchronized void shutdown(){
		stopped = true ;
		this.interrupt() ;
	}
	@Override
	public final void run() {
		while(!stopped){

			boolean acquired = false ;
			try {
				service.sendSemaphore.acquire();
				acquired = true ;
				PlayerSettings settings = (PlayerSettings) ServiceLocator.getService(2);
				PlayerContext player = (PlayerContext) ServiceLocator.getService(1);

				String serverHost=settings.getServerIp();
				int serverPort=settings.getServerPort();
				InetAddress address =null;

				address = InetAddress.getByName(serverHost);
				// The message has the form beat>deviceId>0 followed by CRLF and is packed by
				// NotifyPackage before sending.
				String beat="beat>"+DeviceUtils.getDeviceId(player.getContext())+">0\r\n";
				byte[] buf =NotifyPackage.pack(beat);
				DatagramPacket packet = new DatagramPacket(buf,buf.length ,address,serverPort);
				service.socket.send(packet);
				// Drops the two trailing characters, CR and LF, so the log line holds only the
				// message text.
				beat=beat.substring(0,beat.length()-2);
				MonitorService.log(beat+" to "+address.toString()+":"+serverPort);
			}catch (InterruptedException e){
				break;
			}catch (Exception e){
				// Failures such as an unresolvable host or a send error are printed, and the loop
				// still sleeps and tries again.
				e.printStackTrace();
			}finally {
				if(acquired){
					service.sendSemaphore.release();
				}
			}
			try {
				Thread.sleep(20000);
			}catch (InterruptedException e){
				break;
			}


		}
		MonitorService.log("SendThread thread end");
	}

}
