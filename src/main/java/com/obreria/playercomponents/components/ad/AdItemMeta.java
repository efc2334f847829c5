/*
 * Scheduling record for one advertisement, built from the model by AdArea.buildItem.
 */
package com.obreria.playercomponents.components.ad;

import java.util.Date;

class AdItemMeta
{
  public String id = "";

  public String src = "";

  public String type = "";

  /**
   * Milliseconds.
   */
  public int length = 5000;

  public int priority = 0;
  /**
   * Only hours, minutes and seconds are used.
   */
  public Date beginTime = new Date();
  public long startTime = 0L;

  public boolean timing = false;
  public int volume = 0;

  /**
   * Shallow copy: beginTime is shared with the original.
   */
  public AdItemMeta copy() {
    AdItemMeta meta = new AdItemMeta();
    meta.id = this.id;
    meta.src = this.src;
    meta.type = this.type;
    meta.length = this.length;
    meta.priority = this.priority;
    meta.beginTime = this.beginTime;
    meta.startTime = this.startTime;
    meta.timing = this.timing;
    meta.volume = this.volume;
    return meta;
  }
}
