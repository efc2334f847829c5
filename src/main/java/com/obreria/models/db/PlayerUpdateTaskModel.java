/*
 * Holds an update task's id and the package path. It has no setters, so both fields start as empty
 * strings.
 */
package com.obreria.models.db;

/**
 * 播放器更新任务
 * 
 */
public class PlayerUpdateTaskModel {
  private String id = "";
  private String packageName = "";

  public String getId() {
    return id;
  }

  /**
   * 更新包在服务器上的相对路径
   * 
   * @return
   */
  public String getPackageName() {
    return packageName;
  }
}
