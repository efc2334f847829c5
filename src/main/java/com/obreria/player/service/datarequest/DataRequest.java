package com.obreria.player.service.datarequest;

import com.obreria.playercomponents.core.IDataProvider.IDataReceiver;

import java.util.ArrayList;
import java.util.List;

/** 定义一个基本的 DataRequest, 实现基本方法 */
abstract class DataRequest implements DataRequestTask
{
	/**
	 * Type and parameter together identify this request in RequestQueue.find.
	 */
	private String parameter = null; // 请求的参数
	private String type = null; // 查询的种类，如天气、广告等
	protected DataRequestOwner owner = null; // 拥有这个 DataRequest 的对象
	/**
	 * Holds no duplicates and no nulls. Both add and remove ignore null, and addReceiver skips a
	 * receiver that is already present.
	 */
	private List<IDataReceiver> receivers = new ArrayList<IDataReceiver>(); // 接收查询结果的对象列表

	/**
	 * 设置拥有这个 DataRequest 的对象
	 *
	 * @param owner 拥有这个 DataRequest 的对象
	 */
	@Override
	public void setOwner(DataRequestOwner owner)
	{
		this.owner = owner;
	}

	/**
	 * 移除对哪个 receiver 对应的数据感兴趣
	 *
	 * @param receiver 对指定数据感兴趣的 receiver 对象
	 */
	@Override
	public void removeReceiver(IDataReceiver receiver)
	{
		if (receiver == null)
			return;
		if (this.receivers.contains(receiver))
			this.receivers.remove(receiver);
	}

	/**
	 * 通知所有对这个 DataRequest 的数据感兴趣的对象
	 *
	 * @param data 请求到的数据
	 */
	@Override
	public void notifyReceivers(Object data)
	{
		// Each receiver is isolated: an exception from one is swallowed, so the rest are still
		// notified.
		for (IDataReceiver r : this.receivers) {
			try {
				r.onDataReceived(data);
			} catch (Exception ignore) {
			}
		}
	}

	/**
	 * 设置DataRequest的种类
	 *
	 * @param type DataRequest的种类
	 */
	@Override
	public void setType(String type)
	{
		this.type = type;
	}

	/**
	 * 返回对这个 DataRequest 感兴趣的对象数目
	 *
	 * @return 对这个 DataRequest 感兴趣的对象数目
	 */
	@Override
	public int receiverCount()
	{
		return this.receivers.size();
	}

	/**
	 * 添加对这个 DataRequest 感兴趣的 receiver
	 *
	 * @param receiver 要添加的对这个 DataRequest 对象感兴趣的对象
	 */
	@Override
	public void addReceiver(IDataReceiver receiver)
	{
		if (receiver == null)
			return;
		if (!this.receivers.contains(receiver))
			this.receivers.add(receiver);
	}

	/**
	 * 设置参数：即设置这个 DataRequest 请求的是哪个查询项
	 *
	 * @param parameter 设置的参数
	 */
	@Override
	public void setParameter(String parameter)
	{
		this.parameter = parameter;
	}

	/**
	 * 获得 DataRequest 的种类
	 *
	 * @return DataRequest 的种类
	 */
	@Override
	public String getType()
	{
		return this.type;
	}

	/**
	 * 获得 DataRequest 的参数, 即获得 DataRequest 请求的查询项
	 *
	 * @return DataRequest 的参数, 即获得 DataRequest 请求的查询项
	 */
	@Override
	public String getParameter()
	{
		return this.parameter;
	}

}
