/*
 * Shows the player's control menu as a dialog fragment. Its button clicks go to the license
 * checker's playback calls, broadcasts, the log screen, the settings dialog and the power-time
 * dialog. Creating the view wires the buttons, shows the app version, builds a full-screen
 * controller and posts a delayed task to enter full screen. An advanced button shows or hides a
 * group of controls. On dismiss it resets the activity window's system UI flags before the normal
 * dismiss runs.
 */
package com.obreria.player.activity.playermenu;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obreria.player.R;
import com.obreria.player.activity.LogActivity;
import com.obreria.player.fullscreen.FullScreenController;
import com.obreria.player.listener.LicenseChecker;
import com.obreria.player.device.DeviceUtils;

import java.util.ArrayList;

/**
 * Lint's ValidFragment check is suppressed because this fragment takes its activity and playback
 * object through the constructor.
 */
@SuppressLint("ValidFragment")
public class MenuFragment extends DialogFragment implements View.OnClickListener {
	
	Activity activity;
	private LicenseChecker playback;
	/**
	 * Controls shown or hidden together by the advanced button; filled in onCreateView.
	 */
	private ArrayList<View> advancedViews = new ArrayList<View>();
	Handler handler = new Handler();
	/**
	 * Runnable for the delayed full-screen step; it reads controller, so it only works after
	 * onCreateView has set that field.
	 */
	Runnable enterFullScreenTask = new EnterFullScreenTask(this);
	FullScreenController controller;
	
    public MenuFragment(Activity activity,LicenseChecker playback) {
		super();
		this.activity = activity;
		this.playback = playback;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
			case R.id.play:		
		    	playback.playProgram();
				break;
				
			case R.id.exit:
				// The menu is dismissed before the player is told to exit.
				dismiss();
				playback.exitPlayer();
				break;
				
			case R.id.pause:
				playback.pauseProgram();
				break;
				
			case R.id.stop:
				playback.stopProgram();
				break;

			case R.id.reset:
				activity.sendBroadcast(new Intent("com.obreria.player.reset"));
				break;
				
			case R.id.log:
				// Broadcasts a loading state of true before starting the log screen.
				Intent loadintent = new Intent("com.obreria.player.loading");
				loadintent.putExtra("state", true);
				activity.sendBroadcast(loadintent);
				startActivity(new Intent(activity,LogActivity.class));
				break;			
				
			case R.id.advanced:	
				if(v instanceof Button)
				{
					Button btn = (Button)v;
					// The current mode is read from the button's own label. While it shows the
					// advanced text the group is hidden, so the group is shown and the label
					// switches to the simple text, and the reverse on the next click.
					if(btn.getText().equals(getResources().getString(R.string.advanced)))
					{
			        	for(View  child : advancedViews)
			        	{
							child.setVisibility(View.VISIBLE);
						}	
			        	btn.setText(getResources().getString(R.string.simple));}
				else{
		        	for(View  child : advancedViews)
		        	{
						child.setVisibility(View.GONE);
					}
		    		btn.setText(getResources().getString(R.string.advanced));}
				}	
				
				break;
				
			case R.id.setting:
				// The dialog is shown first so its reference can be handed to the listener, which
				// closes it from confirm or cancel.
				LinearLayout settinglayout = (LinearLayout)activity.getLayoutInflater().inflate(R.layout.settinglayout, null);
				AlertDialog dialog = new AlertDialog
						.Builder(activity)
						.setView(settinglayout)
						.show();				
				SettingDialogListener listener = new SettingDialogListener(this,settinglayout,dialog);
				settinglayout.findViewById(R.id.confirm).setOnClickListener(listener);
				settinglayout.findViewById(R.id.cancel).setOnClickListener(listener);
				settinglayout.findViewById(R.id.advanced).setOnClickListener(listener);
				break;
			case R.id.setpowertime:
				PowerTimeGroupDialog.show(activity);
				break;
		
			default:
				break;
		}
	}
	
	ArrayList<byte[]> byteBuffers = new ArrayList<byte[]>();	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.menulayout, null);
		
		// These four buttons also form the group that the advanced button hides and shows.
		int[] btnIds = new int[]{R.id.play,R.id.pause,R.id.stop,R.id.setpowertime};
		for(int id:btnIds){
			View btn = view.findViewById(id);
			btn.setOnClickListener(this);
			advancedViews.add(btn);
		}
		
		view.findViewById(R.id.setting).setOnClickListener(this);
		view.findViewById(R.id.log).setOnClickListener(this);
		view.findViewById(R.id.advanced).setOnClickListener(this);

		view.findViewById(R.id.fortest).setOnClickListener(this);
		view.findViewById(R.id.reset).setOnClickListener(this);
		

		view.findViewById(R.id.exit).setOnClickListener(this);
		
		//Player version info
        String appVer = DeviceUtils.getVersionName(activity.getApplicationContext());
        TextView verTv = view.findViewById(R.id.version);
        verTv.setText(appVer);
		
		controller = FullScreenController.create(activity, view);
		// Removing any pending run first keeps only one full-screen task queued if the view is
		// created again; it fires one second later.
		handler.removeCallbacks(enterFullScreenTask);
		handler.postDelayed(enterFullScreenTask, 1000);	
		
		Log.i(MenuFragment.class.getName(), "MenuFragment");
		return view;
	}
	
	@Override
	public void onDismiss(DialogInterface dialog) {
		// API levels 12 to 18 get a single visibility value, and 19 and above get the immersive
		// sticky flags with a stable layout; 11 and below are left untouched.
		if(Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT < 19)
		{
			activity.getWindow().getDecorView().setSystemUiVisibility(View.GONE);
		}else if(Build.VERSION.SDK_INT >= 19)
		{
			int flag = View.SYSTEM_UI_FLAG_LAYOUT_STABLE|
					   View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION|
					   View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN|						   
					   View.SYSTEM_UI_FLAG_FULLSCREEN|
					   View.SYSTEM_UI_FLAG_HIDE_NAVIGATION|
					   View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY|
					   0x00000008
					   ;
			activity.getWindow().getDecorView().setSystemUiVisibility(flag);	
		}
		super.onDismiss(dialog);
	}
	
	

}
