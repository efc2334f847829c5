/*
 * Extracts a zip package into a sibling folder on a background thread and reports each written
 * file to the receiver's loading dialog. When it finishes, it hands the folder to
 * CopyResourcesTask, or passes false to that task's onPostExecute if extraction failed. Entries
 * whose resolved path falls outside the target folder are skipped.
 */
package com.obreria.player.receiver;

import android.content.Context;
import android.os.AsyncTask;

import com.obreria.player.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Unzips a resource package to "&lt;zip name&gt;-unzip" beside it, showing each entry in the
 * loading dialog, then installs the folder as CopyResourcesTask does.
 */
public final class UnzipTask extends AsyncTask<File, String, File>
{
  final PlayerViewReceiver receiver;
  Context          context;

  public UnzipTask(PlayerViewReceiver receiver, Context context)
  {
    super();
    this.receiver = receiver;
    this.context = context;
  }

  @Override
  protected File doInBackground(File... params)
  {
    File zip = params[0];
    // For example, /sd/pkg.zip extracts into /sd/pkg.zip-unzip.
    File dir = new File(zip.getParentFile(), zip.getName() + "-unzip");
    try ( ZipFile file = new ZipFile(zip) )
    {
      // The trailing separator makes the prefix check match whole folder names only, so a sibling
      // such as pkg.zip-unzip2 does not pass.
      String root = dir.getCanonicalPath() + File.separator;
      byte[] buffer = new byte[64 * 1024];
      Enumeration<? extends ZipEntry> entries = file.entries();
      while ( entries.hasMoreElements() )
      {
        ZipEntry entry = entries.nextElement();
        // For example, an entry "../x" resolves to /sd/x, which lacks the root prefix and is
        // dropped by the check below.
        File target = new File(dir, entry.getName());
        // an entry may not leave the target folder
        if ( !target.getCanonicalPath().startsWith(root) )
        {
          continue;
        }
        if ( entry.isDirectory() )
        {
          target.mkdirs();
          continue;
        }
        // Makes sure the file's parent exists even when the zip lists no separate entry for that
        // folder.
        target.getParentFile().mkdirs();
        try ( InputStream in = file.getInputStream(entry); OutputStream out = new FileOutputStream(target) )
        {
          int n;
          while ( (n = in.read(buffer)) > 0 )
          {
            out.write(buffer, 0, n);
          }
        }
        // Reports only written files; directory entries and skipped entries produce no progress.
        publishProgress(target.getPath());
      }
      return dir;
    }
    catch ( Exception e )
    {
      e.printStackTrace();
      // Any I/O or zip error ends extraction here, and files already written stay on disk.
      return null;
    }
  }

  @Override
  protected void onProgressUpdate(String... values)
  {
    // AsyncTask runs this on the UI thread, so the dialog can be updated directly.
    this.receiver.loadingDialog.setProgressText(values[0]);
  }

  @Override
  protected void onPostExecute(File dir)
  {
    // Either branch uses this instance, so the copy step always reports the outcome.
    CopyResourcesTask copy = new CopyResourcesTask(receiver, context);
    if ( dir == null )
    {
      // reports the failure and restarts the routines, as a failed copy does
      copy.onPostExecute(false);
      return;
    }
    LoadingDialog.setMessage(context.getResources().getString(R.string.copying));
    copy.execute(dir);
  }
}
