/*
 * Callbacks for a download's status codes, completion size, byte progress and error messages.
 */
package com.obreria.player.download;

public interface DownloadListener {
	
    void onStatus(String src, int statusCode);
	
	void onComplete(String src, long fileLength);
	
	void onProgress(String src, long currentLength, long totalLength);
	
	void onError(String event);
	
}
