/*
 * Replaces the player's data with a prepared resource folder. In the background it removes the
 * list, resource and programs folders under the settings' data directory, copies the given folder
 * there, then removes the unzip folder under the mount path. FileCopier reports progress through
 * this Observer, which relays each message to the loading dialog on the UI thread. Afterwards it
 * reports the outcome, closes the dialog and restarts the load listeners, the scheduler and the
 * program queue.
 */
package com.obreria.player.receiver;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.obreria.player.R;
import com.obreria.player.data.ServiceRegistry;
import com.obreria.player.data.PlayerContext;
import com.obreria.player.data.PlayerSettings;
import com.obreria.player.data.ProgramScheduler;
import com.obreria.player.runtime.ServiceLocator;
import com.obreria.player.file.FileCopier;
import com.obreria.player.listener.LoadListener;
import com.obreria.player.listener.ProgramListener;

import java.io.File;
import java.util.Observable;
import java.util.Observer;

public final class CopyResourcesTask extends AsyncTask<File, String, Boolean> implements Observer
{
  final PlayerViewReceiver receiver;
  Context          context;

  public CopyResourcesTask(PlayerViewReceiver receiver, Context context)
  {
    super();
    this.receiver = receiver;
    this.context = context;
  }

  /**
   * Deletes children before the parent because File.delete fails on a non-empty directory. Every
   * child is attempted even after a failure, and the result is true only if all deletions
   * succeeded.
   */
  private boolean deleteRecursively(File file)
  {
    boolean ok = true;
    try
    {
      if ( file.isDirectory() )
      {
        File[] list = file.listFiles();
        if ( list != null )
        {
          for ( File child : list )
            ok &= deleteRecursively(child);
        }
      }
      ok &= file.delete();
    }
    catch ( Exception e )
    {
      return false;
    }
    return ok;
  }

  @Override
  protected Boolean doInBackground(File... params)
  {
    boolean result = false;
    // read setting get data dir
    PlayerSettings settings = (PlayerSettings) ServiceLocator.getService(2);
    File dir = params[0];
    String root = settings.getDataDir();
    File listDir = new File(root + "/list");
    File resourceDir = new File(root + "/resource");
    File programsDir = new File(root + "/programs");
    // Each folder passes if it is absent or was deleted. The && chain short-circuits, so a failed
    // delete skips the remaining deletes and the copy, and the result is false.
    if ( (!listDir.exists() || deleteRecursively(listDir)) && (!resourceDir.exists() || deleteRecursively(resourceDir))
        && (!programsDir.exists() || deleteRecursively(programsDir)) )
    {
      result = FileCopier.copyDirectory(dir.getPath(), root, true, this);
    }
    else
    {
      result = false;
    }
    // do remove unzip dir
    File f = new File(settings.getMountPath() + "/unzip");
    // Runs whether or not the copy succeeded.
    deleteRecursively(f);
    return result;
  }

  @Override
  protected void onPostExecute(Boolean result)
  {
    if ( result )
    {
      Toast.makeText(context, context.getResources().getString(R.string.copysuccess), Toast.LENGTH_SHORT).show();
    }
    else
    {
      Toast.makeText(context, context.getResources().getString(R.string.copyfalse), Toast.LENGTH_LONG).show();
    }
    LoadingDialog.setShowing(false);
    // Listeners get onLoadStart here, after the copy, which matches the onLoadEnd calls
    // ResourceLookupTask makes before it starts this task.
    for ( LoadListener l : ((ServiceRegistry) ServiceLocator.getService(7)).getItems() )
    {
      l.onLoadStart();
    }
    ((ProgramScheduler)ServiceLocator.getService(4)).clear();
    ProgramListener pl = ((PlayerContext) ServiceLocator.getService(1)).getProgramQueue();
    if ( pl != null )
    {
      pl.onBegin();
    }
  }

  @Override
  protected void onProgressUpdate(String... values)
  {
    this.receiver.loadingDialog.setProgressText(values[0]);
  }

  @Override
  public void update(Observable observable, Object arg)
  {
    // The arg is expected to be the String progress text. publishProgress hands it to
    // onProgressUpdate on the UI thread.
    this.publishProgress((String) arg);
  }
}
