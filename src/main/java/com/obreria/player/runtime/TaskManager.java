/*
 * Receives program lifecycle callbacks and holds the task queue plus the current normal, text and
 * LED tasks, which its TaskThread reads and updates. onBegin starts the thread; onSend and onSent
 * add and remove tasks; onEnd stops the thread and resets all state.
 */
package com.obreria.player.runtime;

import com.obreria.models.db.ProgramModel;
import com.obreria.models.db.ProgramSendModel;
import com.obreria.player.data.ProgramScheduler;
import com.obreria.player.listener.LicenseChecker;
import com.obreria.player.listener.ProgramListener;

/**
 * 任务管理器
 */
public final class TaskManager implements ProgramListener {
  LicenseChecker output;
  private TaskThread taskThread;
  
  ProgramQueue queue;
  ProgramSendModel currentProgram;
  ProgramSendModel currentText;
  ProgramSendModel currentLed;

  public TaskManager(LicenseChecker callback) {
    output = callback;
    queue = new ProgramQueue();
  }

  @Override
  public final void onBegin() {
    // Only the latest thread is kept, so each onBegin needs an onEnd before the next onBegin.
    taskThread = new TaskThread(this);
    taskThread.start();
  }

  @Override
  public final void onSend(ProgramSendModel task) {
    queue.add(task);
  }

  @Override
  public final void onEnd() {
    // The thread is stopped first, so no pass runs after the state is reset.
    taskThread.requestStop();
    try {
      // If this thread is interrupted while waiting, the interrupt is re-asserted and the reset
      // still goes ahead.
      taskThread.join();
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
    }
    output.resetDisplay();
    
    currentProgram = null;
    currentText = null;
    currentLed = null;
    queue.clear();
  }

  @Override
  public final void onSent(ProgramSendModel task) {
    queue.remove(task);
  }

  @Override
  public final ProgramModel getProgram() {
    if (currentProgram != null) {
      ProgramScheduler scheduler = (ProgramScheduler) ServiceLocator.getService(4);
      // The current task's program id is resolved to its ProgramModel through ProgramScheduler
      // (service 4).
      return scheduler.getProgramByName(currentProgram.getProgramId());
    } else {
      return null;
    }
  }
}
