/*
 * Asks the device server over a raw TCP socket for this device's token and returns it as an int.
 * The reply is framed as a 4-byte message type, then a 4-byte payload size, both read as
 * big-endian ints, then the payload, which is unpacked into a token model. A Completed message is
 * sent before the socket closes.
 */
package com.obreria.player.download;

import com.obreria.constant.MessageType;
import com.obreria.models.network.TokenDataModel;
import com.obreria.player.data.PlayerContext;
import com.obreria.player.data.ServerEndpoint;
import com.obreria.player.runtime.ServiceLocator;
import com.obreria.player.device.DeviceUtils;
import com.obreria.serialization.MessageHelper;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * <pre>
 *  Fetch token from the device server.
 * </pre>
 */
public final class TokenFetcher {

	/**
	 * Fetch token.
	 * 
	 * @return the token, or a negative value on failure
	 */
	public static int fetchToken() {
		// Stays -1 on any exception or unexpected reply; becomes -2 when the reply's type field is
		// zero.
		int token = -1;

		ServerEndpoint endpoint = (ServerEndpoint) ServiceLocator
				.getService(8);
		PlayerContext playerCtx = (PlayerContext) ServiceLocator
				.getService(1);

		Socket socket = null;
		try {
			endpoint.waitRunning(5000);

			String deviceServerAddr = endpoint.getHost();
			int deviceServerPort = endpoint.getDevicePort();

			socket = new Socket(deviceServerAddr, deviceServerPort);
			// Each read blocks at most 30 seconds before throwing, which ends in the catch with
			// the token value reached so far.
			socket.setSoTimeout(30000);

			OutputStream out = socket.getOutputStream();
			InputStream in = socket.getInputStream();

			TokenDataModel tokenModel = new TokenDataModel();
			tokenModel.setDeviceId(DeviceUtils.getDeviceId(playerCtx
					.getContext()));

			tokenModel.setCode(TokenDataModel.CODE_TOKEN_REQUST);

			out.write(MessageHelper.pack(MessageType.RequestToken,
					tokenModel));

			int value;

			byte[] headerBits = new byte[4];
			for (int i = 0; i < headerBits.length; i++) {
				value = in.read();
				headerBits[i] = (byte) value;
			}

			ByteArrayInputStream bais = new ByteArrayInputStream(headerBits);
			DataInputStream dis = new DataInputStream(bais);
			int dataType = dis.readInt();

			byte[] dataSizeBit = new byte[4];
			for (int i = 0; i < dataSizeBit.length; i++) {
				value = in.read();
				dataSizeBit[i] = (byte) value;
			}

			bais = new ByteArrayInputStream(dataSizeBit);
			dis = new DataInputStream(bais);
			// Example: size bytes 00 00 01 00 give dataSize 256.
			int dataSize = dis.readInt();

			// The payload is read only for a ResponseToken type with a size above zero and under 1
			// MiB (1048576 bytes); any other size skips it.
			if (dataSize > 0 && dataSize < 1024 * 1024
					&& dataType == MessageType.ResponseToken) {
				byte[] dataBit = new byte[dataSize];
				// readFully waits until all dataSize bytes arrive, or throws at end of stream.
				new DataInputStream(in).readFully(dataBit);

				tokenModel = MessageHelper.unpack(dataBit,
						TokenDataModel.class);

				if (tokenModel.getCode() == TokenDataModel.CODE_TOKEN_OK) {
					token = tokenModel.getToken();
				}

			} else if (dataType == 0) {
				token = -2;
			}

			out.write(MessageHelper.pack(MessageType.Completed));

			socket.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (socket != null) {
				try {
					socket.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		return token;
	}

	/* Rethrows a checked exception without declaring it. */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
