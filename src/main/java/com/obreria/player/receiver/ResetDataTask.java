/*
 * Wipes the player's stored data. Before the work it tells the load listeners and the program
 * queue to stop. In the background it clears the program log and deletes the settings' data
 * directory tree. Afterwards it closes the loading dialog and restarts the listeners, the
 * scheduler and the queue. Each deleted path is appended to a running log whose full text is
 * pushed to the dialog's progress view.
 */
package com.obreria.player.receiver;

import android.os.AsyncTask;

import com.obreria.player.data.ServiceRegistry;
import com.obreria.player.data.PlayerContext;
import com.obreria.player.data.PlayerSettings;
import com.obreria.player.data.ProgramLog;
import com.obreria.player.data.ProgramScheduler;
import com.obreria.player.runtime.ServiceLocator;
import com.obreria.player.listener.LoadListener;
import com.obreria.player.listener.ProgramListener;

import java.io.File;

public final class ResetDataTask extends AsyncTask<Void, String, Void>
{
  final PlayerViewReceiver receiver;
  /**
   * Grows across the whole deletion; each update sends the entire text, not just the newest line.
   */
  private StringBuilder      log = new StringBuilder();

  public ResetDataTask(PlayerViewReceiver receiver)
  {
    super();
    this.receiver = receiver;
  }

  private Void clearAppData()
  {
    // Any exception from the log or settings services is printed and swallowed, so onPostExecute
    // still runs and playback restarts.
    try
    {
      ProgramLog programLog = (ProgramLog) ServiceLocator.getService(3);
      programLog.clear();
      PlayerSettings settings = (PlayerSettings) ServiceLocator.getService(2);
      File rootDir = new File(settings.getDataDir());
      if ( rootDir.exists() )
      {
        deleteRecursively(rootDir);
      }
    }
    catch ( Exception e )
    {
      e.printStackTrace();
    }
    return null;
  }

  /**
   * Children go first because File.delete fails on a non-empty directory. The return values of the
   * recursive calls and of delete are ignored, so the result is true unless an exception is
   * thrown.
   */
  private boolean deleteRecursively(File file)
  {
    boolean result = false;
    try
    {
      if ( file.isDirectory() )
      {
        File[] list = file.listFiles();
        if ( list != null )
        {
          for ( File child : list )
            deleteRecursively(child);
        }
      }
      log.append("delete\t"+file.getAbsolutePath()+"\n");
      publishProgress(log.toString());
      file.delete();
      result = true;
    }
    catch ( Exception e )
    {
      result = false;
    }
    return result;
  }

  @Override
  protected Void doInBackground(Void... params)
  {
    return clearAppData();
  }

  @Override
  protected void onPostExecute(Void result)
  {
    LoadingDialog.setShowing(false);
    for ( LoadListener l : ((ServiceRegistry) ServiceLocator.getService(7)).getItems() )
    {
      l.onLoadStart();
    }
    ((ProgramScheduler) ServiceLocator.getService(4)).clear();
    ProgramListener pl = ((PlayerContext) ServiceLocator.getService(1))
        .getProgramQueue();
    if ( pl != null )
    {
      pl.onBegin();
    }
  }

  @Override
  protected void onPreExecute()
  {
    for ( LoadListener l : ((ServiceRegistry) ServiceLocator.getService(7)).getItems() )
    {
      l.onLoadEnd();
    }
    ProgramListener pl = ((PlayerContext) ServiceLocator.getService(1))
        .getProgramQueue();
    if ( pl != null )
    {
      pl.onEnd();
    }
  }

  @Override
  protected void onProgressUpdate(String... values)
  {
    receiver.loadingDialog.setProgressText(values[0]);
  }
}
