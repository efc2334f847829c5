/*
 * A once-a-second loop that drives the display from the owner's ProgramQueue. On the first pass
 * and after each day change, it clears the scheduler and appends the upcoming tasks to the queue.
 * Each pass then polls the due normal, text and LED tasks and shows a task only when it is a
 * different object whose content also differs from what was shown last. Each output is cleared
 * when nothing of its kind is due. The loop runs until requestStop sets the flag and interrupts
 * it.
 */
package com.obreria.player.runtime;

import com.obreria.models.db.ProgramSendModel;
import com.obreria.models.programdata.ElementData;
import com.obreria.models.programdata.ElementDataHelper;
import com.obreria.player.data.ProgramScheduler;
import com.obreria.player.data.ServiceRegistry;
import com.obreria.player.file.DateUtils;

import java.util.Date;

/**
 * 任务执行的线程
 */
final class TaskThread extends Thread {
  final TaskManager owner;
  private volatile boolean stopped = false;

  public TaskThread(TaskManager manager) {
    super("PlayerTaskThread");
    owner = manager;
  }

  /**
   * 请求关闭线程
   */
  public synchronized final void requestStop() {
    stopped = true;
    interrupt();
  }

  @Override
  public final void run() {
    // The epoch start is not today, so the first pass loads the schedule.
    Date today = new Date(0);
    // The XML of the last program shown or attempted; an empty string means nothing is remembered.
    String lastProgram = "";
    for (;;) {
      if (stopped) {
        break;
      }

      if (!DateUtils.isToday(today)) {
        ((ProgramScheduler) ServiceLocator
            .getService(4)).clear();
        // Reloaded tasks are appended to whatever the queue already holds.
        for (ProgramSendModel task : ((ProgramScheduler) ServiceLocator.getService(4)).getUpcoming()) {
          owner.queue.add(task);
        }
        today = new Date();
      }

      ProgramSendModel newProgram = owner.queue.nextNormal();
      ProgramSendModel newText = owner.queue.nextText();
      ProgramSendModel newLed = owner.queue.nextLed();
      
      if (newProgram != null) {
        // The comparison is by reference, so a different task object counts as new even when its
        // contents are equal.
        if (owner.currentProgram == null || owner.currentProgram != newProgram) {
          ProgramScheduler scheduler = (ProgramScheduler) ServiceLocator.getService(4);
          owner.currentProgram = newProgram;
          /////////////////////////////////////////////////////////////////////
          // 调整插播计划（如果当前播放的是插播）
          /////////////////////////////////////////////////////////////////////
          if (ProgramScheduler.isUrgent(owner.currentProgram)) {
            // For an urgent task, setDefault returns the urgent task it replaced. If the
            // scheduler's current program differs from that task, the old urgent task leaves the
            // queue and the current program is queued again.
            ProgramSendModel oldUrgent = scheduler.setDefault(newProgram);
            ProgramSendModel curProgram = scheduler.getCurrentProgram();
            // 如果当前播放的计划与插入的插播计划不等，那么移除这个插播计划，放入其它计划
            if (!curProgram.equals(oldUrgent)) {
              if (oldUrgent != null) {
                owner.queue.remove(oldUrgent);
              }
              owner.queue.add(curProgram);
            }
          }
          /////////////////////////////////////////////////////////////////////
          // 开始播放指定的节目
          /////////////////////////////////////////////////////////////////////
          String xml = null;
          try {
            xml = scheduler.getProgramByName(owner.currentProgram.getProgramId()).getXml();
            // Parsing and display happen only when the XML differs from the last one, so moving
            // between tasks of the same program does not redraw.
            if (!xml.equals(lastProgram)) {
              ElementData data = ElementDataHelper.parse(xml);
              owner.output.showElement(data);
            }            
            lastProgram = xml;
          } catch (Exception e) {
            // remember a program that failed to play so it is not parsed again
            if (xml != null) {
              lastProgram = xml;
            }
            // Clearing the current program makes the same task come back next pass. Because its
            // XML is remembered, it is not shown again unless getXml itself failed.
            owner.currentProgram = null;
          }
        }
      } else {
        owner.currentProgram = null;
        // With no due normal task, the display is cleared on every pass, and the program shown
        // last is forgotten, so the next due program shows even with the same xml.
        lastProgram = "";
        owner.output.clearProgram();
      }
      
      if (newText != null) {
        if (owner.currentText == null || owner.currentText != newText) {
          // Text compares the data strings. A first text whose data is empty is not shown, because
          // it equals the empty default.
          String oldData = owner.currentText == null ? "" : owner.currentText.getData();
          String newData = newText.getData();
          owner.currentText = newText;
                    
          if (!newData.equals(oldData)) {
            ElementData data = ElementDataHelper.parse(newData);
            owner.output.showText(data);
          }
        }
      } else {
        owner.currentText = null;
        owner.output.clearText();
      }
      
      ServiceRegistry registry = (ServiceRegistry)ServiceLocator.getService(7);
      if (newLed != null) {
        // LED data is sent whenever the task object changes, with no content comparison, and only
        // if an LED routine is registered. When no LED task is due, an empty string is sent every
        // pass.
        if (owner.currentLed == null || owner.currentLed != newLed) {

          String oldData = owner.currentLed == null ? "" : owner.currentLed.getData();
          String newData = newLed.getData();
          owner.currentLed = newLed;
          
          if (registry.getLedRoutine() != null) {
            registry.getLedRoutine().sendText(newData);            
          }
          
        }
      } else {
        owner.currentLed = null;
        if (registry.getLedRoutine() != null) {
          registry.getLedRoutine().sendText("");     
        }
      }

      try {
        // An interrupt during this sleep is printed and swallowed. requestStop has already set
        // stopped, so the check at the top of the loop then exits.
        sleep(1000);
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
    }
  }
}
