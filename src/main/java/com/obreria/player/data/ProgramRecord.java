/*
 * Describes one play of a program: its id, name, type, start and end time, and a list of file
 * entries, each a map with filepath, progress and size. ProgramLog creates it, marks its start and
 * end, and forwards file additions and progress updates to it. toJson turns it into a JSON object
 * with the current time added. Equality and hash code use the id alone.
 */
package com.obreria.player.data;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 节目播放记录。
 *
 */
public final class ProgramRecord {
	// 节目Id
	private String id;
	// 节目名称
	private String programName;
	// 开始播放时间
	private Date startTime;
	// 结束播放时间
	private Date endTime;
	// 节目类型
	private String type;
	// 该节目播放的文件记录
	private List<Map<String, Object>> files;
	// 父对象
	final ProgramLog log;

	/**
	 * 构造器。
	 * @param log
	 * @param id
	 * @param name
	 * @param type
	 */
	public ProgramRecord(ProgramLog log, String id, String name, String type) {
		this.log = log;
		startTime = new Date();
		// Long.MAX_VALUE marks a play that has not ended; toJson reports that value as endTime
		// until markEnded runs.
		endTime = new Date(Long.MAX_VALUE);
		files = new ArrayList<Map<String,Object>>();

		this.id = id;
		this.type = type;
		programName = name;
	}

	/**
	 * 获取节目Id
	 * @return
	 */
	public final String getId() {
		return id;
	}

	/**
	 * 添加播放文件记录
	 * @param filePath
	 */
	public final void addFile(String filePath) {
		boolean found = false;
		for (Map<String, Object> file : files) {
			// Paths are matched with equals, so each path is stored once; a new entry starts at
			// progress 0.0 and size 0.
			if (file.get("filepath").equals(filePath)) {
				found = true;
				break;
			}
		}

		if (!found) {
			Map<String, Object> dict = new HashMap<String, Object>();
			dict.put("filepath", filePath);
			dict.put("progress", 0.0f);
			dict.put("size", 0l);

			files.add(dict);
		}
	}

	/**
	 * 更新播放进度。
	 * @param filePath
	 * @param progress
	 * @param size
	 */
	public final void updateProgress(String filePath, float progress, long size) {
		// A path never added through addFile is ignored, since no entry matches it.
		for (Map<String, Object> file : files) {
			if (file.get("filepath").equals(filePath)) {
				file.put("progress", progress);
				file.put("size", size);
			}
		}
	}

	/**
	 * 获取节目名称
	 * @return
	 */
	public final String getProgramName() {
		return programName;
	}

	/**
	 * 获取类型
	 * @return
	 */
	public final String getType() {
		return type;
	}

	/**
	 * 开始播放记录 
	 */
	public final void markStarted() {
		startTime = new Date();
	}

	/**
	 * 结束播放记录
	 */
	public final void markEnded() {
		endTime = new Date();
	}

	/**
	 * 判断ID是否相同。
	 */
	@Override
	public final boolean equals(Object obj) {
		boolean result = false;
		if (obj instanceof ProgramRecord) {
			result = id.equals(((ProgramRecord) obj).id);
		}
		return result;
	}

	@Override
	public final int hashCode() {
		return id.hashCode();
	}

	/**
	 * 获取播放素材文件列表。
	 * @return
	 */
	public final List<Map<String, Object>> getFiles() {
		return files;
	}

	/**
	 * 转换为JSON对象字符串。
	 * @return
	 */
	public final String toJson() {
		String record = "";

		try {
			JSONObject logRecord = new JSONObject();
			logRecord.put("programName", programName);
			logRecord.put("startTime", startTime.getTime());
			// currentTime is taken at serialization, so two calls give different JSON for the same
			// record.
			logRecord.put("currentTime", new Date().getTime());
			logRecord.put("endTime", endTime.getTime());
			logRecord.put("type", type);

			JSONArray fileDict = new JSONArray();
			for (Map<String, Object> file : files) {
				JSONObject fileRecord = new JSONObject();
				// All keys of each file map are copied, so filepath, progress and size appear,
				// along with anything else put into the map through getFiles.
				for (String key : file.keySet()) {
					fileRecord.put(key, file.get(key));
				}
				fileDict.put(fileRecord);
			}
			logRecord.put("files", fileDict);
			record = logRecord.toString();
		} catch (Exception e) {
		}

		return record;
	}
}
