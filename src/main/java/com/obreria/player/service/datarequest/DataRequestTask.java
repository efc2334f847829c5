package com.obreria.player.service.datarequest;

import com.obreria.playercomponents.core.IDataProvider.IDataReceiver;

/** 定义 DataRequest 接口，实现者可以向路由器注册，以输出返回的数据 */
interface DataRequestTask
{
	/**
	 * 设置拥有这个 DataRequest 的对象
	 *
	 * @param owner 拥有这个 DataRequest 的对象
	 */
	void setOwner(DataRequestOwner owner);

	void removeReceiver(IDataReceiver receiver);

	void notifyReceivers(Object data);

	void setType(String type);

	int receiverCount();

	void addReceiver(IDataReceiver receiver);

	/**
	 * Run by RequestThread in round-robin turns. Implementations throttle themselves because turns
	 * come every few seconds.
	 */
	void execute();

	void setParameter(String parameter);

	String getType();

	String getParameter();
}
