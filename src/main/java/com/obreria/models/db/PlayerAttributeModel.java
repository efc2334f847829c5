/*
 * Holds one attribute as a name and value pair with plain getters and setters. Both fields start
 * as empty strings until a setter stores another value.
 */
package com.obreria.models.db;

/**
 * 播放器属性
 * 
 */
public class PlayerAttributeModel {
  private String name = "";
  private String value = "";

  public String getName() {
    return name;
  }

  public String getValue() {
    return value;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setValue(String value) {
    this.value = value;
  }
}
