/*
 * Reads a signature from the .ti file that RegisterTask found and hands it to SoftValidate,
 * together with the code computed for this device's id. The outcome only chooses which toast
 * appears. In either case the dialog shows the checking message and ResourceLookupTask continues
 * the chain.
 */
package com.obreria.player.receiver;

import android.os.AsyncTask;
import android.widget.Toast;

import com.obreria.player.R;
import com.obreria.player.device.DeviceUtils;
import com.obreria.validate.SoftValidate;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public final class SignatureLoadTask extends AsyncTask<File, Integer, Boolean>
{
  final PlayerViewReceiver receiver;

  public SignatureLoadTask(PlayerViewReceiver receiver)
  {
    super();
    this.receiver = receiver;
  }

  /**
   * Lines are joined without separators, so a file with lines "AB" and "CD" gives "ABCD". An empty
   * result, a missing file or a read error returns false without calling setSignature.
   */
  private Boolean loadSignature(File... param)
  {
    File validates = param[0];
    BufferedReader reader = null;
    try
    {
      reader = new BufferedReader(new FileReader(validates));
      String line = reader.readLine();
      String sign = "";
      while ( line != null )
      {
        sign += line;
        line = reader.readLine();
      }
      try
      {
        reader.close();
      }
      catch ( IOException e )
      {
        // ignore
      }
      // Nulled after the explicit close so the finally block does not close it a second time.
      reader = null;
      SoftValidate sv = SoftValidate.instance();
      String id = DeviceUtils.getDeviceId(receiver.context);
      // The device code is computed the same way RegisterTask computes the value it writes into
      // the .to file.
      String devicecode = sv.getCode(id);
      if ( sign.equals("") )
      {
        return false;
      }
      return sv.setSignature(sign, devicecode, receiver.context);
    }
    catch ( FileNotFoundException e )
    {
      e.printStackTrace();
      return false;
    }
    catch ( IOException e )
    {
      e.printStackTrace();
      return false;
    }
    finally
    {
      if ( reader != null )
      {
        try
        {
          reader.close();
        }
        catch ( IOException e )
        {
          // ignore
        }
      }
    }
  }

  @Override
  protected Boolean doInBackground(File... params)
  {
    return loadSignature(params);
  }

  @Override
  protected void onPostExecute(Boolean result)
  {
    if ( result )
    {
      Toast.makeText(receiver.context, receiver.context.getResources().getString(R.string.registersuccess),
          Toast.LENGTH_LONG).show();
    }
    else
    {
      Toast.makeText(receiver.context, receiver.context.getResources().getString(R.string.registerfalse),
          Toast.LENGTH_LONG).show();
    }
    LoadingDialog.setMessage(receiver.context.getResources().getString(R.string.checking));
    ResourceLookupTask resTaks = new ResourceLookupTask(receiver);
    resTaks.execute();
  }
}
