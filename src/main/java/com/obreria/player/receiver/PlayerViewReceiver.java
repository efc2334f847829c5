/*
 * Starts the loading chain by reacting to three broadcasts. A custom loading action shows or hides
 * the dialog according to its boolean "state" extra. A media mount records the volume as
 * resourceDir and, unless that volume holds the current data directory, starts ConfigLookupTask. A
 * custom reset action starts ResetDataTask. The context, resourceDir and loadingDialog fields are
 * shared with those tasks, which read them later.
 */
package com.obreria.player.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.obreria.player.R;
import com.obreria.player.data.PlayerSettings;
import com.obreria.player.runtime.ServiceLocator;

import java.io.File;

public class PlayerViewReceiver extends BroadcastReceiver
{
  Context   context;
  File      resourceDir;
  LoadingDialog loadingDialog;

  @Override
  public void onReceive(Context context, Intent intent)
  {
    this.context = context;
    String action = intent.getAction();
    if ( action.equals("com.obreria.player.loading") )
    {
      loadingDialog = LoadingDialog.obtain(context);
      // A missing "state" extra defaults to false and hides the dialog.
      LoadingDialog.setShowing(intent.getBooleanExtra("state", false));
      LoadingDialog.setDetailsVisible(false);
      return;
    }
    if ( action.equals(Intent.ACTION_MEDIA_MOUNTED) )
    {
      // strip the "file://" prefix of the data uri
      resourceDir = new File(intent.getDataString().substring(7));
      // read settings
      PlayerSettings settings = (PlayerSettings) ServiceLocator.getService(2);
      String resPath = settings.getDataDir();
      // the mounted volume is the data dir in use
      if ( ("/" + resPath + "/").contains("/" + resourceDir.getName() + "/") )
      {
        Toast.makeText(context, context.getResources().getString(R.string.usedresdir), Toast.LENGTH_LONG)
            .show();
        return;
      }
      else
      {
        if ( LoadingDialog.dialog != null )
          LoadingDialog.setShowing(false);
        // Cleared unconditionally because setShowing(false) only drops a dialog that was showing;
        // this forces obtain to build a new one for this context.
        LoadingDialog.dialog = null;
        loadingDialog = LoadingDialog.obtain(context);
        LoadingDialog.setShowing(true);
        LoadingDialog.setDetailsVisible(true);
        LoadingDialog.setMessage(context.getResources().getString(R.string.checking));
        // start config lookup task
        ConfigLookupTask task = new ConfigLookupTask(this);
        task.execute();
      }
    }
    else if ( action.equals("com.obreria.player.reset") )
    {
      if ( LoadingDialog.dialog != null )
        LoadingDialog.setShowing(false);
      LoadingDialog.dialog = null;
      loadingDialog = LoadingDialog.obtain(context);
      LoadingDialog.setShowing(true);
      LoadingDialog.setDetailsVisible(true);
      LoadingDialog.setMessage(context.getResources().getString(R.string.reset));
      // goto clear
      ResetDataTask task = new ResetDataTask(this);
      task.execute();
    }
  }
}
