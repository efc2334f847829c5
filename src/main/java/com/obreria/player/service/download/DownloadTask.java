package com.obreria.player.service.download;

import com.obreria.player.callback.ResultCallback;

/** 定义任务的基本方法 */
interface DownloadTask
{
	/**
	 * WatchThread sets the token before run() whenever needsToken() returns true.
	 */
	void setToken(int token);

	/**
	 * 注册任务成功完成时接收任务模型的回调
	 *
	 * @param listener 回调
	 */
	void setListener(ResultCallback listener);

	/**
	 * 注册一个日志输出器
	 *
	 * @param logger 日志输出器
	 */
	void setLogger(DownloadLogger logger);

	/**
	 * 任务模型的名字（主要用于输出日志）
	 *
	 * @return 任务的名字
	 */
	String getName();

	void setResult(Object result);

	Object getResult();

	/**
	 * 运行
	 *
	 * @return 任务完成返回真，否则返回假
	 */
	boolean run() throws InterruptedException;

	/**
	 * @return 执行任务前是否需要先获取令牌
	 */
	boolean needsToken();
}
