/*
 * Chooses what to load from the mounted volume: either an already unzipped folder, whose name ends
 * in "-unzip", or the newest zip archive. Both kinds are searched first among the volume's direct
 * children and, only when none are found there, one level deeper, where archives must also pass
 * ZipUtils.containsListEntry. The background step returns the folder to copy, or null when a zip
 * should be unpacked instead. The UI step then stops the load listeners and the program queue and
 * starts CopyResourcesTask or UnzipTask. When nothing usable was found, it shows a toast and
 * closes the dialog.
 */
package com.obreria.player.receiver;

import android.os.AsyncTask;
import android.widget.Toast;

import com.obreria.player.R;
import com.obreria.player.data.ServiceRegistry;
import com.obreria.player.data.PlayerContext;
import com.obreria.player.runtime.ServiceLocator;
import com.obreria.player.file.ZipUtils;
import com.obreria.player.listener.LoadListener;
import com.obreria.player.listener.ProgramListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

final class ResourceLookupTask extends AsyncTask<Void, Integer, File>
{
  final PlayerViewReceiver receiver;
  /**
   * Filled in doInBackground and read again in onPostExecute to pick the archive.
   */
  File[]        zipFiles;
  File[]        unzipDirs;

  ResourceLookupTask(PlayerViewReceiver receiver)
  {
    super();
    this.receiver = receiver;
  }

  /**
   * Returns null for a null or empty array. The first entry is always taken, and a later one
   * replaces it when its time is strictly larger or while the kept time is still 0, so ties
   * otherwise keep the earlier file.
   */
  private static File newestFile(File[] files)
  {
    File newest = null;
    if ( files != null && files.length != 0 )
    {
      long newestModified = 0L;
      // search lastModify newest
      for ( File f : files )
      {
        long modified = f.lastModified();
        if ( newestModified == 0L || newestModified < modified )
        {
          newest = f;
          newestModified = modified;
        }
      }
    }
    return newest;
  }

  @Override
  protected File doInBackground(Void... params)
  {
    // look for unzipped directories
    unzipDirs = receiver.resourceDir.listFiles(new UnzipDirFilter(this));
    // The deeper scan only runs when no "-unzip" directory sits directly on the volume.
    if ( unzipDirs == null || unzipDirs.length == 0 )
    {
      File[] rootDirs = receiver.resourceDir.listFiles();
      List<File> fs = new ArrayList<File>();
      if ( rootDirs != null )
      {
        for ( File rootDir : rootDirs )
        {
          if( rootDir.isDirectory()) 
          {
            File[] udirs = rootDir.listFiles(new UnzipDirScanFilter(this));
            if( udirs != null && udirs.length != 0 ){
              for( File u: udirs ){
                fs.add(u);
              }
            }
          }
        }
      }
      unzipDirs = fs.toArray(new File[fs.size()]);
    }
    // maybe have zip
    zipFiles = receiver.resourceDir.listFiles(new ZipFileFilter(this));
    // Top-level archives are accepted on name alone; the content check below applies only to the
    // deeper ones.
    if ( zipFiles == null || zipFiles.length == 0 )
    {
      // we lookup every zip file if it's not a resource file skip it
      // get every dir
      File[] rootDirs = receiver.resourceDir.listFiles();
      List<File> fs = new ArrayList<File>();
      if ( rootDirs != null )
      {
        for ( File rootDir : rootDirs )
        {
          if( rootDir.isDirectory()) 
          {
            File[] zipCandidates = rootDir.listFiles(new ZipScanFilter(this));
            if( zipCandidates != null && zipCandidates.length != 0 ){
              for( File u: zipCandidates ){
                if( ZipUtils.containsListEntry(u)) {
                  fs.add(u);
                }
              }
            }
          }
        }
      }
      // Not null from here on, though it may be empty.
      zipFiles = fs.toArray(new File[fs.size()]);
    }
    // if there is an unzipped dir and no newer zip file then copy the dir
    File[] unzipdirs = unzipDirs;
    File[] zips = zipFiles;
    File dir = null;
    // With no unzipped folder, dir stays null and onPostExecute turns to the zip list.
    if ( unzipdirs != null && unzipdirs.length != 0 )
    {
      dir = newestFile(unzipdirs);
      // check dir and zip
      File zip = newestFile(zips);
      // if zip new than directory, goto zip; the name comparison drops the "-unzip" ending
      if ( zip != null && ((dir.lastModified() < zip.lastModified()) || dir.getName()
              .substring(0, dir.getName().length() - 6)
              .equals(zip.getName())) )
      {
        dir = null;
      }
    }
    return dir;
  }

  @Override
  protected void onPostExecute(File dir)
  {
    if ( dir == null )
    {
      // now if have zip run unzip task
      File[] zips = zipFiles;
      if ( zips == null || zips.length == 0 )
      {
        Toast.makeText(receiver.context, receiver.context.getResources().getString(R.string.noreszip),
            Toast.LENGTH_LONG).show();
        // dismiss the loading dialog
        LoadingDialog.setShowing(false);
      }
      else
      {
        // get newest zip file
        dir = newestFile(zips);
        if ( dir != null )
        {
          // Listeners and the program queue are told to stop before the archive is unpacked.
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
          LoadingDialog.setMessage(receiver.context.getResources().getString(R.string.unziping));
          UnzipTask zipTask = new UnzipTask(receiver, receiver.context);
          zipTask.execute(dir);
        }
        else
        {
          LoadingDialog.setShowing(false);
        }
      }
    }
    else
    {
      // copy dir to resource
      for ( LoadListener l : ((ServiceRegistry) ServiceLocator.getService(7)).getItems() )
      {
        // These are the same stop signals as on the unzip path; CopyResourcesTask sends
        // onLoadStart and onBegin when it finishes.
        l.onLoadEnd();
      }
      ProgramListener pl = ((PlayerContext) ServiceLocator.getService(1))
          .getProgramQueue();
      if ( pl != null )
      {
        pl.onEnd();
      }
      // now copy dir files to data dir
      LoadingDialog.setMessage(receiver.context.getResources().getString(R.string.copying));
      CopyResourcesTask copy = new CopyResourcesTask(receiver, receiver.context);
      copy.execute(dir);
    }
  }
}
