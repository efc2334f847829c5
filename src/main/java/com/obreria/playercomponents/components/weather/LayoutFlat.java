/*
 * Lays out a 5:3 weather card: a square icon on the left, with the temperature and below it the
 * city name to its right. doLayout fits the largest 5:3 box into the given size, stores it in the
 * fields, lays out inside it, then shifts every item to center it. defaultPaint only measures
 * text.
 */
package com.obreria.playercomponents.components.weather;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.graphics.Rect;

import com.obreria.models.weather.CurrentModel;

import java.util.ArrayList;
import java.util.List;

class LayoutFlat extends LayoutBase {

	private static final String STYLE = "flat";
	
	private int boxwidth;
	private int boxheight;
	private Context context;
	private Paint defaultPaint = new Paint();
	private WeatherComponentsModel component = null;
	
	public LayoutFlat(Context context_, WeatherComponentsModel component_){
		context = context_;
		component = component_;
	}
	
	private void layout(int width, int height, ArrayList<DrawItem> drawList){
		int padding = height/10;
		CurrentModel current = component.getCurrent();
		Bitmap bitmap = null;
		bitmap = WeatherIconProvider.getIcon(STYLE, current.getWeatherNumber(), super.isDaytime(current.getSunRise(), current.getSunSet()), context);
		
		DrawItem drawItem;
		
		drawItem = new DrawItem();
		drawItem.type = DrawItem.DRAWTYPE_BITMAP;
		drawItem.bitmap = bitmap;
		drawItem.rect = new Rect(0,0,height,height);
		drawList.add(drawItem);
		
		String temperature = super.getTemperature(current.getTemperature());
		drawItem = new DrawItem();
		drawItem.type = DrawItem.DRAWTYPE_TEXT;
		drawItem.text = temperature;
		drawItem.size = (int)(height* 0.2);
		defaultPaint.setTextSize(drawItem.size);
		float textwidth = defaultPaint.measureText(temperature);
		// Text that is too wide is scaled to fit the space right of the icon.
		if(textwidth>width-height-padding){
			// Example: a 500x300 box has padding 30 and leaves 500-300-30 = 170px; a 200px text at
			// size 60 becomes (int)(170/200*60) = 51.
			drawItem.size = (int)(((width-height-padding)/textwidth*drawItem.size)); 
		}
		defaultPaint.setTextSize(drawItem.size);
		// For text only left and top are read: x starts at the icon's right edge, and top is the
		// baseline, height/3 plus padding (130 for height 300).
		drawItem.rect = new Rect(height, height/3+padding*1,0,0);
		drawList.add(drawItem);
		
		FontMetrics fm = defaultPaint.getFontMetrics();
        // Taken at the temperature's final size, so the city baseline is one temperature line
        // lower; fm.top is negative, so descent minus top is the full line height.
        int lineheight = (int) (Math.ceil(fm.descent - fm.top) + 2);
		
		String cityName = component.getName();
		drawItem = new DrawItem();
		drawItem.type = DrawItem.DRAWTYPE_TEXT;
		drawItem.text = cityName;
		drawItem.size = (int)(height* 0.2);
		defaultPaint.setTextSize(drawItem.size);
		textwidth = defaultPaint.measureText(cityName);
		if(textwidth>width-height-padding){
			drawItem.size = (int)(((width-height-padding)/textwidth*drawItem.size)); 
		}
		defaultPaint.setTextSize(drawItem.size);
		drawItem.rect = new Rect(height, height/3+padding*1+lineheight,0,0);
		drawList.add(drawItem);
		
		
	}
	
	@Override
	public List<DrawItem> doLayout(int boxwidth_, int boxheight_) {
		ArrayList<DrawItem> drawList = new ArrayList<DrawItem>();
		// Wider than 5:3 keeps the height and centers horizontally. Example: 1000x300 gives a
		// 500x300 box shifted right by 250.
		if((float)boxwidth_/boxheight_ > (float)5/3){
			this.boxwidth = boxheight_*5/3;
			this.boxheight = boxheight_;
			layout(boxwidth, boxheight, drawList);
			for(DrawItem item : drawList){
				item.rect.left += (boxwidth_-boxwidth)/2;
				item.rect.right+= (boxwidth_-boxwidth)/2;
			}
		} else {
			// Otherwise the width is kept, and division comes first: 500x500 gives height 100*3 =
			// 300, shifted down by 100.
			this.boxheight = boxwidth_/5*3;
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
