/*
 * Asks the device server over a raw socket for its web server details. It copies the port and data
 * page path into the shared endpoint, then marks the endpoint ready. The exchange is: send a
 * request message, read a type and a length, read the payload, then send a Completed message. The
 * socket is closed in all cases, and the result goes to notifyResult.
 */
package com.obreria.player.service.scheduled.tasks;

import com.obreria.constant.MessageType;
import com.obreria.player.data.ServerEndpoint;
import com.obreria.player.runtime.ServiceLocator;
import com.obreria.player.service.action.ActionTask;
import com.obreria.serialization.MessageHelper;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public final class WebInfoTask extends ActionTask {
	private String tag;

	public WebInfoTask() {
		this.tag = this.getClass().getSimpleName();
	}

	@Override
	public final boolean isReady() {
		ServerEndpoint endpoint = (ServerEndpoint) ServiceLocator.getService(8);
		// Waits for running rather than ready, because this task is the one that sets the endpoint
		// ready.
		return endpoint.waitRunning(1000 * 5);
	}

	@Override
	public final boolean execute() throws InterruptedException {
		boolean successful = false;
		Socket client = null;
		try {
			ServerEndpoint endpoint = ((ServerEndpoint) ServiceLocator.getService(8));			
			client = new Socket(endpoint.getHost(), endpoint.getDevicePort());
			// Reads block at most 30 seconds before throwing, which ends the run as a failure.
			client.setSoTimeout(1000 * 30);
			byte[] bytes = MessageHelper.pack(MessageType.RequestWebServerInformation);
			OutputStream out = client.getOutputStream();
			out.write(bytes);//send 

			// reply: message type, payload length, payload
			InputStream in = client.getInputStream();
			// One 4-byte buffer is reused for both big-endian ints: the message type, then the
			// payload length.
			byte[] intBytes = new byte[4];
			new DataInputStream(in).readFully(intBytes);
			int packType = (new DataInputStream(new ByteArrayInputStream(intBytes))).readInt();

			new DataInputStream(in).readFully(intBytes);
			int strLen = (new DataInputStream(new ByteArrayInputStream(intBytes))).readInt();
			// A wrong type or a zero length skips the payload, yet the run still ends as
			// successful without setting ready.
			if (strLen > 0 && packType == MessageType.ResponseWebServerInformation) {
				byte[] strBytes = new byte[strLen];
				new DataInputStream(in).readFully(strBytes);

				String info = MessageHelper.unpack(strBytes);
				super.log(tag + ":" + info);

				// For example, "port=8080;webDataPage=/data" sets port 8080 and path "/data". Keys
				// are trimmed and case-insensitive. Pieces without exactly one "=" are skipped,
				// and a non-numeric port throws before ready is set.
				String[] vals = info.split(";");
				for (int i = 0; i < vals.length; i++) {
					String[] vs = vals[i].split("=");
					if (vs == null || vs.length != 2) {
						continue;
					}
					if (vs[0].toLowerCase().trim().equals("port")) {
						endpoint.setPort(Integer.parseInt(vs[1].trim()));
					} else if (vs[0].toLowerCase().trim().equals("webdatapage")) {
						endpoint.setPath(vs[1].trim());
					}
				}
				endpoint.setReady(true);
			} else {
				super.log("MessageType=" + packType);
			}

			// Tells the server the exchange is over before the socket is closed.
			bytes = MessageHelper.pack(MessageType.Completed);
			out.write(bytes);//send 
			client.close();
			successful = true;
			super.log(tag + ":web information " + successful);
		} catch (Exception e) {
			super.log("Exception in " + tag + ":" + e.toString());
			e.printStackTrace();
		} finally {
			if (client != null) {
				try {
					client.close();
				} catch (Exception ignored) {
				}
			}
		}
		super.notifyResult(successful);
		return successful;
	}
}
