/*
 * Shows the log screen: it inflates the log layout, hooks the radio group to a tab listener and
 * makes sure one command fragment is attached under the tag "command". It then registers itself as
 * the remote logger of the shared PlayerContext (service 1 of ServiceLocator), so status lines
 * reach onStatus and are appended to that fragment. onDestroy clears the registration, and
 * onCreate ends by broadcasting a loading state of false.
 */
package com.obreria.player.activity;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RadioGroup;

import com.obreria.player.R;
import com.obreria.player.activity.logfragment.CommandFragment;
import com.obreria.player.activity.logfragment.DownloadFragment;
import com.obreria.player.data.PlayerContext;
import com.obreria.player.runtime.ServiceLocator;
import com.obreria.player.listener.StatusListener;

public class LogActivity extends Activity implements StatusListener{

	DownloadFragment downloadFragment;	
	CommandFragment commandFragment;
	FragmentTransaction transaction;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loglayout);
		
		RadioGroup radioGroup = findViewById(R.id.radiogroup);
		radioGroup.setOnCheckedChangeListener(new LogTabListener(this));
		
		// Reuses a fragment the FragmentManager already restored under this tag, so a recreated
		// activity does not stack a second command fragment.
		commandFragment = (CommandFragment)getFragmentManager().findFragmentByTag("command");
		if(commandFragment == null)
		{
			commandFragment = new CommandFragment();
		}
		
		// Adding only when not yet attached keeps one instance in the tab container.
		if(!commandFragment.isAdded())
		{
			FragmentManager manager = getFragmentManager();
			transaction = manager.beginTransaction();
			transaction.add(R.id.tabcontent,commandFragment,"command");
			transaction.commit();
		}
		
		PlayerContext context = (PlayerContext)ServiceLocator.getService(1);
		// From here on, status lines arrive through onStatus until onDestroy sets the logger back
		// to null.
		context.setRemoteLogger(this);
		
		// Sent with the same action string that PlayerActivity's receiver listens for, carrying
		// state=false.
		Intent intent = new Intent("com.obreria.player.loading");
		intent.putExtra("state", false);
		sendBroadcast(intent);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		PlayerContext context = (PlayerContext)ServiceLocator.getService(1);
		context.setRemoteLogger(null);
	}
	
	@Override
	public final void onStatus(String type, String content)
	{
		// Guards calls that might arrive before the fragment field is assigned.
		if(commandFragment != null)
		{
			commandFragment.appendLog(type, content);
		}
	}
	
}
