package com.obreria.player.receiver;

import android.view.View;

/**
 * Scrolls the loading dialog's shared detail view to its bottom; LoadingDialog posts it after
 * setting the progress text.
 */
final class ScrollToEndRunnable implements Runnable
{
  final LoadingDialog dialog;

  ScrollToEndRunnable(LoadingDialog dialog)
  {
    this.dialog = dialog;
  }

  @Override
  public void run()
  {
    dialog.scrollView.fullScroll(View.FOCUS_DOWN);
  }
}
