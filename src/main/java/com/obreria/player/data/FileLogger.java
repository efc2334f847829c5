/*
 * Keeps two kinds of logs under the data directory. log() appends timestamped, tab-separated lines
 * to an in-memory buffer, and flushLog writes that buffer to log/log-<timestamp>.txt once it
 * passes 10000 characters. logTagged adds lines by category to a LogBuffer and forwards them to
 * the remote logger, and flushMemory writes those groups to files under debug/<tag>/. listLogFiles
 * and listDebugFiles return the written files whose name stamp is not later than a given date.
 */
package com.obreria.player.data;

import com.obreria.player.file.DateUtils;
import com.obreria.player.runtime.ServiceLocator;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Semaphore;

/**
 * 日志记录器。
 *
 */
public class FileLogger {
	// 日志缓存
	private StringBuilder buffer = new StringBuilder("");
	// 内存日志
	private LogBuffer memory;
	// 日志文件夹
	private String logRoot;	

	// 信号量
	static Semaphore writeLock = new Semaphore(1);

	/**
	 * 构造日志记录器。
	 */
	public FileLogger() {
		// The root is read only here, from the settings service at key 2, so a later change of
		// mount path does not move this logger's files.
		logRoot = ((PlayerSettings) ServiceLocator.getService(2)).getDataDir();
		memory = new LogBuffer(this);
	}	

	/**
	 * 将内容写入到文件中。
	 * @param key
	 * @param value
	 */
	final void writeDebugFile(String key, String value) {
		File logFolder = new File(logRoot + "/debug/" + key);
		if (!logFolder.exists()) {
			logFolder.mkdirs();
		}

		Date now = new Date();
		// The key follows the timestamp in the name. A write that produces a name that already
		// exists replaces that file, because the file is deleted first.
		File file = new File(logRoot + "/debug/" + key + "/debug-" + DateUtils.compactDateTimeFormat.format(now) + key + ".txt");
		if (file.exists()) {
			file.delete();
		} 

		try {
			file.createNewFile();
			FileOutputStream fos = new FileOutputStream(file);
			try {
				fos.write(value.getBytes());
			} finally {
				fos.close();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}	

	/**
	 * 获取所有早于指定日期的日志文件。
	 * @param date 日期
	 * @return
	 */
	public final List<String> listLogFiles(Date date) {
		ArrayList<String> paths = new ArrayList<String>();
		File dir = new File(logRoot + "/log"); 
		LogFileFilter filter = new LogFileFilter(this);    
		File[] files = dir.listFiles(filter);    
		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				// Characters 4 to 17 follow the "log-" prefix and are compared as a number with
				// the date in the same compact format, so a file is listed when its stamp is less
				// than or equal to the date's.
				String fileName =  (String)files[i].getName().subSequence(4, 18);                 
				if (Long.parseLong(DateUtils.compactDateTimeFormat.format(date)) >= Long.parseLong(fileName)) {              
					paths.add(files[i].getPath());    
				}
			} 
		}

		return paths;
	}

	/**
	 * 将日志缓存写出到文件，然后清空。
	 */
	public synchronized final void flushLog() {
		File file;
		FileOutputStream fos;		
		File logFolder = new File(logRoot + "/log");
		if (!logFolder.exists()) {
			logFolder.mkdir();
		} 

		Date now = new Date();
		file = new File(logRoot + "/log/log-" + DateUtils.compactDateTimeFormat.format(now) + ".txt");
		if (file.exists()) {
			file.delete();
		} 

		try {
			file.createNewFile(); // 创建文件 
			fos = new FileOutputStream(file);
			try {
				fos.write(buffer.toString().getBytes());// 写入缓存	
			} finally {
				fos.close();
			}
			// The buffer is cleared only after the write and close succeed; on an IOException it
			// keeps its content for the next flush.
			buffer = new StringBuilder("");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 日志记录。
	 * @param category 分类
	 * @param message 消息
	 */
	public final void logTagged(String category, String message) {
		String content = "";
		// A null or empty message adds nothing to memory, yet the remote logger is still called
		// with an empty content string.
		if (message != null && !message.equals("")) {
			content = DateUtils.shortDateTimeFormat.format(new Date()) + category + "\t\t" + message + "\r\n";// 可写出的日志内容
			memory.addLine(category, content);
		}

		try {
			PlayerContext context = (PlayerContext) ServiceLocator.getService(1);
			if (context.getRemoteLogger() != null) {
				context.getRemoteLogger().onStatus(category, content);
			}
		} catch (Exception e) {
		}	
	}	

	/**
	 * 日志记录。
	 * @param current 日志内容
	 */
	public final synchronized void log(Object[] current) {
		buffer.append(DateUtils.dateTimeFormat.format(new Date()));// 日志时间	    
		for (Object obj : current) {
			buffer.append("\t\t");// 分隔符
			buffer.append(obj.toString());
		}
		buffer.append("\r\n");

		// 日志达到一定长度时会自动写入文件
		if (buffer.length() > 10000) { 
			// flushLog is also synchronized, and the lock held by log is reentrant, so the flush
			// runs inside the same call.
			flushLog();
		}
	}

	/**
	 * 获取内存中的日志。
	 * @return
	 */
	public final String getMemoryLog() {	
		return memory.getRecentLog();
	}

	/**
	 * 获取所有早于指定日期的日志文件。
	 * @param date 日期
	 * @return 文件列表
	 */
	public final List<String> listDebugFiles(Date date) {
		List<String> paths = new ArrayList<String>();
		File dir = new File(logRoot + "/debug"); 
		DirectoryFilter filter = new DirectoryFilter(this);  
		File[] files = dir.listFiles(filter);   
		if (files != null) {
			for (File file : files) {
				DebugFileFilter debugFilter = new DebugFileFilter(this);  
				File[] moreFiles = file.listFiles(debugFilter);  
				for (int i = 0; i < moreFiles.length; i++) {
					// Characters 6 to 19 are the stamp after "debug-"; the key that follows it in
					// the name plays no part in the comparison.
					String fileName =  (String)moreFiles[i].getName().subSequence(6, 20);                 
					if (Long.parseLong(DateUtils.compactDateTimeFormat.format(date)) >= Long.parseLong(fileName)) {   
						paths.add(moreFiles[i].getPath());    
					}
				} 
			}			
		}

		return paths;
	}

	/**
	 * 将内存日志转储到本地文件夹。
	 */
	public final synchronized void flushMemory() {
		for (Map log : memory.collectGroups(-1)) {
			writeDebugFile(log.get("tag").toString(), log.get("content").toString());
		}	
	}	
}
