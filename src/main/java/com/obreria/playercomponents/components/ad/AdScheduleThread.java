/*
 * Background loop that rebuilds the lists when flagged, chooses the item due now and posts message
 * 0 when it changes. It then sleeps until the next item boundary. notifyDataChanged and
 * requestStop interrupt the sleep so changes take effect at once. The view work in changeItem runs
 * on the handler's thread, not on this one.
 */
package com.obreria.playercomponents.components.ad;

import android.os.Handler;
import android.util.Log;
import android.view.View;

import com.obreria.models.advertisement.AdvertisementListModel;

import java.util.Date;
import java.util.Iterator;

class AdScheduleThread extends Thread
{
  final AdArea area;
  private volatile boolean requestStop = false;
  private volatile boolean paused = false;
  /**
   * Compared by identity, so the copies of a doubled item count as different.
   */
  private AdItemMeta currentItem = null;
  private AdItemMeta nextItem = null;

  /**
   * Created with no looper argument, so it binds to the thread constructing this object, the one
   * calling AdArea.play, and changeItem runs there.
   */
  private Handler handler = new AdScheduleHandler(this);
  /**
   * True at start so the first pass loads the list.
   */
  private volatile boolean dataChanged = true;

  public AdScheduleThread(AdArea area) {
    super();
    this.area = area;
    setName(AdScheduleThread.class.getSimpleName() + " " + AdArea.class.getSimpleName());
  }

  final void changeItem() {
    Log.d("AdArea", "changeItem " + this.currentItem.src + 
      " " + this.currentItem.startTime + 
      " " + this.currentItem.length + 
      " " + area.onePeriod);

    IAdPlayer player = null;
    // Type and timing pick one of the four players; unknown types leave nothing changed.
    if ("picture".equalsIgnoreCase(this.currentItem.type))
      player = this.currentItem.timing ? area.priorImage : area.normalImage;
    else if ("video".equalsIgnoreCase(this.currentItem.type)) {
      player = this.currentItem.timing ? area.priorVideo : area.normalVideo;
    }
    if (player != null) {
      String src = this.currentItem.src;
      // A player already attached keeps its view, and only its source changes.
      if (area.currentView != player) {
        area.removeAllViews();
        area.addView((View)player);
      }
      area.currentView = player;
      area.currentView.play(src);
      if ((area.currentView instanceof AdVideo)) {
        int volume = this.currentItem.volume;
        ((AdVideo)area.currentView).setVolume(volume, volume);
      }
    }
  }

  // Picks the item that should be showing now and returns how long to sleep before the next check
  private long findSuitableItem()
  {
    // Rebuilt on every call, so a stale choice from the last pass never survives.
    Date now = new Date();
    this.nextItem = null;
    long sleepTime = Long.MAX_VALUE;
    Iterator iterator = area.priorItems.iterator();
    while (iterator.hasNext()) {
      AdItemMeta item = (AdItemMeta)iterator.next();
      // Today at the item's time of day: begin 09:30:00 with length 60000 and now 09:30:20 make it
      // active, with sleep at most 40000.
      Date begin = new Date(now.getYear(), now.getMonth(), now.getDate(), item.beginTime.getHours(), item.beginTime.getMinutes(), 
        item.beginTime.getSeconds());
      Date end = new Date(begin.getTime() + item.length);
      if ((now.getTime() >= begin.getTime()) && (now.getTime() < end.getTime()) && (
        (this.nextItem == null) || (item.priority > this.nextItem.priority))) {
        this.nextItem = item;
      }
      if ((now.getTime() >= begin.getTime()) && (now.getTime() < end.getTime()) && (end.getTime() - now.getTime() < sleepTime))
        sleepTime = end.getTime() - now.getTime();
      long untilBegin = begin.getTime() - now.getTime();
      // A start still ahead today shortens the sleep; starts already passed today are not
      // projected to tomorrow.
      if ((untilBegin > 0L) && (untilBegin < sleepTime))
        sleepTime = untilBegin;
    }
    long offset;
    if ((this.nextItem == null) && (area.normalItems.size() > 0)) {
      // Epoch milliseconds mod the period: with onePeriod 13000 and offset 7000, the item starting
      // at 5000 with length 8000 is chosen and sleep is 6000.
      offset = now.getTime() % area.onePeriod;
      iterator = area.normalItems.iterator();
      while (iterator.hasNext()) {
        AdItemMeta item = (AdItemMeta)iterator.next();
        if ((item.startTime <= offset) && (item.startTime + item.length > offset)) {
          this.nextItem = item;
          long remaining = item.startTime + item.length - offset;
          if ((remaining > 0L) && (remaining < sleepTime)) {
            sleepTime = remaining;
          }
          break;
        }
      }
    }
    // Nothing due and nothing upcoming: poll again after one second.
    if (sleepTime == Long.MAX_VALUE)
      sleepTime = 1000L;

     return sleepTime;
  }

  final void notifyDataChanged() {
    this.dataChanged = true;
    // Wakes a sleeping loop so the rebuild happens now.
    interrupt();
  }

  public synchronized void requestStop() {
    this.requestStop = true;
    interrupt();
  }

  public void run() {
    do {
      if (this.requestStop) {
        return;
      }
      // Paused: poll every second without scheduling.
      if (this.paused) {
        try {
          Thread.sleep(1000L);
        } catch (InterruptedException e) {
          e.printStackTrace();
        }

      }
      else
      {
        if (this.dataChanged) {
          // Cleared before loading, so a failed load, including a null model, is not retried until
          // the next notification.
          this.dataChanged = false;
          try {
            String adListId = area.element.getData().get("adListId");
            AdvertisementListModel model = (AdvertisementListModel)area.element.getDataProvider().getData("advertisement", adListId);
            area.buildElements(model);
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
        long lengthTime = findSuitableItem();
        if ((this.nextItem != null) && (this.nextItem != this.currentItem)) {
          if (this.currentItem != null) {
            // The finished item is logged with its length before the switch.
            AdArea.sendPlayLog(area, new Object[] { "adarea", area.element.getData().get("id"), this.currentItem.src, this.currentItem.length });
          }
          this.currentItem = this.nextItem;
          this.handler.sendEmptyMessage(0);
        }
        try
        {
          Log.d("AdArea", "sleepTime=" + lengthTime);
          // An interrupt cuts the sleep short and the loop re-checks the flags.
          Thread.sleep(lengthTime);
        } catch (InterruptedException e) {
          e.printStackTrace();
        }
      }
    }
    while (true);
  }

  public synchronized void setPaused(boolean paused)
  {
    this.paused = paused;
  }
}
