/*
 * A player element that shows weather through a child WeatherGalleryView, which the constructor
 * creates hidden. prepare subscribes this receiver to "weather" and "current_weather" for each
 * distinct cityId in the element's items, and release unsubscribes the same set. onDataReceived
 * passes the city id of incoming data to the gallery. play, pause and stop drive the gallery and
 * the shared state field, and both snapshot methods render the gallery with doScreenPrt, skipping
 * when the state is STOPPED or INITIAL.
 */
package com.obreria.playercomponents.components.weather;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.obreria.models.programdata.ActionData;
import com.obreria.models.programdata.ItemData;
import com.obreria.models.weather.CurrentModel;
import com.obreria.models.weather.ForecastModel;
import com.obreria.playercomponents.annotation.ElementTypeAttribute;
import com.obreria.playercomponents.core.Element;
import com.obreria.playercomponents.core.IDataProvider.IDataReceiver;
import com.obreria.playercomponents.core.ViewState;
import com.obreria.playercomponents.implement.BaseElementView;

import java.util.ArrayList;
import java.util.List;

/**
 * 天气预报view，在屏截图时，最顶端放置的有等级
 */
@ElementTypeAttribute(type = "weather",id="g")
public class Weather extends BaseElementView implements IDataReceiver {

	WeatherGalleryView weatherView;
	
	public Weather(Context context) {
		super(context);
		weatherView = new WeatherGalleryView(context);
		FrameLayout.LayoutParams params =
			      new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
		params.setMargins(0, 0, 0, 0);
		weatherView.setLayoutParams(params);
		addView(weatherView);
		
		weatherView.setVisibility(View.GONE);
	}

	@Override
	public void changeVolume(float volume) {}

	@Override
	public boolean doAction(ActionData action) {
		return false;
	}
	/**
	 * Draws the gallery into an offscreen bitmap the size of the layout params, then copies it to
	 * this view's window position on c; any exception leaves c as is.
	 */
	@Override
	public void drawSnapshot(Canvas c) {
		try {
			if( state == ViewState.STOPPED
					|| state == ViewState.INITIAL )
				return;
			ViewGroup.LayoutParams p = this.getLayoutParams();
			Bitmap b = Bitmap.createBitmap(p.width, p.height, Config.ARGB_8888);
			Canvas cd = new Canvas(b);
			weatherView.doScreenPrt(cd);
			
			int[] location = new int[2];  
	        this.getLocationInWindow(location);
	        
			Rect srcRect = new Rect(0,0,p.width,p.height);
			Rect dst = new Rect(location[0], location[1], 
					location[0] + p.width, location[1] + p.height);
			c.drawBitmap(b, srcRect, dst, new Paint());
			// The temporary bitmap is recycled once it has been drawn to c.
			b.recycle();
		} catch(Exception e) {
		}
	}
	/**
	 * A failure before the bitmap exists returns null, while a failure during drawing returns the
	 * partly drawn bitmap. Each call creates a new bitmap for the caller.
	 */
	@Override
	public Bitmap getSnapshot() {
		if( state == ViewState.STOPPED
				|| state == ViewState.INITIAL )
			return null;
		Bitmap b = null;
		try {
			ViewGroup.LayoutParams p = this.getLayoutParams();
			b = Bitmap.createBitmap(p.width, p.height, Config.ARGB_8888);
			Canvas cd = new Canvas(b);
			weatherView.doScreenPrt(cd);
		} catch (Exception e) {
		}
		return b;
	}
	
	/** 收到天气数据后，刷新对应城市的显示 */
	@Override
	public void onDataReceived(Object obj) {
		// The id comes from a CurrentModel, or from the first element of a list when that element
		// is a ForecastModel; other objects, empty lists and empty ids change nothing.
		String id = "";
		if( obj instanceof CurrentModel) {
			id =  ((CurrentModel) obj).getCityId();
		} else if( obj instanceof List) {
			List objs = (List) obj;
			if( objs.size() > 0) {
				Object f = objs.get(0);
				if( f instanceof ForecastModel)
					id = ((ForecastModel) f).getCityId();
			}
		}
		if( !TextUtils.isEmpty(id)) {
			weatherView.setWeatherNew( id );
		}
	}
	
	@Override
	public void pause() {
		weatherView.pause();
		state = ViewState.PAUSED;
	}

	@Override
	public void play() {
		setVisibility(View.VISIBLE);

		// The gallery is sized from this view's params and started only when not already PLAYING
		// or WORKING, so a second play call does not restart it, but a play after pause does.
		if( state != ViewState.PLAYING
				&& state != ViewState.WORKING ) {
			ViewGroup.LayoutParams p = this.getLayoutParams();
			FrameLayout.LayoutParams params =
				      new FrameLayout.LayoutParams(p.width, p.height);
			params.setMargins(0, 0, 0, 0);
			weatherView.setLayoutParams(params);
			weatherView.setVisibility(View.VISIBLE);
			weatherView.start();
		}
		state = ViewState.WORKING;
	}

	@Override
	public void prepare() {
		// 每个 city 只订制一次
		try {
			List<String> cities = new ArrayList<String>();
			List<ItemData> list = element.getData().getItems();
			for(int i = 0; i < list.size(); i++){
				ItemData item = list.get(i);
				String city = item.get("cityId");
				// Items without a cityId, or with an empty one, are skipped.
				if (city != null && !city.equals("") && !cities.contains(city))
					cities.add(city);
			}
			for (String cid : cities) {
				element.getDataProvider().setData("listener", "weather", "add", cid, this);
				element.getDataProvider().setData("listener", "current_weather", "add", cid, this);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The state becomes PREPARING even when subscribing throws.
		state = ViewState.PREPARING;
	}

	@Override
	public void release() {
		try {
			// The city set is rebuilt the same way as in prepare, so the removals match the
			// subscriptions made there.
			List<String> cities = new ArrayList<String>();
			List<ItemData> list = element.getData().getItems();
			for(int i = 0; i < list.size(); i++){
				ItemData item = list.get(i);
				String city = item.get("cityId");
				if (city != null && !city.equals("") && !cities.contains(city))
					cities.add(city);
			}
			for (String cid : cities) {
				element.getDataProvider().setData("listener", "weather", "remove", cid, this);
				element.getDataProvider().setData("listener", "current_weather", "remove", cid, this);
			}
			weatherView.getHolder().getSurface().release();
		} catch (Exception e) {
		}
		// Runs even when unsubscribing or the surface release throws; it removes the gallery from
		// this view and resets the state to INITIAL.
		removeAllViews();
		state = ViewState.INITIAL;
	}

	@Override
	public void resumeVolume() {}

	@Override
	public void setElement(Element element) {
		super.setElement(element);
		weatherView.setElement(element);
	}

	@Override
	public void stop() {
		setVisibility(View.GONE);
		weatherView.stop();
		weatherView.setVisibility(View.GONE);
		state = ViewState.STOPPED;
	}

	@Override
	public boolean topMost() {
		return true;
	}

}
