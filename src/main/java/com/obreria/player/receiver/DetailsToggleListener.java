/*
 * Toggles the loading dialog's detail scroll view between shown and hidden, using the button's own
 * label as the state: the R.string.advanced label means hidden, and each click flips both the view
 * and the label.
 */
package com.obreria.player.receiver;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.obreria.player.R;

final class DetailsToggleListener implements View.OnClickListener
{
  final Context context;

  DetailsToggleListener(Context context)
  {
    this.context = context;
  }

  @Override
  public void onClick(View v)
  {
    if ( ((Button) v).getText().equals(context.getResources().getString(R.string.advanced)) )
    {
      LoadingDialog.scrollView.setVisibility(View.VISIBLE);
      ((Button) v).setText(context.getResources().getString(R.string.simple));
    }
    else
    {
      LoadingDialog.scrollView.setVisibility(View.GONE);
      ((Button) v).setText(context.getResources().getString(R.string.advanced));
    }
  }
}
