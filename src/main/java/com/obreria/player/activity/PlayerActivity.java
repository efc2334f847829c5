/*
 * Full-screen player screen that stacks the program player, the text-insert player and a status
 * overlay in one FrameLayout, and serves as the LicenseChecker the rest of the player drives. Most
 * callbacks only post a Message with a distinct what code (0–12) to mainHandler, so display
 * changes run on that handler's thread; volume, picture and video navigation call programPlayer
 * directly. onStart registers this activity as the playlist in the shared PlayerContext and
 * creates a fresh task queue and heartbeat, and onStop resets the display and tears both down. A
 * finger held in any screen corner for 10 seconds runs the menu task. A double press of Back or
 * Menu within 500 ms opens the menu, or a password prompt when a password is stored.
 */
package com.obreria.player.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.obreria.models.programdata.ElementData;
import com.obreria.player.R;
import com.obreria.player.activity.playermenu.MenuFragment;
import com.obreria.player.data.AttributeStore;
import com.obreria.player.data.FileLogger;
import com.obreria.player.data.PlayerContext;
import com.obreria.player.receiver.PlayerViewReceiver;
import com.obreria.player.runtime.BeatThreadManager;
import com.obreria.player.runtime.PlayerDataProvider;
import com.obreria.player.runtime.ServiceLocator;
import com.obreria.player.runtime.TaskManager;
import com.obreria.player.listener.LicenseChecker;
import com.obreria.player.listener.PlaybackListener;
import com.obreria.player.listener.ProgramListener;
import com.obreria.playercomponents.ProgramPlayer;
import com.obreria.playercomponents.TextInsertPlayer;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Every public override of LicenseChecker is final, so subclasses cannot reroute these callbacks.
 */
public class PlayerActivity extends Activity implements LicenseChecker{
	private FrameLayout rootLayout;	
	ProgramPlayer programPlayer;
	TextInsertPlayer textPlayer;
	StateView overlayView;
	String currentPassword;
	MenuFragment menuFragment;
	AlertDialog passwordDialog;
	private PlayerViewReceiver receiver;	
	
	private ArrayList<View> views=new ArrayList<View>();	
	PlayerDataProvider controller;
	/**
	 * Looked up while the activity object is constructed, so service 5 must already be registered
	 * before the activity is created.
	 */
	FileLogger logManager = (FileLogger)ServiceLocator.getService(5);
	/**
	 * Starts at the epoch, so the first Back or Menu press always has a huge gap and only records
	 * its time.
	 */
	private Date lastBackTime =new Date(0);
	
	@SuppressLint("HandlerLeak")
	Handler mainHandler=new PlayerHandler(this);
	Handler touchHandler=new Handler();
	/**
	 * Posted with a 10 s delay on touchHandler and cancelled by later touch events, so it runs
	 * only if the finger stays down in a corner that long.
	 */
	Runnable openMenuTask = new MenuTimeoutTask(this);
	
