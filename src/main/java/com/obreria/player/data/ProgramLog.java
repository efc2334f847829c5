/*
 * Keeps the most recent program play records, at most ten, in start order. startRecord replaces
 * any record with the same id and appends a new one. addFile, updateProgress and endRecord then
 * update that record, and toJson serializes the list as a JSON array.
 */
package com.obreria.player.data;

import java.util.ArrayList;

/**
 * 节目播放记录列表。
 *
 */
public class ProgramLog {
	// 播放历史列表
	private ArrayList<ProgramRecord> records;

	/**
	 * 初始化记录列表对象。
	 */
	public ProgramLog() {
		records = new ArrayList<ProgramRecord>();
	}

	/**
	 * 获取列表
	 * @return
	 */
	public final ArrayList<ProgramRecord> getRecords() {
		return records;		
	}

	/**
	 * 结束当前节目的播放记录
	 * @param id 节目Id
	 */
	public final void endRecord(String id) {
		ProgramRecord record = findRecord(id);
		if (record != null) {
			record.markEnded();
		}
	}

	/**
	 * 内部查询节目播放记录。
	 * @param id
	 * @return
	 */
	private ProgramRecord findRecord(String id) {
		ProgramRecord result = null;
		// Without a break the last matching record wins. Ids stay unique because startRecord
		// removes the old record before adding the new one.
		for (ProgramRecord record : records) {
			if (record.getId().equals(id)) {
				result = record;
			}
		}
		return result;
	}

	/**
	 * 保存播放素材
	 * @param id
	 * @param filePath
	 */
	public final void addFile(String id, String filePath) {
		ProgramRecord record = findRecord(id);
		if (record != null) {
			record.addFile(filePath);
		}
	}

	/**
	 * 启动节目播放记录。
	 * @param id
	 * @param name
	 * @param type
	 */
	public final void startRecord(String id, String name, String type) {
		ProgramRecord record = findRecord(id);
		if (record != null) {
			records.remove(record);
		}

		record = new ProgramRecord(this, id, name, type);				
		records.add(record);
		record.markStarted();// 开始播放

		// 只保留10个
		if (records.size() > 10){
			ProgramRecord removes = null;
			for (int i = records.size() - 10; i > 0; i--) {
				removes = records.get(0);
				records.remove(removes);
			}
		}
	}

	/**
	 * 更新播放记录
	 * @param filePath 文件路径
	 * @param progress 播放进度
	 * @param size 文件总大小
	 */
	public final void updateProgress(String filePath, float progress, long size) {
		// Every record is offered the update, and each one changes only the file entries whose
		// path matches.
		synchronized(records) {
			for (ProgramRecord record : records) {
				record.updateProgress(filePath, progress, size);
			}
		}
	}

	/**
	 * 清空
	 */
	public final void clear() {
		records.clear();
	}

	/**
	 * 转换为JSON字符串格式
	 * @return
	 */
	public final String toJson() {
		String results = "";
		try {
			// An empty list gives "" rather than "[]".
			if (records.size() > 0) {
				StringBuilder logBuilder = new StringBuilder("[");		
				for (int i = 0; i < records.size(); i++) {
					logBuilder.append(records.get(i).toJson());
					if ( i < records.size() - 1) {
						logBuilder.append(",");
					}
				}				
				logBuilder.append("]");
				results = logBuilder.toString();
			}

		} catch (Exception e) {
		}
		return results;
	}
}
