/*
 * Turns the current weather and a list of daily forecasts into a flat list of DrawItem records
 * (bitmaps, text, lines and points, each with a size, color and rectangle) for a drawing area of a
 * given width and height. doLayout picks the arrangement from the area's size and shape: a compact
 * panel with up to three forecast days, a portrait split with the current-weather block above a
 * six-day chart, or a landscape split with the two side by side. It sets the shared now and
 * background fields before calling the add methods. Those methods append to one list and reuse one
 * Paint to measure text, so oversized labels can be shrunk to fit. When both blocks are drawn, the
 * zone dimensions may first be shrunk by a ratio, and every item's size is then multiplied by that
 * ratio.
 */
package com.obreria.playercomponents.components.weather;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.obreria.models.weather.CurrentModel;
import com.obreria.models.weather.ForecastModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Layout state lives in instance fields that doLayout rewrites on each call. The add methods read
 * these fields instead of taking them as parameters, so they depend on doLayout having set them
 * first.
 */
class LayoutDefault extends LayoutBase {
    private Context context;


    /**
     * Source of every value shown: getCurrent for present conditions, getForecastList for daily
     * entries (index 0 is labeled as today), and getName for the place label.
     */
    WeatherComponentsModel component;

    private static final int MODE_PORTRAIT = 1;
    private static final int MODE_LANDSCAPE = 2;
    private static final String STYLE ="default";
    private static final int LAYOUT_FULL = 1;
    private static final int LAYOUT_MINI = 2;
    private static final int LAYOUT_TINY =3;

    /**
     * Only the portrait branch of doLayout assigns it, from the area width. addRectOneItems uses
     * it to choose between its FULL, MINI and TINY placements.
     */
    int layoutType = LAYOUT_FULL; //布局类型 1 完整；2 精简；3 极简
    int modeType = MODE_PORTRAIT; //显示模式 1 竖排   2横排
    /**
     * These two values are read only by the aspect-ratio test in doLayout. An area counts as
     * portrait when height/width is at least 2*640/960, about 1.33.
     */
    int defaultBackgroundHeight = 960;
    int defaultBackgroundWidth = 640;
    /**
     * Base size of the current-weather block in FULL mode. doLayout compares the area width
     * against it, with 110 and 146 as its half and two-thirds thresholds, and scales it down in
     * place when the area is too small.
     */
    int curWeatherZoneWidth = 220;
    int curWeatherZoneHeight = 120;
    int weatherZoneWidth = 100;//单日天气的宽度
    /**
     * Divided by 6, it gives the 40-pixel row height of each forecast icon in FULL and MINI mode.
     * It also enters the landscape height requirement in doLayout.
     */
    int weatherZoneHeight = 240;
    /**
     * Pixel gap used throughout the placements. The shrink branches scale it too, and the int cast
     * can lower it, e.g. 5 * 0.909 gives 4.
     */
    int defaultEdgeSize = 5;
    /**
     * Multiplier applied to every item's size after the split layouts. It starts at 1 and is
     * changed only by the two shrink branches of doLayout.
     */
    float rate =1;
    /**
     * Set by doLayout from the current weather number and the daytime flag before any add method
     * runs. It is the backdrop image in all three add methods.
     */
    Bitmap background = null;

    /**
     * Used only to measure strings. Its text size is shared state, so every measurement in this
     * class sets the size just before calling measureText.
     */
    Paint defaultPaint = new Paint();//测量用

    /**
     * Set once per doLayout call, so the update-time label and the FULL-mode date read the same
     * moment. addRectOneItems clones it, so it must be set before that method runs.
     */
    Calendar now ;

