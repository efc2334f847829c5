/*
 * Keeps one shared, non-cancelable loading dialog in static fields. obtain creates it lazily, and
 * setShowing(false) drops it when dismissing, so the next obtain builds a fresh one with the
 * caller's context. The static helpers act on that shared instance and do nothing when none
 * exists, while setDetailsVisible needs obtain to have run first. The details area holds progress
 * text that scrolls to its end after each update, and the loading image animates once window focus
 * changes.
 */
package com.obreria.player.receiver;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.obreria.player.R;

public final class LoadingDialog extends Dialog
{
  private static           Button toggleButton;
  /**
   * Also read and reset to null directly by PlayerViewReceiver.
   */
  static LoadingDialog dialog;
  static ScrollView    scrollView;

  private LoadingDialog(Context context)
  {
    super(context, R.style.LoadingProgressDialog);
  }

  /**
   * Synchronized so concurrent callers cannot create two dialogs. The views and the click listener
   * are looked up only when the dialog is created.
   */
  public static synchronized LoadingDialog obtain(Context context)
  {
    if ( dialog == null )
    {
      dialog = new LoadingDialog(context);
      dialog.setContentView(R.layout.loadingview);
      dialog.setCancelable(false);
      dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
      toggleButton = dialog.findViewById(R.id.spreadedbtn);
      scrollView = dialog.findViewById(R.id.progresssv);
      toggleButton.setOnClickListener(new DetailsToggleListener(context));
    }
    return dialog;
  }

  public static void setMessage(String message)
  {
    try
    {
      if ( dialog != null )
      {
        TextView messageTextView = dialog.findViewById(R.id.loadingmessage);
        if ( messageTextView != null )
        {
          messageTextView.setText(message);
        }
      }
    }
    catch ( Exception e )
    {
      // ignore
    }
  }

  public static void setDetailsVisible(boolean visible)
  {
    if ( visible )
    {
      scrollView.setVisibility(View.VISIBLE);
      toggleButton.setVisibility(View.VISIBLE);
    }
    else
    {
      scrollView.setVisibility(View.GONE);
      toggleButton.setVisibility(View.GONE);
    }
  }

  public static void setShowing(boolean show)
  {
    try
    {
      if ( dialog != null )
      {
        if ( show )
        {
          if ( !dialog.isShowing() )
          {
            dialog.show();
          }
        }
        else
        {
          // The instance is cleared only when it was showing, so a created but hidden dialog
          // survives; callers that need a new one set dialog to null themselves.
          if ( dialog.isShowing() )
          {
            dialog.dismiss();
            dialog = null;
          }
        }
      }
    }
    catch ( Exception e )
    {
      // ignore
    }
  }

  public void setProgressText(String progress)
  {
    try
    {
      // Uses the shared static dialog rather than this instance.
      if ( dialog != null )
      {
        TextView pgtView = dialog.findViewById(R.id.progresstv);
        if ( pgtView != null )
        {
          pgtView.setText(progress);
          // Posting lets the scroll run after the new text has been laid out.
          pgtView.post(new ScrollToEndRunnable(this));
        }
      }
    }
    catch ( Exception e )
    {
      // ignore
    }
  }

  @Override
  public void onWindowFocusChanged(boolean hasFocus)
  {
    if ( dialog != null )
    {
      ImageView imageView = dialog.findViewById(R.id.loadingImageView);
      // The image's background must be an AnimationDrawable or the cast fails. The animation is
      // started on both gaining and losing focus.
      AnimationDrawable animationDrawable = (AnimationDrawable) imageView.getBackground();
      animationDrawable.start();
    }
  }
}
