/*
 * Receives progress and status messages from download tasks as plain text.
 */
package com.obreria.player.service.download;

/** 定义任务反馈信息的输出方法 */
interface DownloadLogger
{
	void log(String info);
}
