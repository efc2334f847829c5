/*
 * Carries one program-send record: its identity and target, state strings for sending and
 * checking, the user and time of each step, payload data and its length, lists of program ids and
 * program models, and scheduling values such as priority, order and date/time bounds. Records
 * compare and hash by id alone, so sets and maps treat records that share an id as one. The nested
 * Consts classes name the string values listed in the field comments, but the setters do not check
 * against them.
 */
package com.obreria.models.db;

import java.util.ArrayList;
import java.util.Date;

/**
 * 节目发送记录
 * 
 */

public class ProgramSendModel implements Cloneable
{

  /**
   * Object.clone makes a shallow copy, so the clone shares the same Date and ArrayList instances
   * with the original, and mutating a list or date through one shows through the other. Because
   * the class implements Cloneable, super.clone does not throw here.
   */
  @Override
  public ProgramSendModel clone() {
    ProgramSendModel o = null;
    try {
      o = (ProgramSendModel) super.clone();
    } catch (CloneNotSupportedException e) {
      e.printStackTrace();
    }
    return o;
  }

  @Override
  public boolean equals(Object obj) {
    // Equality rests only on id; for example, two records with id "a" but different sendState or
    // data are equal.
    if (obj == null) {
      return false;
    } else {
      ProgramSendModel model = (ProgramSendModel) obj;
      return this.getId().equals(model.getId());
    }
  }

  @Override
  public int hashCode() {
    // Hashes the id alone to stay consistent with equals; a null id hashes to 0.
    return id == null ? 0 : id.hashCode();
  }

  /**
   * Fills every object field so getters on a fresh record return no nulls: strings and lists start
   * empty and each Date is set to the moment of construction.
   */
  public ProgramSendModel() {
    this.id = "";
    this.programId = "";
    this.name = "";
    this.mac = "";
    this.type = "";
    this.sendState = "";
    this.checkState = "";
    this.sendUserId = "";
    this.checkUserId = "";
    this.uncheckUserId = "";
    this.sendTime = new Date();
    this.checkTime = new Date();
    this.uncheckTime = new Date();
    this.data = "";
    this.programIds = new ArrayList<String>();
    this.programs = new ArrayList<ProgramModel>();
    this.batch = "";
    this.filter = "";
    // Priority defaults to 1 and order to 0; len is not set here and keeps Java's default of 0.
    this.priority = 1;
    this.bDate = new Date();
    this.eDate = new Date();
    this.bTime = "";
    this.eTime = "";
    this.order = 0;
    this.beginTime = new Date();
    this.endTime = new Date();
  }

  private String id;
  private String programId;
  private String name; // 项目名称
  private String mac;
  private String type; // reserved,led,text,normal，项目类型
  private String sendState; // unsent,sending,failed,success,发送状态
  private String checkState; // unchecked ,checked ,checkfailed
  private String sendUserId; // 发送者id
  private String checkUserId; // 审核者id
  private String uncheckUserId; // 反审者id
  private Date sendTime;
  private Date checkTime;
  private Date uncheckTime;
  private String data; // 节目数据
  /**
   * Independent of data: setData does not update it, so callers must keep the two consistent.
   */
  private int len; // 数据长度
  /**
   * Kept beside programs and programId, but nothing in this class keeps these three consistent
   * with each other.
   */
  private ArrayList<String> programIds;
  private ArrayList<ProgramModel> programs;
  private String batch;
  private String filter;
  private int priority; // 发送优先级
  /**
   * bDate/eDate hold Date values, while bTime/eTime are plain strings whose format is not checked
   * here.
   */
  private Date bDate;
  private Date eDate;
  private String bTime;
  private String eTime;
  private int order;

  /**
   * Separate from bDate/eDate; each pair is stored and returned independently.
   */
  private Date beginTime;
  private Date endTime;

  public Date getBDate() {
    return this.bDate;
  }

  public String getBTime() {
    return this.bTime;
  }

  public String getBatch() {
    return this.batch;
  }

  public Date getBeginTime() {
    return beginTime;
  }

  /**
   * 审核状态，unchecked ,checked ,checkfailed
   * 
   * @return
   */
  public String getCheckState() {
    return checkState;
  }

  /**
   * 审核时间
   * 
   * @return
   */
  public Date getCheckTime() {
    return checkTime;
  }

  /**
   * 审核用户id
   * 
   * @return
   */
  public String getCheckUserId() {
    return checkUserId;
  }

  /**
   * 节目数据
   * 
   * @return
   */
  public String getData() {
    return data;
  }

  public Date getEDate() {
    return this.eDate;
  }

  public String getETime() {
    return this.eTime;
  }