    public LayoutDefault(Context context, WeatherComponentsModel component){
        this.context = context;
        this.component = component;
    }
    /**
     * 添加矩形区域内的 当前天气、地点等信息
     * @param items
     * @param rect
     * @param mode 布局类型 LAYOUT_FULL / LAYOUT_MINI / LAYOUT_TINY
     */
    private void addRectOneItems(ArrayList<DrawItem> items,Rect rect,int mode){
        // Positions below come from the rect's width and height alone, with no rect.left or
        // rect.top offset. They are therefore correct only for a rect at the origin, which is what
        // every call in doLayout passes.
        CurrentModel current = component.getCurrent();
        ForecastModel currentForecastModel = null;
        // The first forecast entry is kept for the FULL-mode temperature range. With an empty list
        // it stays null, and that range falls back to the current conditions.
        if(component.getForecastList().size() > 0){
            currentForecastModel = component.getForecastList().get(0);
        }

        int areaWidth =rect.width();//区域的宽度
        int areaHeight =rect.height();//区域的高度
        //背景
        DrawItem drawItem = new DrawItem();
        drawItem.type = DrawItem.DRAWTYPE_BITMAP;
        drawItem.bitmap = background;
        drawItem.rect = rect;
        items.add(drawItem);
        //地点 text
        String address = component.getName();
        drawItem = new DrawItem();
        drawItem.type = DrawItem.DRAWTYPE_TEXT;
        drawItem.text = address;
        drawItem.size = 40;
        defaultPaint.setTextSize(drawItem.size);
        float textw = defaultPaint.measureText(address);
        // In FULL mode the place name keeps size 40 and is only centered. Other modes shrink it in
        // proportion when it is wider than the area, e.g. a 300-pixel name in a 150-pixel area
        // gets 150/300*40 = 20. It is then measured again so the centering uses the new width.
        if(mode == LAYOUT_FULL){
            int left = (int) (areaWidth / 2 - textw /2);
            // The label is placed two edge gaps above the separator drawn at areaHeight/10, e.g.
            // at 38 for a 480-high area.
            int top = (areaHeight / 10) - (defaultEdgeSize *2);
            drawItem.rect = new Rect(left,top,0,0);
        }
        else{
            if(textw > areaWidth){
                drawItem.size = (int) (areaWidth / textw * drawItem.size);
            }
            defaultPaint.setTextSize(drawItem.size);
            textw = defaultPaint.measureText(address);
            int left = (int) (areaWidth / 2 - textw /2);
            int top = (areaHeight / 10) - (defaultEdgeSize *2);
            drawItem.rect = new Rect(left,top,0,0);
        }

        items.add(drawItem);
        //分割线
        drawItem = new DrawItem();
        drawItem.type = DrawItem.DRAWTYPE_LINE;
        drawItem.size = 2;
        drawItem.color = Color.argb(0x66,0xba,0xba,0xba);// #bababa
        // Top and bottom are equal, so both variants are horizontal lines. FULL draws the line
        // only across the current-weather block, centered: 10 to 230 in a 240-wide area. The
        // smaller modes span the full width.
        if(mode == LAYOUT_FULL){
            int left = (areaWidth / 2) - (curWeatherZoneWidth / 2);
            int top = areaHeight / 10 ;
            int right = (areaWidth / 2) + (curWeatherZoneWidth / 2);
            int bottom = areaHeight / 10 ;
            drawItem.rect = new Rect(left,top,right,bottom);
        }
        else{
            int left = 0;
            int top = areaHeight / 10;
            int right = areaWidth ;
            int bottom = areaHeight / 10 ;
            drawItem.rect = new Rect(left,top,right,bottom);
        }
        items.add(drawItem);
        //温度
        drawItem =new DrawItem();
        drawItem.type = DrawItem.DRAWTYPE_TEXT;
        drawItem.text = getTemperature(current.getTemperature());
        drawItem.size = 60;
        defaultPaint.setTextSize(drawItem.size);



        textw = defaultPaint.measureText(drawItem.text);
        // In FULL mode the temperature is left-aligned with the block and sits halfway down it.
        // areaHeight*2/20 equals areaHeight/10 in integer arithmetic.
        if( mode == LAYOUT_FULL){
            int left = (int) (areaWidth/2 - curWeatherZoneWidth/2);
            int top = (areaHeight  *2 /20) + curWeatherZoneHeight/2;
            drawItem.rect = new Rect(left,top,0,0);
        }else{
            // Outside FULL the temperature is shrunk and centered the same way as the place name,
            // at a fifth of the height. The weather name then goes a twentieth of the height
            // lower.
            if(textw > areaWidth){
                drawItem.size = (int) (areaWidth / textw * drawItem.size);
            }
            defaultPaint.setTextSize(drawItem.size);
            textw = defaultPaint.measureText(drawItem.text);
            int left = (int) (areaWidth/ 2 - textw/2);
            int top = (areaHeight / 5) ;
            drawItem.rect = new Rect(left,top,0,0);
        }

        items.add(drawItem);
        //天气名称
        drawItem =new DrawItem();
        drawItem.type = DrawItem.DRAWTYPE_TEXT;
        drawItem.text = current.getWeatherName();
        drawItem.size = 25;

        defaultPaint.setTextSize(drawItem.size);
        textw = defaultPaint.measureText(drawItem.text);
        // In FULL mode the weather name must fit the left half of the block. If it is wider than
        // curWeatherZoneWidth/2 (110 by default) at size 25, it drops straight to 15 without being
        // measured again.
        if ( mode == LAYOUT_FULL){
            if(textw > curWeatherZoneWidth / 2f){
                drawItem.size =  15;
            }
            int left = (int) (areaWidth/2 - curWeatherZoneWidth/2);
            // Placed one edge gap above the block's lower edge at areaHeight/10 +
            // curWeatherZoneHeight.
            int top = (areaHeight * 2 /20) + curWeatherZoneHeight - defaultEdgeSize;
            drawItem.rect = new Rect(left,top,0,0);
        }else{
            if(textw > areaWidth){
                drawItem.size = (int) (areaWidth / textw * drawItem.size);
            }
            defaultPaint.setTextSize(drawItem.size);
            textw = defaultPaint.measureText(drawItem.text);
            int left = (int) (areaWidth/ 2 - textw/2);
            int top = (areaHeight /5 ) + areaHeight / 20;
            drawItem.rect = new Rect(left,top,0,0);
        }
        items.add(drawItem);

        // Up to six forecast days, as many as the list holds.
        for(int i=0; i < 6 && i < component.getForecastList().size(); i++){
            ForecastModel f = component.getForecastList().get(i);
            drawItem =new DrawItem();
            drawItem.type = DrawItem.DRAWTYPE_BITMAP;
            Bitmap b = WeatherIconProvider.getIcon(STYLE,f.getWeatherNumber(),true,context);
            // Each row is singleDayWidth tall (40 by default), but rows advance by singleDayWidth
            // - defaultEdgeSize (35). In FULL mode with a 480-high area, row 0 spans y 173 to 208
            // and row 1 spans 208 to 243, starting just below the current-weather block.
            int singleDayWidth = weatherZoneHeight / 6;
            drawItem.bitmap = b;
            if(mode == LAYOUT_FULL){
                int left = areaWidth/2;
                int top = (areaHeight /10 ) + curWeatherZoneHeight + ((singleDayWidth - defaultEdgeSize) * i) + defaultEdgeSize;
                int right = (areaWidth/2) + singleDayWidth - defaultEdgeSize;
                int bottom = (areaHeight/10) + curWeatherZoneHeight + ((i+1) * (singleDayWidth - defaultEdgeSize)) + defaultEdgeSize;
                drawItem.rect = new Rect(left,top,right,bottom);
            }else if(mode == LAYOUT_MINI){
                int left = 0;
                int top = (areaHeight * 3 /10) + ((singleDayWidth - defaultEdgeSize) * i) + defaultEdgeSize;
                int right = singleDayWidth ;
                int bottom = (areaHeight * 3 /10) + ((i+1) * (singleDayWidth - defaultEdgeSize)) + defaultEdgeSize;
                drawItem.rect = new Rect(left,top,right,bottom);
            }else{
                // TINY replaces the row height with a tenth of the area height, e.g. 60 for a
                // 600-high area, so rows advance 55 pixels. It adds only the icons, with no day or
                // range text.
                singleDayWidth = areaHeight / 10;
                int left = 0;
                int top = (areaHeight * 3 /10) + ((singleDayWidth - defaultEdgeSize) * i) + defaultEdgeSize;
                int right = singleDayWidth ;
                int bottom = (areaHeight * 3 /10) + ((i+1) * (singleDayWidth - defaultEdgeSize)) + defaultEdgeSize;
                drawItem.rect = new Rect(left,top,right,bottom);
            }

            items.add(drawItem);

            if(mode == LAYOUT_FULL || mode == LAYOUT_MINI){
                //星期
                drawItem =new DrawItem();
                drawItem.type = DrawItem.DRAWTYPE_TEXT;
                if(i == 0){ //默认是今天
                    drawItem.text = "今天";
                }else{
                    // Later days add i to today's Calendar day-of-week value (1 = Sunday) and let
                    // getDayofWeek wrap it: Friday (6) plus 3 gives 9, which becomes 2, 周一. The
                    // value comes from a fresh Calendar rather than from now.
                    drawItem.text =getDayofWeek(Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + i) ;
                }
                drawItem.size = 20;
                // The day label goes to the right of the icon in FULL mode, or at the horizontal
                // center in MINI, and sits at the middle of its row.
                if(mode == LAYOUT_FULL){
                    int left = areaWidth/2 + singleDayWidth - defaultEdgeSize;
                    int top = (areaHeight /10 ) + curWeatherZoneHeight + ( (singleDayWidth -defaultEdgeSize) * i) + (singleDayWidth -defaultEdgeSize) /2 + defaultEdgeSize; //相对于图片的y轴方向中位
                    drawItem.rect = new Rect(left,top,0,0);
                }else {
                    int left = areaWidth /2;
                    int top = (areaHeight *3 /10 ) + ( (singleDayWidth -defaultEdgeSize) * i) + (singleDayWidth -defaultEdgeSize) /2 + defaultEdgeSize; //相对于图片的y轴方向中位
                    drawItem.rect = new Rect(left,top,0,0);
                }
                items.add(drawItem);
                //温度范围
                drawItem =new DrawItem();
                drawItem.type = DrawItem.DRAWTYPE_TEXT;
                drawItem.text = getTemperature(f.getTemperatureMin()) + "~" + getTemperature(f.getTemperatureMax());
                drawItem.size = 20;
                // The range is placed at the bottom of the same row as its icon, e.g. y 208 for
                // row 0 in the 480-high FULL example, so it sits under the day label.
                if(mode == LAYOUT_FULL){
                    int left = areaWidth/2 + singleDayWidth - defaultEdgeSize;
                    int top = (areaHeight /10 ) + curWeatherZoneHeight  + defaultEdgeSize;
                    int bottom = top + (singleDayWidth -defaultEdgeSize) * (i+1);
                    drawItem.rect = new Rect(left,bottom,0,0);
                }else{
                    int left = areaWidth /2 ;
                    int top = areaHeight *3 /10 ;
                    int bottom =  top + ( (singleDayWidth -defaultEdgeSize) * (i+1) ) + defaultEdgeSize;
                    drawItem.rect = new Rect(left,bottom,0,0);
                }

                items.add(drawItem);
            }
        }
        //更新时间
        drawItem =new DrawItem();
        drawItem.type = DrawItem.DRAWTYPE_TEXT;

        // The last-update time is shifted forward by the default zone's raw offset (daylight
        // saving not included), e.g. 28,800,000 ms for UTC+8. Only then are its year and day
        // compared with now.
        Calendar report = Calendar.getInstance();
        long reportLong = current.getLastUpdate().getTime()
                + report.getTimeZone().getRawOffset();
        report.setTime(new Date(reportLong));

        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm", Locale.CHINA);
        // Yesterday comes from now by Calendar arithmetic and is compared by year as well as day
        // of year. So on January 1, a report from December 31 of the previous year still reads 昨天.
        Calendar yesterday = (Calendar) now.clone();
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        if (now.get(Calendar.YEAR) == report.get(Calendar.YEAR)&&
                now.get(Calendar.DAY_OF_YEAR) == report.get(Calendar.DAY_OF_YEAR) ){
            drawItem.text = "今天"+dateFormat.format(report.getTime()) + "发布";
        }else if(yesterday.get(Calendar.YEAR) == report.get(Calendar.YEAR)&& // 昨天
                yesterday.get(Calendar.DAY_OF_YEAR) == report.get(Calendar.DAY_OF_YEAR) ){
            drawItem.text = "昨天"+dateFormat.format(report.getTime()) + "发布";
        }else { //yyyy-M-d HH:mm发布
            drawItem.text = report.get(Calendar.YEAR) + "-" + (report.get(Calendar.MONTH) + 1) + "-" + report.get(Calendar.DAY_OF_MONTH) + " " + dateFormat.format(report.getTime()) + "发布";
        }
        drawItem.size = 20;
        defaultPaint.setTextSize(drawItem.size);
        // Rounding the width up means left = rect.right - textw is never further right than the
        // exact width would put it. A label wider than the area is scaled down in proportion and
        // measured again.
        textw = (float)Math.ceil (defaultPaint.measureText(drawItem.text));

        if(textw > areaWidth ){
            drawItem.size = (int) (areaWidth / textw * drawItem.size);
            defaultPaint.setTextSize(drawItem.size);
            textw =  (float) Math.ceil(defaultPaint.measureText(drawItem.text));
        }
        // Right-aligned at the rect's right edge, one edge gap above its bottom.
        int left = (int) (rect.right - textw);
        int top = rect.bottom - defaultEdgeSize;
        drawItem.rect = new Rect(left,top,0,0);
        items.add(drawItem);

        // FULL mode adds a right-hand column inside the current-weather block: a vertical divider
        // at the center, then four labels spaced by (curWeatherZoneHeight - 3*defaultEdgeSize)/4.
        // At default sizes that is 105/4 = 26, giving rows at areaHeight/10 plus 26, 57, 88 and
        // 120.
        if(mode == LAYOUT_FULL){
            //最高气温、最低气温、风向、风速、相对湿度
            int singleDayWidth = (curWeatherZoneHeight - (defaultEdgeSize * 3 )) / 4;
            //垂直分割线
            drawItem = new DrawItem();
            drawItem.type = DrawItem.DRAWTYPE_LINE;
            drawItem.size = 3;
            drawItem.color = Color.argb(0x66, 0xba, 0xba, 0xba);// #bababa
            int startX = areaWidth / 2;
            // The divider runs from two edge gaps below the horizontal separator down to the
            // block's lower edge.
            int startY = (areaHeight *2 /20) + defaultEdgeSize *2 ;
            int toX = areaWidth / 2;
            int toY = (areaHeight *2 /20) + curWeatherZoneHeight; // 纵向
            drawItem.rect = new Rect(startX, startY, toX, toY);
            items.add(drawItem);
            //气温范围，没有预报时使用当前天气
            drawItem = new DrawItem();
            drawItem.type = DrawItem.DRAWTYPE_TEXT;
            String minTemp = getTemperature(currentForecastModel != null ? currentForecastModel.getTemperatureMin() : current.getTemperatureMin());
            String maxTemp= getTemperature(currentForecastModel != null ? currentForecastModel.getTemperatureMax() : current.getTemperatureMax());


            drawItem.text = minTemp +"~"+maxTemp;
            drawItem.size = 20;
            left = (areaWidth / 2) + defaultEdgeSize;
            top = (areaHeight / 10) + singleDayWidth;
            drawItem.rect = new Rect(left, top, 0, 0);
            items.add(drawItem);
            //风向、风速
            drawItem = new DrawItem();
            drawItem.type = DrawItem.DRAWTYPE_TEXT;

            drawItem.text = component.getCurrent().getWindDirectionName() +component.getCurrent().getWindSpeedName();
            drawItem.size = 20;
            left = (areaWidth / 2) + defaultEdgeSize;
            top = (areaHeight / 10) + (singleDayWidth * 2) + defaultEdgeSize;
            drawItem.rect = new Rect(left, top, 0, 0);
            items.add(drawItem);
            //相对湿度
            drawItem = new DrawItem();
            drawItem.type = DrawItem.DRAWTYPE_TEXT;
            drawItem.text = "湿度" + component.getCurrent().getHumidity();
            drawItem.size = 20;
            left = (areaWidth / 2) + defaultEdgeSize;
            top = (areaHeight / 10) + (singleDayWidth * 3) + (defaultEdgeSize *2 );
            drawItem.rect = new Rect(left, top, 0, 0);
            items.add(drawItem);
            //当日日期和星期
            drawItem = new DrawItem();
            drawItem.type = DrawItem.DRAWTYPE_TEXT;
            // Calendar months are zero-based, hence the +1. The weekday is taken from now's own
            // day-of-week, so it matches the date shown.
            drawItem.text = (now.get(Calendar.MONTH) +1) +"/"+ now.get(Calendar.DAY_OF_MONTH) + " " + getDayofWeek(now.get(Calendar.DAY_OF_WEEK));
            drawItem.size = 20;
            left = (areaWidth / 2) + defaultEdgeSize;
            top = (areaHeight / 10 + curWeatherZoneHeight);
            drawItem.rect = new Rect(left, top, 0, 0);
            items.add(drawItem);
        }

    }

