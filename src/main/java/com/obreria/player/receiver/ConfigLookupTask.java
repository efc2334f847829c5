/*
 * Looks for a folder named "config" on the mounted volume that the receiver recorded, first among
 * its direct children and then one level deeper, as background work. When a directory is found, it
 * is handed to ConfigLoadTask and the loading message changes. Otherwise a toast is shown and the
 * chain continues with RegisterTask.
 */
package com.obreria.player.receiver;

import android.os.AsyncTask;
import android.widget.Toast;

import com.obreria.player.R;

import java.io.File;

public final class ConfigLookupTask extends AsyncTask<Void, Integer, Boolean>
{
  /**
   * Written by doInBackground and read in onPostExecute; stays null when nothing matched.
   */
  File         configDir = null;
  final PlayerViewReceiver receiver;

  public ConfigLookupTask(PlayerViewReceiver receiver)
  {
    super();
    this.receiver = receiver;
  }

  @Override
  protected Boolean doInBackground(Void... params)
  {
    File[] dirs = receiver.resourceDir.listFiles();
    if ( dirs != null )
    {
      for ( File f : dirs )
      {
        // The match ignores case and the loop does not stop early, so with several matches the
        // last one listed wins.
        if ( f.getName().equalsIgnoreCase("config") )
        {
          configDir = f;
        }
      }
    }
    // The deeper scan runs only when no direct child matched.
    if(configDir==null && dirs != null){
      for ( File f : dirs ){
        File[] sdirs = f.listFiles();
        if(sdirs!=null){
          for ( File sf : sdirs )
          {
            if ( sf.getName().equalsIgnoreCase("config") )
            {
              configDir = sf;
            }
          }
        }
      }
    }
    // A plain file named "config" still yields false, which sends control to registration.
    return configDir != null && configDir.isDirectory();
  }

  @Override
  protected void onPostExecute(Boolean result)
  {
    if ( result )
    {
      ConfigLoadTask loadTask = new ConfigLoadTask(receiver);
      loadTask.execute(configDir);
      LoadingDialog.setMessage(receiver.context.getResources().getString(R.string.setconifging));
    }
    else
    {
      Toast.makeText(receiver.context, receiver.context.getResources().getString(R.string.conifgmiss),
          Toast.LENGTH_LONG).show();
      RegisterTask task = new RegisterTask(receiver);
      task.execute();
    }
  }
}
