/*
 * Base for queued tasks that may carry a log listener and a result listener. log and notifyResult
 * forward to a listener only when it is set, and they swallow any exception it throws, so a
 * failing listener cannot abort the task.
 */
package com.obreria.player.service.action;

/**
 * 执行体类
 */
public abstract class ActionTask implements ActionItem {
	//触发事件需要打印的日志
	private MessageListener logListener ;
	//事件执行结果返回执行结果
	private StateCallback resultListener ;

	public final MessageListener getLogListener() {
		return logListener;
	}

	public final void setLogListener(MessageListener logListener) {
		this.logListener = logListener;
	}
	
	public final void setResultListener(StateCallback resultListener) {
		this.resultListener = resultListener;
	}

	protected final void log(String message){
		try{
			if(logListener!=null){
				this.logListener.onMessage(message);
			}
		}catch (Exception e){

		}
	}

	protected final void notifyResult(boolean result){
		try{
			if(resultListener!=null){
				this.resultListener.onStateChanged(result);
			}
		}catch (Exception e){
		}
	}
}
