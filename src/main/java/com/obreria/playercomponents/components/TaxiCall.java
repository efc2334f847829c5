/*
 * Element view that hands its screen area to a separate app's window instead of drawing content
 * itself. play reads device attributes from the element's data provider, starts an external
 * activity with them as extras, then uses a timer to broadcast this view's placement so that
 * window can line up with it. pause, stop and release each broadcast an exit action to close that
 * window. The state field links the two threads: once stop or release sets STOPPED or INITIAL, a
 * pending timer run returns before broadcasting.
 */
package com.obreria.playercomponents.components;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.obreria.models.programdata.ActionData;
import com.obreria.playercomponents.annotation.ElementTypeAttribute;
import com.obreria.playercomponents.core.ViewState;
import com.obreria.playercomponents.implement.BaseElementView;

import java.util.Timer;
import java.util.TimerTask;

@ElementTypeAttribute(id = "A", type = "qrcode")
public class TaxiCall extends BaseElementView {

	/**
	 * With times counting up from 0, the timer task cancels itself after the send made when times
	 * reaches this value, so one play yields three placement broadcasts.
	 */
	private final int RESENDTIMES = 2;
	
	Context context;
	View view;
	
	Timer timer;
	int times = 0;
	private int w = -1;
	private int h = -1;
	
	public TaxiCall(Context context) {
		super(context);
		this.context = context;

		view = new View(context);
		LayoutParams params = new FrameLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		params.setMargins(0, 0, 0, 0);
		addView(view, params);
	}
	
	@Override
	public void changeVolume(float volume) {
		
	}

	@Override
	public boolean doAction(ActionData action) {
		return false;
	}

	@Override
	public void drawSnapshot(Canvas canvas) {

	}

	@Override
	public Bitmap getSnapshot() {
		return null;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	public void pause() {
		Intent intent = new Intent();
		intent.setAction("com.tianze.floatwindow.exit");
		context.sendBroadcast(intent);
		this.state = ViewState.PAUSED;
	}

	@Override
	public void play() {
		this.setVisibility(VISIBLE);
		// Captured by the timer task, which reports this width and height, so the layout params
		// must hold the element's real size.
		final ViewGroup.LayoutParams params = this.getLayoutParams();
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(params.width, params.height);
		layoutParams.setMargins(0, 0, 0, 0);
 
		this.state = ViewState.WORKING;

		// Each attribute falls back to a default string when absent, not a String, or empty;
		// numeric ones also keep their default number if parsing throws, so every extra below gets
		// a value.
		Object imei = element.getDataProvider().getData("player_attribute", "imei");
		if ((!(imei instanceof String)) ||(imei == null) || imei.equals("")) imei = "1000000011";
		Object lat = element.getDataProvider().getData("player_attribute", "lat");
		if ((!(lat instanceof String)) ||(lat == null) || lat.equals("")) lat = "31.333824";
		Double latitude = 31.333824;
		try {
			latitude = Double.parseDouble((String) lat);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		Object lon = element.getDataProvider().getData("player_attribute", "lon");
		if ((!(lon instanceof String)) ||(lon == null) || lon.equals("")) lon = "120.429345";
		Double longitude = 120.429345;
		try {
			longitude = Double.parseDouble((String) lon);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		Object level = element.getDataProvider().getData("player_attribute", "level");
		if ((!(level instanceof String)) ||(level == null) || level.equals("")) level = "5";
		int Level = 5;
		try {
			Level = Integer.parseInt((String) level);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		Object ip = element.getDataProvider().getData("player_attribute", "ip");
		if ((!(ip instanceof String)) ||(ip == null) || ip.equals("")) ip = "203.0.113.10";
		
		Object port = element.getDataProvider().getData("player_attribute", "port");
		if ((!(port instanceof String)) ||(port == null) || port.equals("")) port = "1414";
		int Port = 1414;
		try {
			Port = Integer.parseInt((String) port);
		} catch (Exception e) {
			e.printStackTrace();
		}
	
		//启动Activity 传递坐标
		Intent intent = new Intent("android.intent.action.MAIN");		
		intent.setComponent(new ComponentName("com.gpssz.testmoudle", "com.gpssz.testmoudle.MainActivity"));
		intent.putExtra("x", 0);
		intent.putExtra("y", 0);
		intent.putExtra("width", 0);
		intent.putExtra("height", 0);
		intent.putExtra("imei", (String) imei);
		intent.putExtra("ip", (String) ip);
		intent.putExtra("port", Port);
		intent.putExtra("lat", latitude);
		intent.putExtra("lon", longitude);
		intent.putExtra("level", Level);
		try {
			this.context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		this.times = 0;
		// First run comes after 1000 ms with a 500 ms period; because each run sleeps a full
		// second on the timer thread, runs in practice follow about one second apart.
		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				int[] location = new int[2];
					view.getLocationInWindow(location); //获取在当前窗口内的绝对坐标
					int width = getRootView().getWidth();
					int height = getRootView().getHeight();
					Log.i("TaxiLocation", location[0] + "/" + location[1]);
					try {
						Thread.sleep(1000);
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Checked after the sleep so a stop or release during that second suppresses
					// the broadcast.
					if (TaxiCall.this.state == ViewState.STOPPED || TaxiCall.this.state == ViewState.INITIAL) {
						return;
					}
					Intent intent = new Intent("com.tianze.floatwindow.move");
					// x and y are the gaps from the element's right and bottom edges to the root
					// view's edges: for root width 1920, location x 100 and width 400, x is 1920 -
					// (100 + 400) = 1420.
					intent.putExtra("x", width - (location[0] + params.width));
					intent.putExtra("y", height - (location[1] + params.height));
					intent.putExtra("width", params.width);
					intent.putExtra("height", params.height);
					context.sendBroadcast(intent);

					if (TaxiCall.this.times >= RESENDTIMES) {
						timer.cancel();
						timer = null;
					}
					TaxiCall.this.times++;
				}
		}, 1000, 500);		
	}

	@Override
	public void prepare() {
		super.prepare();
		this.state = ViewState.PREPARING;
	}

	@Override
	public void release() {
		Intent intent = new Intent();
		intent.setAction("com.tianze.floatwindow.exit");
		context.sendBroadcast(intent);
		
		this.removeAllViews();
		this.state = ViewState.INITIAL;
	}

	@Override
	public void resumeVolume() {
		
	}

	@Override
	public void stop() {
		// Read once into a local, since the timer task may set the field to null on its own
		// thread.
		Timer t = timer;
		if (t != null) {
			t.cancel();
		}
		Intent intent = new Intent();
		intent.setAction("com.tianze.floatwindow.exit");
		context.sendBroadcast(intent);
		
		this.setVisibility(GONE);
		this.state = ViewState.STOPPED;
	}

	@Override
	public boolean topMost() {
		return false;
	}

}