    /**
     * 显示6日天气预报及温度走势
     */
    private void addRectTwoItems(ArrayList<DrawItem> items,Rect rect,int mode){
        // Unlike addRectOneItems, every position here adds rect.left or rect.top, so the chart can
        // sit in the lower half (portrait) or the right half (landscape). The area is split into
        // six columns of areaWidth/6 each. mode is compared with MODE_PORTRAIT, so doLayout passes
        // modeType here.
        int areaWidth = rect.width();//区域的宽度
        int areaHeight = rect.height();//区域的高度
        //背景
        DrawItem drawItem = new DrawItem();
        drawItem.type = DrawItem.DRAWTYPE_BITMAP;
        drawItem.bitmap = background;
        drawItem.rect = rect;
        items.add(drawItem);
        //背景上罩一层着黑色半透明
        drawItem = new DrawItem();
        drawItem.type = DrawItem.DRAWTYPE_BITMAP;
        drawItem.bitmap = Bitmap.createBitmap(new int[]{Color.argb(0x99, 0, 0, 0)},1,1, Bitmap.Config.ARGB_8888);
        drawItem.rect = rect;
        items.add(drawItem);

        double maxTemperature =0 ;
        double minTemperature =0;
        //求6日内的最高、最低温度
        for(int i = 0; i < 6 && i < component.getForecastList().size();i++){
            ForecastModel f = component.getForecastList().get(i);
            double tempMax = f.getTemperatureMax();
            double tempMin =f.getTemperatureMin();
            maxTemperature = i == 0 || tempMax > maxTemperature ?tempMax:maxTemperature;
            minTemperature = i == 0 || tempMin <minTemperature ? tempMin:minTemperature;
        }
        // Pixels per degree spread four tenths of the height over the six-day range. For example,
        // a 400-high area with max 30 and min 10 gives 160/20 = 8. Equal extremes divide by 1
        // instead of 0. areaHeight*4/10 is integer division done before the double divide.
        double scale = (areaHeight * 4 / 10) / (maxTemperature == minTemperature ?1 : (maxTemperature - minTemperature));//温度变化一度所占的像素数
        // This is the y of the overall maximum. Lower temperatures land further down, and the
        // overall minimum lands at base + areaHeight*4/10, seven tenths of the way down the rect.
        int baseTemperature = rect.top + areaHeight * 3 /10;//原点最高温度的位置（纵坐标位置）

        for(int i = 0; i < 6 && i < component.getForecastList().size();i++){
            //星期
            drawItem = new DrawItem();
            drawItem.type = DrawItem.DRAWTYPE_TEXT;
            if(i==0){
                drawItem.text = "今天";
            }else if(i==1){
                drawItem.text = "明天";
            }
            else{
                drawItem.text =getDayofWeek(Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + i) ;
            }
            drawItem.size = 20;
            // Portrait anchors text at the column's left edge, and landscape shifts it by
            // areaWidth/12, half a column. The curve lines and points below use the column center
            // in both modes.
            if(mode == MODE_PORTRAIT){
                drawItem.rect = new Rect(rect.left + (areaWidth / 6 * i), rect.top + (areaHeight / 20 ),0,0);
            }
            else{
                drawItem.rect = new Rect(rect.left + (areaWidth / 6 * i) + (areaWidth/12), rect.top + (areaHeight / 20 ),0,0);
            }
            items.add(drawItem);
            //空白分割线 竖线
            drawItem = new DrawItem();
            drawItem.type = DrawItem.DRAWTYPE_LINE;
            drawItem.size = 2;
            drawItem.color = Color.GRAY;
            // A gray divider at each column's left edge, running from one edge gap below the top
            // to the bottom.
            drawItem.rect = new Rect(rect.left + (areaWidth / 6 * i),rect.top + defaultEdgeSize
                    ,rect.left + (areaWidth / 6 * i),rect.bottom);
            items.add(drawItem);

            //月.日
            drawItem = new DrawItem();
            drawItem.type = DrawItem.DRAWTYPE_TEXT;
            Calendar c= Calendar.getInstance();
            // i days are added in milliseconds. i*1000*60*60*24 is int arithmetic, at most
            // 432,000,000 for i = 5, which is within int range. The label is month+1 then day,
            // e.g. 3.7.
            c.setTimeInMillis(c.getTimeInMillis() + i*1000*60*60*24);
            drawItem.text = (c.get(Calendar.MONTH) +1) + "." + c.get(Calendar.DAY_OF_MONTH) ;
            drawItem.size = 20;
            if(mode == MODE_PORTRAIT){
                drawItem.rect = new Rect(rect.left + (areaWidth / 6 * i),rect.bottom,0,0);
            }
            else{
                drawItem.rect = new Rect(rect.left + (areaWidth / 6 * i) + (areaWidth/12),rect.bottom,0,0);
            }
            items.add(drawItem);
            //天气名称
            ForecastModel f = component.getForecastList().get(i);
            ForecastModel nextDay ;
            // nextDay is the following list entry when one exists. It is used only to add the
            // segments from this column's center to the next.
            if(component.getForecastList().size() > i + 1){
                nextDay = component.getForecastList().get(i + 1);
            }
            else{
                nextDay = null;
            }
            drawItem =new DrawItem();
            drawItem.type = DrawItem.DRAWTYPE_TEXT;
            drawItem.text = f.getWeatherName();
            drawItem.size = 15;
            defaultPaint.setTextSize(drawItem.size);
            // Names wider than one column at size 15 drop to 10, without being measured again.
            if( defaultPaint.measureText(drawItem.text) > (areaWidth / 6f)  ){
                drawItem.size = 10;
            }
            if(mode == MODE_PORTRAIT) {
                // This copy goes a tenth of the height below the top. The copy below goes a
                // twentieth above the bottom edge, where the date sits.
                drawItem.rect = new Rect(rect.left + (areaWidth / 6 * i), rect.top + (areaHeight / 10), 0, 0);
            }else {
                drawItem.rect = new Rect(rect.left + (areaWidth / 6 * i) + (areaWidth/12), rect.top + (areaHeight / 10), 0, 0);
            }
            items.add(drawItem);

            drawItem =new DrawItem();
            drawItem.type = DrawItem.DRAWTYPE_TEXT;
            drawItem.text = f.getWeatherName();
            drawItem.size = 15;
            defaultPaint.setTextSize(drawItem.size);
            if( defaultPaint.measureText(drawItem.text) > (areaWidth / 6f)  ){
                drawItem.size = 10;
            }
            if (mode ==MODE_PORTRAIT){
                drawItem.rect = new Rect(rect.left + (areaWidth / 6 * i), rect.bottom - (areaHeight / 20) , 0, 0);
            }else{
                drawItem.rect = new Rect(rect.left + (areaWidth / 6 * i) + (areaWidth/12), rect.bottom - (areaHeight / 20) , 0, 0);
            }
            items.add(drawItem);

            // Each day's max and min map onto the chart as base + (overall max - value) * scale.
            // With base 120 and scale 8, a day with max 26 and min 10 gets maxY 152 and minY 280.
            double maxY = baseTemperature + (maxTemperature - f.getTemperatureMax()) * scale;
            double minY = baseTemperature + (maxTemperature - f.getTemperatureMin()) * scale;

            if(nextDay != null){
                double nextMaxY = baseTemperature + (maxTemperature - nextDay.getTemperatureMax()) * scale;
                double nextMinY = baseTemperature + (maxTemperature - nextDay.getTemperatureMin()) * scale;
                // 最高温度线
                drawItem = new DrawItem();
                drawItem.type = DrawItem.DRAWTYPE_LINE;
                drawItem.size = 5;
                drawItem.color = Color.argb(0xcc, 0xf6, 0x2a, 0x4c);
                // Segment from this column's center at maxY to the next column's center at
                // nextMaxY. The low line below does the same with the min values.
                drawItem.rect = new Rect(rect.left + (areaWidth / 6 * i) + (areaWidth/12),(int)maxY,
                        rect.left + (areaWidth / 6 * (i+1) ) + (areaWidth/12), (int)nextMaxY);
                items.add(drawItem);
                // 最低温度线
                drawItem = new DrawItem();
                drawItem.type = DrawItem.DRAWTYPE_LINE;
                drawItem.size = 5;
                drawItem.color =  Color.argb(0xcc, 0x1b, 0xae, 0xce);
                drawItem.rect = new Rect(rect.left + (areaWidth / 6 * i) + (areaWidth/12),(int)minY,
                        rect.left + (areaWidth / 6 * (i+1) ) + (areaWidth/12), (int)nextMinY);
                items.add(drawItem);
            }

            // 最高温度点
            drawItem = new DrawItem();
            drawItem.type = DrawItem.DRAWTYPE_POINT;
            drawItem.color = Color.argb(0xcc, 0xba, 0xba, 0xba);
            // A 10 by 10 square centered on the column center at maxY. The next item marks minY
            // the same way.
            drawItem.rect = new Rect(rect.left + (areaWidth / 6 * i)+(areaWidth/12) -5 ,(int)(maxY-5),
                    rect.left + (areaWidth / 6 * i)+(areaWidth/12) + 5, (int)(maxY + 5));
            items.add(drawItem);
            // 最低温度点
            drawItem = new DrawItem();
            drawItem.type = DrawItem.DRAWTYPE_POINT;
            drawItem.color = Color.argb(0xcc,  0xba, 0xba, 0xba);
            drawItem.rect = new Rect(rect.left + (areaWidth / 6 * i)+(areaWidth/12) -5 ,(int)(minY-5),
                    rect.left + (areaWidth / 6 * i)+(areaWidth/12) + 5, (int)(minY + 5));
            items.add(drawItem);

            //天气图标
            drawItem = new DrawItem();
            drawItem.type = DrawItem.DRAWTYPE_BITMAP;
            Bitmap bitmap = WeatherIconProvider.getIcon(STYLE, f.getWeatherNumber(), true, context);
            drawItem.bitmap = bitmap;
            if(mode == MODE_PORTRAIT) {
                // The first icon sits above the high point, as a square of side areaHeight/10
                // whose bottom is areaHeight/20 above maxY. Its width comes from the height, not
                // the column width.
                drawItem.rect = new Rect(rect.left + (areaWidth / 6 * i), (int) ((maxY - areaHeight / 20) - areaHeight / 10)
                        , rect.left + ((areaWidth / 6 * i) + areaHeight / 10), (int) (maxY - areaHeight / 20));
            }else{
                drawItem.rect = new Rect(rect.left + (areaWidth / 6 * i)+ (areaWidth/12), (int) ((maxY - areaHeight / 20) - areaHeight / 10)
                        , rect.left + ((areaWidth / 6 * i) + areaHeight / 10)+ (areaWidth/12), (int) (maxY - areaHeight / 20));
            }
            items.add(drawItem);


            // The second icon, fetched with false instead of true, sits below the low point. It
            // spans minY + areaHeight/10 to minY + areaHeight/5, e.g. 320 to 360 for minY 280 in a
            // 400-high rect.
            bitmap = WeatherIconProvider.getIcon(STYLE, f.getWeatherNumber(), false, context);
            drawItem = new DrawItem();
            drawItem.type = DrawItem.DRAWTYPE_BITMAP;
            drawItem.bitmap = bitmap;
            if(mode == MODE_PORTRAIT) {
                drawItem.rect = new Rect(rect.left + (areaWidth / 6 * i), (int) (areaHeight / 10 + minY)
                        , rect.left + ((areaWidth / 6 * i) + areaHeight / 10), (int) (areaHeight / 10 + minY + areaHeight / 10));
            }else{
                drawItem.rect = new Rect(rect.left + (areaWidth / 6 * i) + (areaWidth/12), (int) (areaHeight / 10 + minY)
                        , rect.left + ((areaWidth / 6 * i) + areaHeight / 10) + (areaWidth/12), (int) (areaHeight / 10 + minY + areaHeight / 10));
            }
            items.add(drawItem);

            //最高气温
            drawItem = new DrawItem();
            drawItem.type = DrawItem.DRAWTYPE_TEXT;
            drawItem.text = getTemperature(f.getTemperatureMax());
            drawItem.size = 20;
            if(mode == MODE_PORTRAIT) {
                // The high label's y is maxY itself. The low label's y is minY + areaHeight/20,
                // between the low point and the lower icon.
                drawItem.rect = new Rect(rect.left + (areaWidth / 6 * i), (int) (maxY), 0, 0);
            }else{
                drawItem.rect = new Rect(rect.left + (areaWidth / 6 * i)+ (areaWidth/12), (int) (maxY), 0, 0);
            }
            items.add(drawItem);
            //最低气温
            drawItem = new DrawItem();
            drawItem.type = DrawItem.DRAWTYPE_TEXT;
            drawItem.text = getTemperature(f.getTemperatureMin());
            drawItem.size = 20;
            if(mode == MODE_PORTRAIT) {
                drawItem.rect = new Rect(rect.left + (areaWidth / 6 * i), (int) (areaHeight / 20 + minY), 0, 0);
            }else{
                drawItem.rect = new Rect(rect.left + (areaWidth/12) + (areaWidth / 6 * i) , (int) (areaHeight / 20 + minY), 0, 0);
            }
            items.add(drawItem);
        }
    }

