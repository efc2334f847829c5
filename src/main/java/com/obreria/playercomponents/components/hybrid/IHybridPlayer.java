package com.obreria.playercomponents.components.hybrid;

import android.graphics.Bitmap;

import com.obreria.models.programdata.ElementData;
import com.obreria.playercomponents.core.IDataProvider;

/**
 * 混合播放接口
 */
interface IHybridPlayer {
	/**
	 * 设置数据
	 * 
	 * @param data
	 *            {@link ElementData}
	 * @param provider
	 *            {@link IDataProvider}
	 */
	public void setData(ElementData data, IDataProvider provider);

	/**
	 * 播放元素src
	 * 
	 * @param src
	 *            路径
	 */
	public void play(String src);

	/**
	 * 启动
	 */
	public void startEx();

	/**
	 * 停止
	 */
	public void stopEx();

	/**
	 * 获得播放快照
	 * 
	 * @return {@link Bitmap}
	 */
	public Bitmap getSnapshot();
}
