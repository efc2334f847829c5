/*
 * String constants naming XML tags, attribute keys and attribute values for the program data
 * model. The tag names element, item and action match the names ElementDataHelper compares
 * against, and type, src, background and adListId match the attribute keys it reads. The helper
 * uses literal strings rather than these constants, so the two must be kept in step by hand. Its
 * matching ignores case, so these lower-case values also match differently cased tags and type
 * values. MODE_NORMAL and MODE_SYNCHRONIZED are values for the MODE key.
 */
package com.obreria.models.programdata;

public final class XmlConst {

	/**
	 * 事件
	 */
	public static final String ACTION = "action";
	/**
	 * ACTION_CONDITION just below and CONDITION further down hold the same string, so they are
	 * interchangeable in comparisons.
	 */
	public static final String ACTION_DATA = "data";
	/**
	 * 条件
	 */
	public static final String ACTION_CONDITION = "condition";
	/**
	 * 播放
	 */
	public static final String ACTION_PLAY = "play";
	/**
	 * 暂停
	 */
	public static final String ACTION_PAUSE = "pause";
	/**
	 * 停止
	 */
	public static final String ACTION_STOP = "stop";
	/**
	 * 音量增加
	 */
	public static final String ACTION_VOLUME_UP = "volume_up";
	/**
	 * 音量降低
	 */
	public static final String ACTION_VOLUME_DOWN = "volume_down";
	/**
	 * 快进
	 */
	public static final String ACTION_FASTFORWARD = "fastforward";
	/**
	 * 后退
	 */
	public static final String ACTION_REWIND = "rewind";
	/**
	 * 下一个
	 */
	public static final String ACTION_NEXT = "next";
	/**
	 * 上一个
	 */
	public static final String ACTION_PREVIOUS = "previous";
	/**
	 * 动画
	 */
	public static final String ANIMATION = "animation";
	/**
	 * 背景
	 */
	public static final String BACKGROUND = "background";
	/**
	 * 条件
	 */
	public static final String CONDITION = "condition";
	/**
	 * 目标
	 */
	public static final String DESTINATION = "destination";
	/**
	 * 元素
	 */
	public static final String ELEMENT = "element";
	/**
	 * 高度
	 */
	public static final String HEIGHT = "height";
	/**
	 * id
	 */
	public static final String ID = "id";
	/**
	 * 区间
	 */
	public static final String INTERVAL = "interval";
	/**
	 * 元素子项
	 */
	public static final String ITEM = "item";
	/**
	 * 布局
	 */
	public static final String LAYOUT = "layout";
	/**
	 * 左侧（离屏幕左侧的距离
	 */
	public static final String LEFT = "left";
	/**
	 * 长度
	 */
	public static final String LEN = "len";
	/**
	 * 模式
	 */
	public static final String MODE = "mode";
	/**
	 * 模式 普通
	 */
	public static final String MODE_NORMAL = "normal";
	/**
	 * 模式 同步
	 */
	public static final String MODE_SYNCHRONIZED = "synchronized";
	/**
	 * 名称
	 */
	public static final String NAME = "name";

	/**
	 * Plain key string like the rest; ElementDataHelper never reads it, so it only matters to code
	 * that looks up a remark attribute.
	 */
	public static final String REMARK = "remark";

	/**
	 * 原始路径（源）
	 */
	public static final String SRC = "src";
	/**
	 * 超时
	 */
	public static final String TIMEOUT = "timeout";
	/**
	 * 顶部（离屏幕顶部的距离
	 */
	public static final String TOP = "top";
	/**
	 * 类型
	 */
	public static final String TYPE = "type";
	/**
	 * URL
	 */
	public static final String URL = "url";
	/**
	 * 音量
	 */
	public static final String VOLUME = "volume";
	/**
	 * 宽度
	 */
	public static final String WIDTH = "width";
	/**
	 * 广告节目ID
	 */
	public static final String ADLISTID = "adListId";
	/**
	 * 城市id
	 */
	public static final String CITYID = "cityId";
}
