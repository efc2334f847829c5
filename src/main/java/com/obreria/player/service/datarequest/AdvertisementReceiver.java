/*
 * Passes a finished advertisement download to the data routine, publishing the result under the
 * type and parameter of the request that created this receiver.
 */
package com.obreria.player.service.datarequest;

import com.obreria.player.callback.ResultCallback;
import com.obreria.player.data.ServiceRegistry;

final class AdvertisementReceiver implements ResultCallback
{
	final AdvertisementRequest request;
	final ServiceRegistry app;

	AdvertisementReceiver(AdvertisementRequest request, ServiceRegistry app)
	{
		this.request = request;
		this.app = app;
	}

	@Override
	public void onResult(Object result)
	{
		this.app.getDataRoutine().publish(request.getType(), request.getParameter(), result);
	}

}
