/*
 * Calls a remote service by sending an HTTP POST to a URL whose query string carries the service,
 * the operation and the JSON-encoded arguments. It then parses the response body as JSON into the
 * requested type. Any failure, including a bad URL, a non-200 status or unreadable JSON, becomes
 * null.
 */
package com.obreria.player.remote;

import com.obreria.serialization.GSONHelper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/// <summary>
/// 服务调用：POST 到 url?responderId=service&operation=op&args=[JSON 参数]，回复为 JSON。
/// </summary>
public class RemoteClient {
	/**
	 * Applies 60000 ms to both connecting and reading.
	 */
	private static final int TIMEOUT = 60 * 1000;

	private final String endpointUrl;

	public RemoteClient(String endpointUrl) {
		this.endpointUrl = endpointUrl;
	}

	/// <summary>
	/// 完整的调用地址
	/// </summary>
	protected String buildUrl(String service, String operation, Object... args) {
		try {
			// Adds "&" when the endpoint already has a query string, so "s?k=v" becomes
			// "s?k=v&responderId=…". Each value is form-encoded as UTF-8.
			return endpointUrl + (endpointUrl.contains("?") ? "&" : "?")
					+ "responderId=" + URLEncoder.encode(service, "UTF-8")
					+ "&operation=" + URLEncoder.encode(operation, "UTF-8")
					+ "&args=" + URLEncoder.encode(GSONHelper.getInstance().toJson(args), "UTF-8");
		} catch (Exception e) {
			// Encoding errors become an unchecked exception, which callTyped catches and turns
			// into null.
			throw new IllegalArgumentException(e);
		}
	}

	/// <summary>
	/// 调用服务，失败时返回 null
	/// </summary>
	protected <T> T callTyped(Class<T> type, String service, String operation, Object... args) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(buildUrl(service, operation, args)).openConnection();
			// The request sends no body, so all input travels in the query string.
			conn.setRequestMethod("POST");
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			// Sends the request and waits for the status; any code other than 200 gives null
			// without reading the body.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try (InputStream in = conn.getInputStream()) {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) > 0) {
					out.write(buffer, 0, n);
				}
			}
			// Decodes the whole buffered body as UTF-8 before conversion.
			return GSONHelper.getInstance().fromJson(out.toString("UTF-8"), type);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				// Runs on every path, including early returns and exceptions.
				conn.disconnect();
			}
		}
	}
}
