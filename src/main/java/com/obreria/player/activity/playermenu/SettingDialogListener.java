/*
 * Fills the settings dialog with the stored server address, port and player name, and on confirm
 * validates and saves them. Checks run in order, address then name then port, and the first
 * failure shows a toast and returns with the dialog still open. After saving, a differing remote
 * name triggers a further action; cancel closes without saving. The advanced button toggles the
 * port field and its label.
 */
package com.obreria.player.activity.playermenu;

import android.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.obreria.common.network.NetworkHelper;
import com.obreria.player.R;
import com.obreria.player.data.PlayerSettings;
import com.obreria.player.device.DeviceUtils;
import com.obreria.player.runtime.ServiceLocator;
import com.obreria.player.service.action.ActionManager;

final class SettingDialogListener implements View.OnClickListener {

	final MenuFragment fragment;

	private EditText nameEdit;
	private EditText addressEdit;
	private EditText portEdit;

	private TextView  portLabel;

	private AlertDialog dialog;
	public SettingDialogListener(MenuFragment fragment,View settinglayout,AlertDialog dialog) {
		this.fragment = fragment;
		PlayerSettings settings  =(PlayerSettings) ServiceLocator.getService(2);
		addressEdit =settinglayout.findViewById(R.id.txtAddress);	            	  
		addressEdit.setText(settings.getServerIp());	            	  
		nameEdit=settinglayout.findViewById(R.id.txtName);	            	  
		String value = settings.getLocalName();	            	  
		// With no stored name the device id is offered, cut to its first 17 characters, so a
		// 20-character id shows only those 17.
		if(TextUtils.isEmpty(value)){
			value = DeviceUtils.getDeviceId(fragment.activity.getApplicationContext());
			if(value.length()>17){
				value = value.substring(0, 17);
			}
		}	            	  
		nameEdit.setText(value);	            	  
		portEdit=settinglayout.findViewById(R.id.txtPort);	            	  
		// "%d" writes the port as plain decimal digits.
		portEdit.setText(String.format("%d", settings.getServerPort()));	            	  
		portLabel=settinglayout.findViewById(R.id.lblPort);	            	  			
		this.dialog =dialog;
	}

	@Override
	public final void onClick(View view){
		switch (view.getId()) {
		case R.id.advanced:
			if(view instanceof Button)
			{
				Button btn = (Button)view;
				// As in the menu, the label itself holds the mode: the advanced text means the
				// port row is hidden.
				if(btn.getText().equals(fragment.getResources().getString(R.string.advanced)))
				{
					portEdit.setVisibility(View.VISIBLE);
					portLabel.setVisibility(View.VISIBLE);
					btn.setText(fragment.getResources().getString(R.string.simple));
				}else{   
					portEdit.setVisibility(View.GONE);
					portLabel.setVisibility(View.GONE);
					btn.setText(fragment.getResources().getString(R.string.advanced));
				}
			}	
			break;
		case R.id.confirm:
			String address=addressEdit.getText().toString();
			// Rejected only when the text is neither an IP address nor a domain name as
			// NetworkHelper judges them.
			if(!NetworkHelper.isIp(address)&&!NetworkHelper.isDomain(address)){	            		
				Toast.makeText(fragment.activity.getApplicationContext(), R.string.invalid_address, Toast.LENGTH_LONG).show();
				return;
			}	        		        		  
			String name=nameEdit.getText().toString();

			if(TextUtils.isEmpty(name)){
				Toast.makeText(fragment.activity.getApplicationContext(), R.string.empty_player_name, Toast.LENGTH_LONG).show();
				return;
			}		        			            		  
			boolean valid;       		  
			// Any parse failure counts as invalid, including empty text or digits beyond int
			// range; 0 and 65536 fail the range check, while 8080 passes.
			try {
				int port = Integer.parseInt(portEdit.getText().toString());
				valid = (port>0 && port <=65535);
			} catch (Exception e) {
				valid = false;
			}            		  
			if(!valid){
				Toast.makeText(fragment.activity.getApplicationContext(), R.string.invalid_port, Toast.LENGTH_LONG).show();
				return;
			}            		  
			// Parsing again cannot throw here, since the same text passed the check above.
			int po = Integer.parseInt(portEdit.getText().toString());            		  
			PlayerSettings settings  =(PlayerSettings) ServiceLocator.getService(2);
			settings.setServerIp(address);
			settings.setServerPort(po);
			settings.setLocalName(name,fragment.activity.getApplicationContext());

			// Compared after the local name is saved; when the remote name differs, action 7
			// receives a true result.
			if(!settings.getRemoteName().equals(name))
			{
				ActionManager.getInstance().getAction(7).onResult(true);
			}
			dialog.cancel();
			break;
		case R.id.cancel:
			dialog.cancel();
			break;

		default:
			break;
		}
	}

}
