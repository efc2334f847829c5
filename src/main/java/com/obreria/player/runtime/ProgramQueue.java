/*
 * Holds pending program send tasks in three lists by type: text, led, and everything else as
 * normal. It hands out the task of the requested type that is due now. All list changes go through
 * synchronized methods on this queue.
 */
package com.obreria.player.runtime;

import com.obreria.models.db.ProgramSendModel;
import com.obreria.player.data.ProgramScheduler;

import java.util.ArrayList;
import java.util.Date;

/**
 * 节目队列
 */
final class ProgramQueue {
  public ArrayList<ProgramSendModel> normalQueue = new ArrayList<ProgramSendModel>();
  public ArrayList<ProgramSendModel> textQueue = new ArrayList<ProgramSendModel>();
  public ArrayList<ProgramSendModel> ledQueue = new ArrayList<ProgramSendModel>();

  /**
   * 取出下一个任务
   * @param type
   * @return
   */
  private synchronized ProgramSendModel pollDue(final String type) {
    // Any type other than text or led selects the normal list.
    int size = type.equals("text") ? textQueue.size() : type.equals("led") ? ledQueue.size() : normalQueue.size();
    
    boolean isEmpty = size == 0;
    
    ProgramSendModel due = null;

    if (!isEmpty) {
      Date now = new Date();
      if (type.equals("text")) {
        // Each poll sorts the list with ProgramScheduler.sortByTime and looks only at the first
        // element.
        ProgramScheduler.sortByTime(textQueue);
        due = textQueue.get(0);
      } else if (type.equals("led")) {
        ProgramScheduler.sortByTime(ledQueue);
        due = ledQueue.get(0);
      } else {
        ProgramScheduler.sortByTime(normalQueue);
        due = normalQueue.get(0);
      }

      // A head that has not begun yet gives null, and a begin time equal to now counts as due. An
      // expired head is removed and the poll repeats, one recursion per expired task, until it
      // reaches a live head, a future head or an empty list.
      if (due.getBeginTime().after(now)) { // not yet
        due = null;
      } else if (due.getEndTime().before(now)) { // expired
        remove(due);
        due = pollDue(type);
      }
    }

    return due;
  }

  /**
   * 清空队列
   */
  public synchronized final void clear() {
    normalQueue.clear();
    textQueue.clear();
    ledQueue.clear();
  }

  /**
   * 添加新任务
   * @param program
   */
  public synchronized final void add(ProgramSendModel program) {
    // A task with a null type goes to the normal list.
    String type = program.getType();
    if ("text".equals(type)) {
      textQueue.add(program);
    } else if ("led".equals(type)) {
      ledQueue.add(program);
    } else {
      normalQueue.add(program);
    }
  }

  /**
   * 下一个文本节目
   * @return
   */
  public final ProgramSendModel nextText() {
    return pollDue("text");
  }

  /**
   * 移除指定任务
   * @param program
   */
  public synchronized final void remove(ProgramSendModel program) {
    if (program.getType().equals("text")) {
      textQueue.remove(program);
    } else if (program.getType().equals("led")) {
      ledQueue.remove(program);
    } else {
      normalQueue.remove(program);
    }
  }

  /**
   * 下一个普通节目
   * @return
   */
  public final ProgramSendModel nextNormal() {
    return pollDue("normal");
  }
  
  public final ProgramSendModel nextLed() {
    return pollDue("led");
  }
}
