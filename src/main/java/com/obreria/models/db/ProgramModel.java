/*
 * Holds a program's id, name and XML content. Each field is an empty string until set, and the
 * setters store whatever value they are given, null included.
 */
package com.obreria.models.db;

/**
 * 节目
 * 
 */
public class ProgramModel {
  private String id = "";
  private String name = "";
  private String xml = "";

  public String getId() {
    return id;
  }

  public String getName() {
    return name;
  }

  /**
   * 节目内容（XML）
   * 
   * @return
   */
  public String getXml() {
    return xml;
  }

  public void setId(String id) {
    this.id = id;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setXml(String xml) {
    this.xml = xml;
  }
}