  public Date getEndTime() {
    return endTime;
  }

  /**
   * 推送的筛选规则
   * 
   * @return
   */
  public String getFilter() {
    return filter;
  }

  public String getId() {
    return id;
  }

  /**
   * 数据长度
   * 
   * @return
   */
  public int getLen() {
    return this.len;
  }

  public String getMac() {
    return mac;
  }

  /**
   * 项目名称
   * 
   * @return
   */
  public String getName() {
    return name;
  }

  public int getOrder() {
    return order;
  }

  /**
   * 发送优先级
   * 
   * @return
   */
  public int getPriority() {
    return this.priority;
  }

  public String getProgramId() {
    return programId;
  }

  /**
   * Returns the field itself, so callers can add ids in place.
   */
  public ArrayList<String> getProgramIds() {
    return programIds;
  }

  public ArrayList<ProgramModel> getPrograms() {
    return programs;
  }

  /**
   * 发送状态 unsent,sending,failed,success
   * 
   * @return
   */
  public String getSendState() {
    return sendState;
  }

  /**
   * 发送时间
   * 
   * @return
   */
  public Date getSendTime() {
    return sendTime;
  }

  /**
   * 发送用户id
   * 
   * @return
   */
  public String getSendUserId() {
    return sendUserId;
  }

  /**
   * 项目类型，如：reserved,led,text,normal，项目类型
   * 
   * @return
   */
  public String getType() {
    return type;
  }

  /**
   * 取消审核,反审时间
   * 
   * @return
   */
  public Date getUncheckTime() {
    return uncheckTime;
  }

  /**
   * 取消审核者id
   * 
   * @return
   */
  public String getUncheckUserId() {
    return uncheckUserId;
  }

  public void setBDate(Date date) {
    this.bDate = date;
  }

  public void setBTime(String time) {
    this.bTime = time;
  }

  public void setBatch(String numb) {
    this.batch = numb;
  }

  public void setBeginTime(Date beginTime) {
    this.beginTime = beginTime;
  }

  public void setCheckState(String checkState) {
    this.checkState = checkState;
  }

  public void setCheckTime(Date checkTime) {
    this.checkTime = checkTime;
  }

  public void setCheckUserId(String checkUserId) {
    this.checkUserId = checkUserId;
  }

  public void setData(String data) {
    this.data = data;
  }

  public void setEDate(Date date) {
    this.eDate = date;
  }

  public void setETime(String time) {
    this.eTime = time;
  }

  public void setEndTime(Date endTime) {
    this.endTime = endTime;
  }

  public void setFilter(String filter) {
    this.filter = filter;
  }

  public void setId(String id) {
    this.id = id;
  }

  public void setLen(int len) {
    this.len = len;
  }

  public void setMac(String mac) {
    this.mac = mac;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setOrder(int order) {
    this.order = order;
  }

  public void setPriority(int priority) {
    this.priority = priority;
  }

  public void setProgramId(String programId) {
    this.programId = programId;
  }

  /**
   * Replaces the list reference; passing null makes getProgramIds return null instead of the
   * constructor's empty default.
   */
  public void setProgramIds(ArrayList<String> programIds) {
    this.programIds = programIds;
  }

  public void setPrograms(ArrayList<ProgramModel> programs) {
    this.programs = programs;
  }

  public void setSendState(String sendState) {
    this.sendState = sendState;
  }

  public void setSendTime(Date sendTime) {
    this.sendTime = sendTime;
  }

  public void setSendUserId(String sendUserId) {
    this.sendUserId = sendUserId;
  }

  public void setType(String type) {
    this.type = type;
  }

  public void setUncheckTime(Date uncheckTime) {
    this.uncheckTime = uncheckTime;
  }

  public void setUncheckUserId(String uncheckUserId) {
    this.uncheckUserId = uncheckUserId;
  }

  public static class Consts {

    /**
     * Values for checkState; a fresh record starts with an empty checkState, not Unchecked.
     */
    public static class CheckState {

      public static final String Unchecked = "unchecked";
      public static final String Checked = "checked";
      public static final String CheckFailed = "checkfailed";

    }

    /**
     * Values for sendState; a fresh record likewise starts with an empty string rather than
     * Unsent.
     */
    public static class SendState {

      public static final String Unsent = "unsent";
      public static final String Sending = "sending";
      public static final String Failed = "failed";
      public static final String Success = "success";

    }

    /**
     * Values for type, matching the list in the type field's comment.
     */
    public static class Type {

      public static final String Reserved = "reserved";
      public static final String Led = "led";
      public static final String Text = "text";
      public static final String Normal = "normal";

    }

  }

}