    /**
     * Builds the compact panel. The left two thirds (areaWidth/3*2, e.g. 400 of 600) show place,
     * current temperature and weather name at one, two and three thirds of the height, each shrunk
     * to fit and centered. The right third holds up to three forecast rows. Positions have no rect
     * offset, so the rect must start at the origin.
     */
    private void addTinyLayoutItems(ArrayList<DrawItem> items,Rect rect){
        CurrentModel current = component.getCurrent();
        // The daytime flag comes from the current conditions' sunrise and sunset and is passed to
        // all three forecast backgrounds.
        boolean isDayTime = isDaytime(current.getSunRise(),current.getSunSet());
        int areaWidth =rect.width();//区域的宽度
        int areaHeight =rect.height();//区域的高度
        DrawItem drawItem;
        //背景
        drawItem = new DrawItem();
        drawItem.type = DrawItem.DRAWTYPE_BITMAP;
        drawItem.bitmap = background;
        drawItem.rect = new Rect(0,0,areaWidth/3*2,areaHeight);
        items.add(drawItem);
        //地点 text
        String address = component.getName();
        drawItem = new DrawItem();
        drawItem.type = DrawItem.DRAWTYPE_TEXT;
        drawItem.text = address;
        drawItem.size = 40;
        defaultPaint.setTextSize(drawItem.size);
        float textw = defaultPaint.measureText(address);

        // The shrink ratio uses the integer two-thirds width, e.g. a 500-pixel name at size 40 in
        // a 400 area becomes 400/500*40 = 32.
        if(textw > areaWidth / 3 * 2){
            drawItem.size = (int) (areaWidth / 3 * 2 / textw * drawItem.size);
        }
        defaultPaint.setTextSize(drawItem.size);
        textw = defaultPaint.measureText(address);
        int left =(int) (areaWidth / 3 * 2 /2 - textw/2);
        int top = (areaHeight / 3 );
        drawItem.rect = new Rect(left,top,0,0);
        items.add(drawItem);
        //温度
        drawItem = new DrawItem();
        drawItem.type = DrawItem.DRAWTYPE_TEXT;
        drawItem.text = getTemperature( component.getCurrent().getTemperature());
        drawItem.size = 40;
        defaultPaint.setTextSize(drawItem.size);


        textw = defaultPaint.measureText(drawItem.text);

        if(textw > areaWidth / 3 * 2){
            drawItem.size = (int) (areaWidth / 3 * 2 / textw * drawItem.size);
        }
        defaultPaint.setTextSize(drawItem.size);
        textw = defaultPaint.measureText(drawItem.text);
        left = (int) (areaWidth / 3 * 2 /2 - textw/2);
        // areaHeight/3*2 is integer math, so for a 300-high area the temperature is placed at 200
        // - 5 = 195.
        top = (areaHeight / 3 * 2 - defaultEdgeSize);
        drawItem.rect = new Rect(left,top,0,0);
        items.add(drawItem);
        //天气名称
        drawItem = new DrawItem();
        drawItem.type = DrawItem.DRAWTYPE_TEXT;
        drawItem.text = current.getWeatherName();
        drawItem.size = 25;

        defaultPaint.setTextSize(drawItem.size);
        textw = defaultPaint.measureText(drawItem.text);
        if(textw > areaWidth / 3 * 2){
            drawItem.size = (int) (areaWidth / 3 * 2 / textw * drawItem.size);
        }
        defaultPaint.setTextSize(drawItem.size);
        textw = defaultPaint.measureText(drawItem.text);
        left = (int) (areaWidth/3 *2 / 2 - textw/2);
        top = (areaHeight -  defaultEdgeSize);
        drawItem.rect = new Rect(left,top,0,0);
        items.add(drawItem);

        // Indexed by loop position, so labels follow list order: entry 0 is today, then the next
        // two days.
        String title[] = {"今天","明天","后天"};
        // Up to three forecast entries, as many as the list holds.
        for(int i=0;i<3 && i < component.getForecastList().size();i++){
            ForecastModel forecast = component.getForecastList().get(i);
            //背景
            drawItem = new DrawItem();
            drawItem.type = DrawItem.DRAWTYPE_BITMAP;
            drawItem.bitmap =WeatherIconProvider.getBackground(STYLE,forecast.getWeatherNumber(),isDayTime,context);
            // Each forecast gets a third of the height in the right column, e.g. 0-100, 100-200
            // and 200-300 for a 300-high area, with a background chosen from its own weather
            // number.
            drawItem.rect = new Rect(areaWidth/3 * 2,areaHeight/3*i,areaWidth,areaHeight/3*(i+1));
            items.add(drawItem);

            //日期（明天、今天、后天等）
            drawItem = new DrawItem();
            drawItem.type = DrawItem.DRAWTYPE_TEXT;
            drawItem.text = title[i];
            drawItem.size = 20;

            defaultPaint.setTextSize(drawItem.size);
            textw = defaultPaint.measureText(drawItem.text);
            if(textw > areaWidth / 3){
                drawItem.size = (int) (areaWidth / 3 / textw * drawItem.size);
            }
            defaultPaint.setTextSize(drawItem.size);
            textw = defaultPaint.measureText(drawItem.text);
            // The title is centered in the right third at the row's middle, h/6 + i*h/3, e.g. 150
            // for row 1 of a 300-high area. The min/max text goes one edge gap above the row's
            // bottom (195).
            left = (int) (areaWidth/3*2 + areaWidth / 3 / 2 - textw/2);
            top = (areaHeight/6) + (i*areaHeight/3);
            drawItem.rect = new Rect(left,top,0,0);
            items.add(drawItem);
            //最低、最高温度
            drawItem = new DrawItem();
            drawItem.type = DrawItem.DRAWTYPE_TEXT;
            drawItem.text =  getTemperature(forecast.getTemperatureMin()) + "/" + getTemperature(forecast.getTemperatureMax());
            drawItem.size = 20;

            defaultPaint.setTextSize(drawItem.size);
            textw = defaultPaint.measureText(drawItem.text);
            if(textw > areaWidth / 3){
                drawItem.size = (int) (areaWidth / 3 / textw * drawItem.size);
            }
            defaultPaint.setTextSize(drawItem.size);
            textw = defaultPaint.measureText(drawItem.text);
            left = (int) (areaWidth/3*2 + areaWidth / 3 / 2 - textw/2);
            top = (areaHeight/3) + (i*areaHeight/3) - defaultEdgeSize;
            drawItem.rect = new Rect(left,top,0,0);
            items.add(drawItem);
        }

    }

