/*
 * Sends one local file to a server as a multipart/form-data POST and reports whether the server
 * replied 200 with a body reading true. The request goes to the base URL given at construction
 * plus a query naming the upload responder, type and device id. The file bytes are streamed in
 * 1024-byte chunks between a part header and a closing boundary line.
 */
package com.obreria.player.download;

import android.util.Log;

import com.obreria.common.thread.ThreadTool;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.UUID;

/**
 * <pre>
 * Upload file to server.
 * </pre>
 */
public class FileUploader {
	/** The tag. */
	private static final String TAG = FileUploader.class.getSimpleName();

	/** The server base url. */
	private String baseUrl = "";

	/**
	 * Instantiates a new file uploader.
	 * 
	 * @param serverUrl
	 *            the server url
	 */
	public FileUploader(String serverUrl) {
		baseUrl = serverUrl;
	}

	/**
	 * Upload a file to server.
	 * 
	 * @param filepath
	 *            the filepath
	 * @param type
	 *            the type
	 * @param deviceId
	 *            the device id
	 * @return true, if upload successful
	 */
	public final boolean uploadFile(String filepath, String type,
			String deviceId) throws InterruptedException {
		boolean flag = false;
		String serverUrl = String
				.format("%s?responderId=playerUploadFile&type=%s&deviceId=%s",
						baseUrl, type, deviceId);
		// A fresh random UUID per call serves as the multipart boundary in both the Content-Type
		// header and the body.
		String BOUNDARY = UUID.randomUUID().toString();
		String PREFIX = "--";
		String LINE_END = "\r\n";
		String CONTENT_TYPE = "multipart/form-data";

		File file = new File(filepath);
		// A missing path or a directory returns false without opening any connection.
		if (file.exists() && file.isFile()) {
			HttpURLConnection conn = null;
			try {
				URL url = new URL(serverUrl);
				conn = (HttpURLConnection) url
						.openConnection();
				conn.setReadTimeout(30000);
				conn.setConnectTimeout(30000);
				conn.setDoInput(true);
				conn.setDoOutput(true);
				conn.setUseCaches(false);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Charset", "utf-8");
				conn.setRequestProperty("connection", "keep-alive");
				conn.setRequestProperty("Content-Type", CONTENT_TYPE
						+ ";boundary=" + BOUNDARY);
				DataOutputStream dos = new DataOutputStream(
						conn.getOutputStream());
				StringBuffer sb = new StringBuffer();
				// The part header is written as --boundary CRLF, Content-Disposition with the file
				// name CRLF, Content-Type CRLF, then a blank CRLF before the raw bytes.
				sb.append(PREFIX).append(BOUNDARY).append(LINE_END);
				sb.append("Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() + "\"" + LINE_END);
				sb.append("Content-Type: application/octet-stream;"
						+ " charset=utf-8" + LINE_END);
				sb.append(LINE_END);
				dos.write(sb.toString().getBytes());
				InputStream is = new FileInputStream(file);
				try {
					byte[] bytes = new byte[1024];
					int len = 0;
					while ((len = is.read(bytes)) != -1) {
						dos.write(bytes, 0, len);
						// Checked after each chunk, so an interrupt stops the upload mid-file; the
						// exception leaves the method and the finally block still disconnects.
						ThreadTool.checkInterruped();
					}
				} finally {
					is.close();
				}
				dos.write(LINE_END.getBytes());
				// The closing delimiter is --boundary-- CRLF, which ends the multipart body.
				byte[] end_data = (PREFIX + BOUNDARY + PREFIX + LINE_END)
						.getBytes();
				dos.write(end_data);
				dos.flush();
				dos.close();
				/**
				 * see HTTP status codes
				 */
				int res = conn.getResponseCode();
				Log.e(TAG, "response code:" + res);
				if (res == 200) {
					InputStream input = conn.getInputStream();
					StringBuffer response = new StringBuffer();
					int ch;
					while ((ch = input.read()) != -1) {
						response.append((char) ch);
					}
					input.close();
					// Boolean.parseBoolean is true only for the text true in any letter case, so
					// surrounding whitespace or any other reply gives false.
					flag = Boolean.parseBoolean(response.toString());
				}

			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
			}
	
		}
		return flag;
	}

}
