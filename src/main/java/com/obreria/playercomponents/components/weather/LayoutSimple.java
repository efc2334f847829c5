/*
 * Lays out a 5:2 weather card: a large temperature on the left, the icon on the upper right, and a
 * bottom row of range, city name and description, each limited to a third of the width. doLayout
 * fits the largest 5:2 box, lays out in it, and centers every item by shifting its rect. The
 * fields hold that box between the two steps.
 */
package com.obreria.playercomponents.components.weather;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Rect;

import com.obreria.models.weather.CurrentModel;
import com.obreria.models.weather.ForecastModel;

import java.util.ArrayList;
import java.util.List;

class LayoutSimple extends LayoutBase {

	private static final String STYLE = "simple";
	
	private int boxwidth;
	private int boxheight;
	private Context context;
	private Paint defaultPaint = new Paint();
	private WeatherComponentsModel component = null;
	
	public LayoutSimple(Context context_, WeatherComponentsModel component_){
		context = context_;
		component = component_;
	}
	
	int dayBeginHour = 6;
	int dayEndHour = 18;
	
	private void layout(int width, int height, ArrayList<DrawItem> drawList){
		// For a 500x200 box the padding is 20, so the temperature baseline at 6*padding is y 120,
		// and the bottom row's baseline is (200/3)*2+20 = 66*2+20 = 152.
		int padding = (int)((float)height/10.0f);
		
		CurrentModel current = component.getCurrent();
		ForecastModel forecast = null;
		// The first forecast entry, when present, supplies the min and max; otherwise the current
		// model's values are used.
		if(component.getForecastList().size() > 0){
			forecast = component.getForecastList().get(0);
		}
		
		String temperature = super.getTemperature(current.getTemperature());
		DrawItem drawItem = new DrawItem();
		drawItem.type = DrawItem.DRAWTYPE_TEXT;
		drawItem.text = temperature;
		drawItem.size = (int)(height* 0.4);
		defaultPaint.setTextSize(drawItem.size);
		float textwidth = defaultPaint.measureText(temperature);
		// The cap is half the width, and shrinking aims at half too. Example: width 500 and
		// height 200 give size 80, and a 400px text becomes 80*250/400 = 50.
		if(textwidth>width/2){
			drawItem.size = (int)(((width/2)/textwidth*drawItem.size)); 
		}
		defaultPaint.setTextSize(drawItem.size);
		drawItem.rect = new Rect(padding, 6*padding, 0, 0);
		drawList.add(drawItem);
		
		Bitmap bitmap = null;
		bitmap = WeatherIconProvider.getIcon(STYLE, current.getWeatherNumber(), super.isDaytime(current.getSunRise(), current.getSunSet()), context);
		
				
		drawItem = new DrawItem();
		drawItem.type = DrawItem.DRAWTYPE_BITMAP;
		drawItem.bitmap = bitmap;
		// The icon box is 2h/3 high but padding plus 2h/3 wide, starting padding right of center;
		// the bitmap is stretched to fit it.
		drawItem.rect = new Rect(width/2+padding,0,width/2+padding*2+((height/3)*2),(height/3)*2);
		drawList.add(drawItem);
		String description = current.getWeatherName();
		drawItem = new DrawItem();
		drawItem.type = DrawItem.DRAWTYPE_TEXT;
		drawItem.text = description;
		drawItem.size = (int)(height* 0.1);
		defaultPaint.setTextSize(drawItem.size);
		// Bottom-row texts start at 10% of the height and shrink to fit a third of the width, as
		// measured by defaultPaint.
		if(defaultPaint.measureText(description)>width/3){
			drawItem.size = (int)(((float)(width/3)/defaultPaint.measureText(description)*drawItem.size)); 
		}
		defaultPaint.setTextSize(drawItem.size);
		// The description column starts at two thirds of the width, the range at padding, and the
		// city at one third.
		drawItem.rect = new Rect((width/3)*2, (height/3)*2+padding,0,0);
		drawList.add(drawItem);
		
		// Each end goes through getTemperature, so a 0 value shows " -- " on that end.
		String temperatureRange = super.getTemperature(forecast!=null?forecast.getTemperatureMin():current.getTemperatureMin())+"~"+
							super.getTemperature(forecast!=null?forecast.getTemperatureMax():current.getTemperatureMax());
		drawItem = new DrawItem(); 
		drawItem.type = DrawItem.DRAWTYPE_TEXT;
		drawItem.text = temperatureRange;
		drawItem.size = (int)(height* 0.1);
		defaultPaint.setTextSize(drawItem.size);
		if(defaultPaint.measureText(temperatureRange)>width/3){
			drawItem.size = (int)(((float)(width/3)/defaultPaint.measureText(temperatureRange)*drawItem.size)); 
		}
		defaultPaint.setTextSize(drawItem.size);
		drawItem.rect = new Rect(padding, (height/3)*2+padding,0,0);
		drawList.add(drawItem);
		
		
		String cityName = component.getName();
		drawItem = new DrawItem();
		drawItem.type = DrawItem.DRAWTYPE_TEXT;
		drawItem.text = cityName;
		drawItem.size = (int)(height* 0.1);
		defaultPaint.setTextSize(drawItem.size);
		if(defaultPaint.measureText(cityName)>width/3){
			drawItem.size = (int)(((float)(width/3)/defaultPaint.measureText(cityName)*drawItem.size)); 
		}
		defaultPaint.setTextSize(drawItem.size);
		drawItem.rect = new Rect(width/3, (height/3)*2+padding,0,0);
		drawList.add(drawItem);
	}
	
	@Override
	public List<DrawItem> doLayout(int boxwidth_, int boxheight_) {
		ArrayList<DrawItem> drawList = new ArrayList<DrawItem>();
		// Wider than 5:2 keeps the height: 1000x200 gives a 500x200 box shifted right by 250.
		if((float)boxwidth_/boxheight_ > (float)5/2){
			this.boxwidth = boxheight_*5/2;
			this.boxheight = boxheight_;
			layout(boxwidth, boxheight, drawList);
			for(DrawItem item : drawList){
				item.rect.left += (boxwidth_-boxwidth)/2;
				item.rect.right+= (boxwidth_-boxwidth)/2;
			}
		} else {
			// Otherwise the width is kept; 600x600 gives 600/5*2 = 240 high, shifted down by 180.
			this.boxheight = boxwidth_/5*2;
			this.boxwidth= boxwidth_;
			layout(boxwidth, boxheight, drawList);
			for(DrawItem item : drawList){
				item.rect.top += (boxheight_-boxheight)/2;
				item.rect.bottom += (boxheight_-boxheight)/2;
			}
		}
		return drawList;
	}

	
}