	/**
	 * Flags are OR-ed into the existing attributes, so flags set earlier stay in place.
	 */
	private void setFullscreen(boolean fullscreen) {  
        if (fullscreen) {  
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS,   
                    WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);  
            WindowManager.LayoutParams attrs = getWindow().getAttributes();  
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;  
            getWindow().setAttributes(attrs);  
  
        } else {  
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS,   
                    WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);  
            WindowManager.LayoutParams attrs = getWindow().getAttributes();  
            attrs.flags |= WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN;  
            getWindow().setAttributes(attrs);  
        } 
	}
	
	/**
	 * Tests the four 200-pixel squares at the display corners with strict bounds. On a 1920x1080
	 * display, (1800, 1000) passes the bottom-right test because 1720<1800<1920 and 880<1000<1080,
	 * while x=0 fails every test.
	 */
	private boolean isTouchInCorner(float x, float y)
	{
		WindowManager wm=getWindowManager(); 
		Display display=wm.getDefaultDisplay();
		Point pt = new Point();
		display.getSize(pt);
		if((0<x && x<200 && 0<y && y<200) || (pt.x-200<x && x<pt.x && pt.y-200<y && y<pt.y)
				|| (0<x && x<200 && pt.y-200<y && y<pt.y) || (pt.x-200<x && x<pt.x && 0<y && y<200))
		{
			return true;
		}
		else return false;
	}
	
	void stopPlayerService()
	{
		Intent i = new Intent("com.obreria.player.service.PlayerService");
		// Limiting the intent to this package makes it resolve only to this app's service.
		i.setPackage(getPackageName());
		stopService(i);
	}
	
	void showPasswordDialog()
	{
		LinearLayout layout = (LinearLayout) getLayoutInflater().inflate(R.layout.passwordlayout, null);
		// Kept in a field so onKeyDown can check isShowing and avoid opening a second prompt.
		passwordDialog = new AlertDialog.Builder(this).setView(layout).show();
		EditText passwordText = layout.findViewById(R.id.edtPassword);
		Button confirmButton = layout.findViewById(R.id.loginConfirm);
		layout.findViewById(R.id.loginCancel).setOnClickListener(new PasswordCancelListener(this));
		confirmButton.setOnClickListener(new PasswordConfirmListener(this, passwordText));
	}
	
	@Override
	public final void clearProgram(){
		Message message = new Message();
		message.what = 4;
		// Code 4; resetDisplay posts this and then code 9.
		mainHandler.sendMessage(message);
	}
	
	@Override
	public final void changeVolume(float to){
		programPlayer.changeVolume(to);
	}
	
	@Override
	public final void changePicture(int to){
		programPlayer.changePicture(to);
	}
	
	@Override
	public final void showMessage(int duration, String text){
		Message msg = new Message();
		msg.what = 12;
		msg.arg1 = duration;
		msg.obj = text;
		mainHandler.sendMessage(msg);
	}
	
	@Override
	public final void showElement(ElementData element){
		Message message = new Message();
		message.what = 0;
		message.obj = element;
		mainHandler.sendMessage(message);
	}	
	
	@Override
	public final void doActionByRemark(String remark) {
		Message message = new Message();
		message.what = 6;
		message.obj = remark;
		mainHandler.sendMessage(message);
		// Runs on the caller's thread right after posting, without waiting for the handler to act
		// on the remark.
		controller.markActive();
	}
	
	@Override
	public final void clearText(){
		Message msg = new Message();
		msg.what= 9;
		mainHandler.sendMessage(msg);
	}
	
	@Override
	public final void changeVideo(int to){
		programPlayer.changeVideo(to);
	}
	
	@Override
	public final void showText(ElementData element){
		Message message = new Message();
		message.what = 8;
		message.obj = element;
		mainHandler.sendMessage(message);
	}
	
	@Override
	public final void playProgram() {
		Message msg = new Message();
		msg.what = 1;
		mainHandler.sendMessage(msg);
	}
	
	@Override
	public final void pauseProgram() {
		Message msg = new Message();
		msg.what = 2;
		mainHandler.sendMessage(msg);
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev){
		// ACTION_MASK strips the pointer index, so each comparison works for multi-touch events
		// too.
		if((ev.getAction() & MotionEvent.ACTION_MASK)==MotionEvent.ACTION_DOWN)
        {	
			if(isTouchInCorner(ev.getX(), ev.getY())){
				// Removing before posting keeps at most one pending menu task, so each new corner
				// press restarts the full 10 s.
				touchHandler.removeCallbacks(openMenuTask);
	        	touchHandler.postDelayed(openMenuTask, 10000) ;
			}       	
        	Log.i("dispatchTouchEvent", "down");
        }
        else if((ev.getAction() & MotionEvent.ACTION_MASK)==MotionEvent.ACTION_MOVE)
        {
        	// Sliding out of every corner cancels the countdown, while moving inside a corner
        	// keeps it running.
        	if(!isTouchInCorner(ev.getX(), ev.getY()))
        	{
        		touchHandler.removeCallbacks(openMenuTask); 
        	}

        	Log.i("dispatchTouchEvent", "move");
        }
        else if((ev.getAction() & MotionEvent.ACTION_MASK)==MotionEvent.ACTION_UP)
        {
        	touchHandler.removeCallbacks(openMenuTask);
            Log.i("dispatchTouchEvent", "up");
        }
        // Always forwarded, so the player views still get every touch, including the corner ones.
        return super.dispatchTouchEvent(ev);
	}
	
	@Override
	public final void stopProgram(){
		Message msg = new Message();
		msg.what= 3;
		mainHandler.sendMessage(msg);
	}	
	@Override
	public final void resetDisplay(){
		// Both are queued, so the handler clears the program before the text.
		clearProgram();
		clearText();
	}	
	@Override
	public final void exitPlayer(){
		Message msg = new Message();
		msg.what= 5;
		mainHandler.sendMessage(msg);
	}
	@Override
	public final void showStatus(){
		Message msg = new Message();
		msg.what= 7;
		mainHandler.sendMessage(msg);
	}
	@Override
	public final byte[] captureScreen() {
		Uri uri = Uri.parse("content://com.obreria.provider.QHProvider");
		// The fallback below runs when the provider is absent or answers without a bitmap.
		Bundle result = null;
		try {
			// Asks the content provider for a screenshot first; any exception falls through to
			// drawing the views.
			result = getContentResolver().call(uri, "screenshot", null, null);
		} catch (Exception e) {
			Log.w("captureScreen", "screenshot provider unavailable", e);
		}
		Bitmap screen = result == null ? null : result.getParcelable("result");
		if(screen == null)
		{
			// no system screenshot available: draw the visible views ourselves
			View view = getWindow().getDecorView();
			// Sized from the decor view, which must already be laid out; a zero width or height
			// makes createBitmap throw.
			screen = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
					Bitmap.Config.RGB_565);
			Canvas canvas = new Canvas(screen);
			// A visible overlay is drawn alone; otherwise the program layer is drawn first and the
			// text layer on top of it.
			if (overlayView.getVisibility() == View.VISIBLE) {
				overlayView.draw(canvas);
		    } 
		    else{ 
		    	programPlayer.drawSnapshot(canvas);
		    	textPlayer.drawSnapshot(canvas);
			}
		}

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// JPEG at quality 20 keeps the returned byte array small.
		screen.compress(Bitmap.CompressFormat.JPEG, 20, baos);
		return baos.toByteArray();
	}
	@Override
	public final void resumeVolume(){
		programPlayer.resumeVolume();
	}
	@Override
	public final void nextPicture(){
		programPlayer.nextPicture();
	}
	@Override
	public final void previousPicture(){
		programPlayer.previousPicture();
	}
	@Override
	public final void nextVideo(){
		programPlayer.nextVideo();
	}
	@Override
	public final void previousVideo(){
		programPlayer.previousVideo();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		
		// The theme, full-screen flag and no-title feature are all set before setContentView,
		// since requestWindowFeature fails once content has been set.
		setTheme(android.R.style.Theme_DeviceDefault_Light);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN , WindowManager.LayoutParams.FLAG_FULLSCREEN );//去掉信息栏
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);  
		setFullscreen(true);
		
		if(Build.VERSION.SDK_INT>11 && Build.VERSION.SDK_INT<19) {
			View v = this.getWindow().getDecorView();   
			v.setSystemUiVisibility(View.GONE);
		} else if (Build.VERSION.SDK_INT >= 19) {
			View decorView = getWindow().getDecorView();
			int uiOptions = 0x0000170e;
			decorView.setSystemUiVisibility(uiOptions);
		}
		
		// programPlayer shares this controller, the same one doActionByRemark marks active.
		controller = new PlayerDataProvider(this);
		programPlayer = new ProgramPlayer(this, controller);
		textPlayer = new TextInsertPlayer(this);
		
		overlayView = new StateView(this);
		rootLayout = new FrameLayout(this);
		ViewGroup.LayoutParams rootParas = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, 
                ViewGroup.LayoutParams.FILL_PARENT);
		rootLayout.setBackgroundColor(0xFF010101);
		// Children are drawn in the order added, so the overlay sits above the text player, which
		// sits above the program player.
		rootLayout.addView(programPlayer, rootParas);
		rootLayout.addView(textPlayer);
		rootLayout.addView(overlayView);
		
		setContentView(rootLayout);
		
		String pack = this.getPackageName();
        Intent i = new Intent("com.obreria.player.service.PlayerService");
        i.setPackage(pack);
        // Started with an explicit package; stopPlayerService sends the same intent to stop it.
        startService(i);        
           
        receiver = new PlayerViewReceiver();
        
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.MEDIA_BAD_REMOVAL");
        filter.addAction("android.intent.action.MEDIA_NOFS");
        filter.addAction("android.intent.action.MEDIA_REMOVED");
        filter.addAction("android.intent.action.MEDIA_SHARED");
        filter.addAction("android.intent.action.MEDIA_UNMOUNTABLE");
        filter.addAction("android.intent.action.MEDIA_UNMOUNTED");
        filter.addAction("android.intent.action.MEDIA_MOUNTED");
        // Media broadcasts carry the mount point as a file: URI, and a filter with a data scheme
        // matches only intents whose data uses that scheme.
        filter.addDataScheme("file");
           
        IntentFilter loadingFilter = new IntentFilter();
        loadingFilter.addAction("com.obreria.player.loading");
        
        IntentFilter localFilter = new IntentFilter();
        localFilter.addAction("com.obreria.player.reset");
        // One receiver is registered under three filters; the single unregisterReceiver in
        // onDestroy removes all three registrations.
        registerReceiver(receiver,localFilter);
        registerReceiver(receiver,loadingFilter);
        registerReceiver(receiver, filter);
	}
		
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// A fresh queue and heartbeat are made on every start and torn down in onStop, so each
		// visible period gets its own pair.
		PlayerContext context = (PlayerContext)ServiceLocator.getService(1);
		// Registered before the queue and heartbeat exist, so they can reach the playlist once
		// started.
		context.setPlaylist(this);
		
		ProgramListener queue = new TaskManager(this);
		context.setProgramQueue(queue);
		// The queue is started only after it is stored in the context, so anything it triggers can
		// find it there.
		queue.onBegin();
		
		PlaybackListener heartbeat = new BeatThreadManager();
		context.setHeartbeat(heartbeat);
		heartbeat.onPlay();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Posts the clear messages before the queue and heartbeat are dropped.
		resetDisplay();
		PlayerContext context = (PlayerContext)ServiceLocator.getService(1);
		// The null checks let onStop run safely when the queue or heartbeat is already gone.
		if(context.getProgramQueue()!= null)
		{
			// The queue is told to end before its reference is cleared, and the playlist is
			// cleared with it.
			context.getProgramQueue().onEnd();
			context.setProgramQueue(null) ;
			context.setPlaylist(null);
		}
		if(context.getHeartbeat()!= null)
		{
			context.getHeartbeat().onPause();
			context.setHeartbeat(null);
		}
	}
	
	@Override
	protected void onDestroy() {
		setFullscreen(false);
		// Unregistered before super.onDestroy, while the receiver field is still set.
		unregisterReceiver(receiver);
		receiver = null;
		super.onDestroy();
	}
		
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean consumed = false;
		// Repeats from a held key are ignored, so only separate presses count toward a double
		// press.
		if (event.getRepeatCount() == 0) {
		     switch(keyCode){
			 case KeyEvent.KEYCODE_BACK:
			 case KeyEvent.KEYCODE_MENU:
				 
				 Date date = new Date();
				 
				 // Presses at 1000 ms and 1300 ms give a gap of 300, which opens the menu;
				 // lastBackTime is not moved then, so a third press at 1450 ms also qualifies,
				 // while one at 1700 ms only becomes the new reference.
				 long gap = date.getTime()-lastBackTime.getTime();
				 
				 // a double press within 500 ms opens the menu or the password prompt
				 if(gap<500)
				 {
					 AttributeStore attributes = (AttributeStore)ServiceLocator.getService(10);
					 currentPassword = attributes.getAttribute("password");
					// A missing or empty stored password opens the menu directly (code 10);
					// otherwise the password prompt is opened (code 11).
					if (currentPassword == null || "".equals(currentPassword)) 
					{
						if (null == menuFragment || !menuFragment.isVisible())
						{
							SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
							Date today = new Date();
							String keystr = KeyEvent.KEYCODE_BACK == keyCode ? "keycode_back" : "keycode_menu" ;
							// The key name and timestamp are joined with no separator.
							logManager.logTagged("Buildmenu",keystr+formatter.format(today));
							mainHandler.sendEmptyMessage(10);
						}
					} 
					else 
					{
						if(passwordDialog == null || !passwordDialog.isShowing())
						{
							mainHandler.sendEmptyMessage(11);
						}
					}
					consumed = true;
				 }
				 else
				 {
					 lastBackTime = date;
					 // Both branches consume the key, so Back never reaches the default handling
					 // that would finish the activity.
					 consumed = true;
				 }
				
			    break;			
			default:
				// Other keys go to the program player, and since consumed stays false, to the
				// default handling as well.
				programPlayer.onKeyDown(keyCode, event);
			}
		}
		return consumed || super.onKeyDown(keyCode, event);
	}
	
}
