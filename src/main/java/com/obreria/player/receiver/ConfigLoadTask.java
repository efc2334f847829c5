/*
 * Reads a server address in the form host:port from a file named config.txt inside the given
 * folder on a background thread and stores it in the shared PlayerSettings. Back on the UI thread
 * it shows a success or failure toast and switches the loading dialog to the checking message. It
 * then starts a RegisterTask whether or not loading succeeded.
 */
package com.obreria.player.receiver;

import android.os.AsyncTask;
import android.widget.Toast;

import com.obreria.player.R;
import com.obreria.player.data.PlayerSettings;
import com.obreria.player.runtime.ServiceLocator;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

final public class ConfigLoadTask extends AsyncTask<File,Void,Boolean> {

    final PlayerViewReceiver receiver;

    public ConfigLoadTask(PlayerViewReceiver receiver) {
        this.receiver=receiver;
    }
    @Override
    protected final Boolean doInBackground(File ... params) {
        File folder = params[0];
        File configFile = null ;
        // listFiles returns null when the folder is not a directory or cannot be read; configFile
        // then stays null and the result is false.
        File []files = folder.listFiles();
        if(files!=null){
            for(File child : files){
                // The match ignores case and the loop does not break, so if several entries match,
                // the last one listed is used.
                if( child.getName().equalsIgnoreCase("config.txt")){
                    configFile = child ;
                }
            }
        }
        boolean result = false ;
        if(configFile!=null&&configFile.isFile()){

            BufferedReader reader =null ;
            try{
                reader = new BufferedReader(new FileReader(configFile));
                String ConfigContent=reader.readLine();
                // Only the first line is read. An empty or missing first line returns false before
                // the settings are touched, and the finally block still closes the reader.
                if(null==ConfigContent||ConfigContent.equals(""))return false;
                // For a line like "host:8080" this gives ["host", "8080"]. A line without a colon
                // leaves strings[1] out of range, and a port that is not a number fails to parse;
                // both RuntimeExceptions are caught and the result stays false.
                String[] strings=ConfigContent.split(":");
                PlayerSettings playerSettings= (PlayerSettings) ServiceLocator.getService(2);
                // The port is parsed and set before the IP, so a bad port leaves the stored IP
                // unchanged.
                playerSettings.setServerPort(Integer.parseInt(strings[1]));
                playerSettings.setServerIp(strings[0]);
                result = true ;
            }catch (FileNotFoundException e){
                e.printStackTrace();
            }catch (IOException | RuntimeException e){
                e.printStackTrace();
            }finally {
                if(reader!=null){
                    try {
                        reader.close();
                    }catch (IOException e){
                        e.printStackTrace();
                    }
                }
            }
        }
        return  result ;
    }

    @Override
    protected final  void onPostExecute(Boolean loaded){
       if(loaded){
           Toast.makeText(receiver.context,receiver.context.getResources().getString(R.string.setconifgsuccess), Toast.LENGTH_LONG).show();
       }else{
           Toast.makeText(receiver.context,receiver.context.getResources().getString(R.string.setconifgfalse), Toast.LENGTH_LONG).show();
       }
       LoadingDialog.setMessage( receiver.context.getResources().getString(R.string.checking));
        // Registration is started after both outcomes.
        new RegisterTask(receiver).execute();

    }
}
