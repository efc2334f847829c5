package com.obreria.player.download;

import android.net.http.AndroidHttpClient;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.util.EntityUtils;

/**
 * A server that can not be accessed counts as an error.
 */
public final class ServerChecker {
	/** The client. */
	private HttpClient client;

	/**
	 * Instantiates a new server checker.
	 * 
	 * @param httpClient
	 *            the http client
	 */
	public ServerChecker(AndroidHttpClient httpClient) {
		client = httpClient;
	}

	/**
	 * check server Status.
	 * 
	 * @param url
	 *            the src
	 * @return true, if the server answers other than 200 or can not be reached
	 */
	public final boolean hasError(String url) {
		HttpResponse response = null;
		boolean check = false;
		try {
			HttpPost post = new HttpPost(url);
			response = client.execute(post);
			int statusCode = response.getStatusLine()
					.getStatusCode();
			EntityUtils.consume(response.getEntity());
			if (statusCode != 200) {
				check = true;
			}
		} catch (Exception e) {
			check = true;
		}
		return check;
	}

}
