/*
 * Holds a player's id, name, device id, creation time and a list of name/value attributes, and
 * reads those attributes by name. Each lookup lowercases both the requested name and every
 * attribute name, so matching ignores case. The single-value readers take the first match in list
 * order, while the list reader collects every match. A null name or a null attribute list yields
 * the reader's empty result instead of an exception.
 */
package com.obreria.models.db;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class PlayerModel {

  private String id = "";
  private String name = "";
  private String deviceId = "";
  private Date createTime = new Date();
  /**
   * Starts empty and may be replaced through setAttributes, even with null, which each reader
   * below treats as having no attributes.
   */
  private ArrayList<PlayerAttributeModel> attributes = new ArrayList<PlayerAttributeModel>();

  /**
   * Boolean.parseBoolean returns true only for "true" in any letter case, so a missing attribute,
   * a null value or "yes" all give false.
   */
  public boolean GetAttributeBoolean(String name) {
    if (name != null && attributes != null) {
      String _name = name.toLowerCase();
      PlayerAttributeModel model = null;
      for (PlayerAttributeModel attr : attributes) {
        if (attr.getName().toLowerCase().equals(_name)) {
          model = attr;
          break;
        }
      }
      if (model != null) {
        return Boolean.parseBoolean(model.getValue());
      }
    }
    return false;
  }

  /**
   * Returns every value whose name matches, in list order; for example, two "Tag" entries and one
   * "tag" give three values. The result is a new list, empty when nothing matches.
   */
  public ArrayList<String> GetAttributeList(String name) {
    ArrayList<String> retList = new ArrayList<String>();
    if (name != null && attributes != null) {
      String _name = name.toLowerCase();
      for (PlayerAttributeModel attr : attributes) {
        if (attr.getName().toLowerCase().equals(_name)) {
          retList.add(attr.getValue());
        }
      }
    }
    return retList;
  }

  public String GetAttributeString(String name) {
    if (name != null && attributes != null) {
      String _name = name.toLowerCase();
      PlayerAttributeModel model = null;
      for (PlayerAttributeModel attr : attributes) {
        if (attr.getName().toLowerCase().equals(_name)) {
          model = attr;
          break;
        }
      }
      if (model != null) {
        return model.getValue();
      }
    }
    return null;
  }

  /**
   * Parses the first match as "HH:mm:ss", so the Date carries only that clock time on the
   * formatter's base day in the default time zone; an unparsable value gives null.
   */
  public Date GetAttributeTime(String name) {
    if (name != null && attributes != null) {
      String _name = name.toLowerCase();
      PlayerAttributeModel model = null;
      for (PlayerAttributeModel attr : attributes) {
        if (attr.getName().toLowerCase().equals(_name)) {
          model = attr;
          break;
        }
      }
      if (model != null) {
        try {
          SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
          return sdf.parse(model.getValue());
        } catch (ParseException e) {
        }
      }
    }
    return null;
  }

  /**
   * Returns the live list, so callers' changes affect later lookups.
   */
  public ArrayList<PlayerAttributeModel> getAttributes() {
    return attributes;
  }

  /**
   * 建立时间
   * 
   * @return
   */
  public Date getCreateTime() {
    return createTime;
  }

  public String getDeviceId() {
    return deviceId;
  }

  public String getId() {
    return id;
  }

  public String getName() {
    return name;
  }

  public void setAttributes(ArrayList<PlayerAttributeModel> attributes) {
    this.attributes = attributes;
  }

  public void setCreateTime(Date createTime) {
    this.createTime = createTime;
  }

  public void setDeviceId(String deviceId) {
    this.deviceId = deviceId;
  }

  public void setId(String id) {
    this.id = id;
  }

  public void setName(String name) {
    this.name = name;
  }

}
