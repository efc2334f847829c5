/*
 * Supplies program data to elements: keyed data, element lookup by id, bitmaps, idle time and
 * authorization. ElementShellView uses the last three to resolve linked programs, delay timeouts
 * and gate touch.
 */
package com.obreria.playercomponents.core;

import android.graphics.Bitmap;

import com.obreria.models.network.AuthorizationModel;
import com.obreria.models.programdata.ElementData;

public interface IDataProvider {

	interface IDataReceiver{
		void onDataReceived(Object data);
	}

	void setData(String key, Object... args);

	Object getData(String key, Object... args);

	String getFilePrefix();

	ElementData getElementData(String id);

	Bitmap getBitmap(String dataKey, int width, int height);

	void notifyPlayerHide();

	long getIdleMilliseconds();
	
	AuthorizationModel getAuthorization();
}
