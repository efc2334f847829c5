/*
 * Handles device registration against files in a "register" folder on the mounted volume, found
 * first among direct children and then one level deeper. The device id, with colons escaped, names
 * the files. If a matching .ti file exists, it is passed to SignatureLoadTask; otherwise the
 * device code from SoftValidate is written to a .to file. When a signature load was started, the
 * dialog message changes and that task continues the chain. In every other case a toast is shown
 * and ResourceLookupTask starts.
 */
package com.obreria.player.receiver;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.obreria.player.R;
import com.obreria.player.data.PlayerContext;
import com.obreria.player.runtime.ServiceLocator;
import com.obreria.player.device.DeviceUtils;
import com.obreria.validate.SoftValidate;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public final class RegisterTask extends AsyncTask<Void, Integer, Boolean>
{
  final PlayerViewReceiver receiver;

  public RegisterTask(PlayerViewReceiver receiver)
  {
    super();
    this.receiver = receiver;
  }

  /**
   * Returns true only when a .ti file was found and SignatureLoadTask was started. A missing
   * device id, a missing register folder and the .to write path all return false.
   */
  private Boolean generateRegistration()
  {
    PlayerContext pcontext = (PlayerContext) ServiceLocator.getService(1);
    String deviceId = DeviceUtils.getDeviceId(pcontext.getContext());
    if ( TextUtils.isEmpty(deviceId) )
    {
      return false;
    }
    // colons are escaped so the id can be used as a file name
    String filename = deviceId.replaceAll(":", "%3a");
    String devicecode = SoftValidate.instance().getCode(deviceId);
    File regdir = null;
    File[] dirs = receiver.resourceDir.listFiles();
    if ( dirs != null )
    {
      for ( File f : dirs )
      {
        // The match ignores case and the loop does not stop early, so the last matching entry
        // wins; the deeper scan below runs only if this finds nothing.
        if ( f.getName().equalsIgnoreCase("register") )
        {
          regdir = f;
        }
      }
    }
    if(regdir==null && dirs != null){
      for ( File f : dirs ){
        File[] sdirs = f.listFiles();
        if(sdirs!=null){
          for ( File sf : sdirs )
          {
            if ( sf.getName().equalsIgnoreCase("register") )
            {
              regdir = sf;
            }
          }
        }
      }
    }
    if ( regdir != null )
    {
      // read validates
      File[] files = regdir.listFiles(new TiFileFilter(this, filename));
      if ( files == null || files.length == 0 )
      {
        // no .ti file, write out the device code
        File out = new File(regdir.getAbsolutePath() + "/" + filename + ".to");
        // An existing .to file is removed so it is rewritten with the current code.
        if ( out.exists() )
        {
          out.delete();
        }
        FileOutputStream fout = null;
        try
        {
          out.createNewFile();
          fout = new FileOutputStream(out);
          fout.write(devicecode.getBytes());
          fout.flush();
        }
        catch ( IOException e )
        {
          // Write errors are only printed; the method still returns false and the chain goes on.
          e.printStackTrace();
        }
        finally
        {
          if ( fout != null )
          {
            try
            {
              fout.close();
            }
            catch ( IOException e )
            {
              e.printStackTrace();
            }
          }
        }
      }
      else
      {
        SignatureLoadTask task = new SignatureLoadTask(receiver);
        task.execute(files[0]);
        return true;
      }
    }
    else
    {
      return false;
    }
    return false;
  }

  @Override
  protected Boolean doInBackground(Void... params)
  {
    return generateRegistration();
  }

  @Override
  protected void onPostExecute(Boolean result)
  {
    if ( result )
    {
      LoadingDialog.setMessage(receiver.context.getResources().getString(R.string.registering));
    }
    else
    {
      Toast.makeText(receiver.context, receiver.context.getResources().getString(R.string.registerdone),
          Toast.LENGTH_LONG).show();
      ResourceLookupTask task = new ResourceLookupTask(receiver);
      task.execute();
    }
  }
}