    /**
     * Areas no larger than 600 by 371 get the compact panel. Otherwise, an area whose height/width
     * is at least 2*640/960 (about 1.33) is portrait, and anything wider is landscape. For
     * example, 800x500 is too large for the compact panel and its ratio of 0.625 is too low for
     * portrait, so it goes landscape.
     */
    @Override
    public List<DrawItem> doLayout(int areaWidth, int areaHeight ) {
        CurrentModel current = component.getCurrent();
        boolean isDayTime = isDaytime(current.getSunRise(),current.getSunSet());
        ArrayList<DrawItem> items = new ArrayList<>();

        // now and background must be set here, before any add method runs, since those methods
        // read both fields.
        this.now = Calendar.getInstance();
        background = WeatherIconProvider.getBackground(STYLE, current.getWeatherNumber(), isDayTime, context);
        if( areaWidth <= 600 && areaHeight <= 371){
            addTinyLayoutItems(items,new Rect(0,0,areaWidth,areaHeight));
        }
        else if( (float) areaHeight / areaWidth >= 2f  * defaultBackgroundWidth/defaultBackgroundHeight){ //竖排
            //       _____________
            //       |  |       |
            //       |   _______|
            //       |  |       |
            //       |  |       |
            //       |__|_______|
            modeType = MODE_PORTRAIT;
            // Portrait width thresholds come from the block width: under 110 gives TINY, and under
            // 146 (220/3*2 in int math) gives MINI. Both draw only the first block over the whole
            // area, with no size scaling.
            if(areaWidth < curWeatherZoneWidth/2){
                layoutType = LAYOUT_TINY;
                addRectOneItems(items,new Rect(0,0,areaWidth,areaHeight),layoutType);

            }
            else if(areaWidth < curWeatherZoneWidth/3*2){
                layoutType = LAYOUT_MINI;
                addRectOneItems(items,new Rect(0,0,areaWidth,areaHeight),layoutType);
            }
            else{
                // Between 146 and 220 the zone sizes shrink by width/220. Width 200 gives rate
                // 0.909, a 200x109 block, edge 4 and weatherZoneHeight 218. The block then fills
                // the top half and the chart the bottom half.
                if(areaWidth <curWeatherZoneWidth ){ //按比例缩放
                    rate = (float)areaWidth/curWeatherZoneWidth;
                    curWeatherZoneWidth = (int)(curWeatherZoneWidth*rate);
                    curWeatherZoneHeight = (int)(curWeatherZoneHeight * rate);
                    defaultEdgeSize = (int)(defaultEdgeSize*rate);
                    weatherZoneWidth = (int)(weatherZoneWidth*rate);
                    weatherZoneHeight = (int)(weatherZoneHeight*rate);
                }
                addRectOneItems(items,new Rect(0,0,areaWidth,areaHeight/2),layoutType);
                addRectTwoItems(items,new Rect(0,areaHeight/2,areaWidth,areaHeight),modeType);

                //缩放
                for( int i=0;i<items.size();i++){
                    DrawItem di = items.get(i);
                    di.size =(int) (di.size*rate);
                }
            }
        }
        else{ //横排
            //       ____________________
            //       |         │  |    |
            //       |         │   ____|
            //       |_________│  |    |
            //       |         │  |    |
            //       |_________│__|____|
            modeType = MODE_LANDSCAPE;
            // Landscape needs a height of curWeatherZoneHeight + weatherZoneHeight + a tenth of
            // the height itself, which is 398 for a 380-high area. Shorter areas shrink by height
            // over that sum, e.g. 380/398 ≈ 0.955.
            if(areaHeight < curWeatherZoneHeight + weatherZoneHeight +  (areaHeight/10) ){ //按比例缩放
                rate = (float)areaHeight/( curWeatherZoneHeight + weatherZoneHeight +  (areaHeight/10));
                curWeatherZoneWidth = (int)(curWeatherZoneWidth*rate);
                curWeatherZoneHeight = (int)(curWeatherZoneHeight * rate);
                defaultEdgeSize = (int)(defaultEdgeSize*rate);
                weatherZoneWidth = (int)(weatherZoneWidth*rate);
                weatherZoneHeight = (int)(weatherZoneHeight*rate);
            }
            // The block takes the left half and the chart the right half. The chart gets modeType,
            // and the block gets layoutType as it currently stands.
            addRectOneItems(items,new Rect(0,0,areaWidth/2,areaHeight),layoutType);
            addRectTwoItems(items,new Rect(areaWidth/2,0,areaWidth,areaHeight),modeType);

            //缩放
            for( int i=0;i<items.size();i++){
                DrawItem di = items.get(i);
                di.size =(int) (di.size*rate);
            }
        }

        return items;
    }

    /**
     * 根据Calendar的星期值 返回中文的星期几
     */
    String getDayofWeek(int dayofWeek){
        // Expects Calendar's day-of-week numbering, 1 = Sunday to 7 = Saturday. Values above 7 are
        // reduced modulo 7, so 8 maps back to 1. A result of 0 (from 14, 21, ...) and any value
        // below 1 fall through the switch and return an empty string. Callers here pass at most 7
        // + 5 = 12.
        String result = "";
        if(dayofWeek > 7){
            dayofWeek = dayofWeek % 7;
        }
        switch(dayofWeek){
            case 1:result= "周日";break;
            case 2:result= "周一";break;
            case 3:result= "周二";break;
            case 4:result= "周三";break;
            case 5:result= "周四";break;
            case 6:result= "周五";break;
            case 7:result= "周六";break;
        }
        return result;
    }
}
