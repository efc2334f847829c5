/*
 * Runs one heartbeat thread per play. onPlay stops any previous thread before starting a fresh
 * one, and onPause stops the current thread.
 */
package com.obreria.player.runtime;

import com.obreria.player.listener.PlaybackListener;

/**
 * 心跳线程管理者
 */
public final class BeatThreadManager implements PlaybackListener {
  private BeatThread thread;
  
  public BeatThreadManager() {
  }
  
  @Override
  public final void onPlay() {
    if (thread != null) {
      thread.requestStop();
    }
    thread = new BeatThread(this);
    thread.start();
  }
  
  @Override
  public final void onPause() {
    thread.requestStop();
  }
}
