/*
 * Runs changeItem for message code 0 on the handler's looper thread; any other code is ignored.
 */
package com.obreria.playercomponents.components.ad;

import android.os.Handler;
import android.os.Message;

class AdScheduleHandler extends Handler
{
  final AdScheduleThread scheduleThread;

  AdScheduleHandler(AdScheduleThread scheduleThread)
  {
    this.scheduleThread = scheduleThread;
  }

  public void handleMessage(Message message)
  {
    switch (message.what) {
    case 0:
      this.scheduleThread.changeItem();
    }
  }
}
