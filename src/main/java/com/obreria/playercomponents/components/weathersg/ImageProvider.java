/*
 * Maps a weather description to bitmaps from the weathersg asset folder. On first use,
 * load(Context) parses weathersg/w.json into a list of WeatherIcon entries, each with a name plus
 * day, night and background file names. getName reduces free text to the best-matching entry name,
 * and getIcon and getBackground then look that name up exactly, falling back to the entry named
 * na. getIcon and getImage share iconMap as a cache keyed by asset path, while getBackground
 * decodes on every call. All public methods are static synchronized on the class.
 */
package com.obreria.playercomponents.components.weathersg;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ImageProvider {

    private static final String WEATHER_PATH = "weathersg";

    private static final String WEATHER_JSON = "weathersg/w.json";

    /**
     * Names the fallback entry; getName also returns it when nothing matches.
     */
    public static final String NA = "na";

    /**
     * Stays null until a load succeeds. After a failed load it is still null, so each later call
     * tries again and the lookups return null.
     */
    private static List<WeatherIcon> icons = null;

    /**
     * Shared by getIcon and getImage and keyed by full asset path. A null decode result is stored
     * but reads back as a miss.
     */
    private static HashMap<String,Bitmap> iconMap = new HashMap<String,Bitmap>();

    /**
     * Returns the background for an exact entry name, or null when loading, opening or decoding
     * fails. Nothing is cached.
     */
    public synchronized static Bitmap getBackground(String weather, Context context) {
        load(context);
        Bitmap bitmap = null;
        if(icons!=null){
            WeatherIcon foundIcon = null;
            WeatherIcon defaultIcon = null;
            // the "na" icon is the fallback when no icon matches the weather
            for(WeatherIcon weatherIcon : icons){
                // The name match is exact and case-sensitive, so callers pass a result of getName.
                // With duplicate names, the last entry wins.
                if(weatherIcon.name.equals(weather)){
                    foundIcon = weatherIcon;
                }
                if(weatherIcon.name.equals(NA)){
                    defaultIcon = weatherIcon;
                }
            }
            if(foundIcon!=null){
                defaultIcon = foundIcon;
            }
            String imgpath = defaultIcon.getBackground();
            try {
                bitmap = decodeAsset(context, imgpath);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return bitmap;
    }
    public synchronized static Bitmap getIcon(String weather, boolean day,Context context) {
        load(context);
        Bitmap bitmap = null;
        if(icons!=null){
            WeatherIcon foundIcon = null;
            WeatherIcon defaultIcon = null;
            // the "na" icon is the fallback when no icon matches the weather
            for(WeatherIcon weatherIcon : icons){
                if(weatherIcon.name.equals(weather)){
                    foundIcon = weatherIcon;
                }
                if(weatherIcon.name.equals(NA)){
                    defaultIcon = weatherIcon;
                }
            }
            if(foundIcon!=null){
                defaultIcon = foundIcon;
            }
            // The day flag picks the day or night file; both paths lie under weathersg/.
            String imgpath = day?defaultIcon.getIconDay():defaultIcon.getIconNight();
            bitmap = iconMap.get(imgpath);
            if(bitmap==null){
                try {
                    bitmap = decodeAsset(context, imgpath);
                    iconMap.put(imgpath,bitmap);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return bitmap;
    }

    /**
     * Decodes any file directly under weathersg by name, without reading w.json, and caches it in
     * iconMap. For example, name sun.png gives path weathersg/sun.png.
     */
    public synchronized static Bitmap getImage(String name,Context context) {
        Bitmap bitmap = null;
        String path = WEATHER_PATH+"/"+name;
        bitmap = iconMap.get(path);
        if(bitmap==null) {
            try {
                bitmap = decodeAsset(context, path);
                iconMap.put(path, bitmap);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }

    private static Bitmap decodeAsset(Context context, String path) throws IOException {
        InputStream in = context.getAssets().open(path);
        try {
            return BitmapFactory.decodeStream(in);
        } finally {
            in.close();
        }
    }

    /**
     * Returns the longest entry name that occurs inside the weather text, or na. For example, text
     * "Light  Rain" becomes "light rain"; if the entries rain and light rain are both contained,
     * light rain wins because 10 > 4.
     */
    public synchronized static String getName(String weather,Context context){
        load(context);
        String name = NA;
        // Input equal to na in any case skips the search, and so does a list that failed to load.
        if(!weather.equalsIgnoreCase(NA)&&icons!=null){
            // Runs of whitespace collapse to one space and the text is lowercased, so only
            // lowercase entry names can match.
            weather = weather.replaceAll("\\s+", " ").toLowerCase();
            // pick the longest icon name contained in the weather text
            for(WeatherIcon icon :icons){
                if(weather.contains(icon.name)){
                    // name starts as na, so an entry must be longer than two characters to win. On
                    // equal length, the earlier entry stays.
                    if(icon.name.length()>name.length()){
                        name = icon.name;
                    }
                }
            }
        }
        return name;
    }

    private static void load(Context context) {
        // The list is assigned only after the whole file has parsed, so a failure part way leaves
        // icons null rather than partial.
        if (icons == null) {
            try {
                ArrayList<WeatherIcon> iconlist = new ArrayList<WeatherIcon>();
                load(context, iconlist);
                icons = iconlist;
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads weathersg/w.json as a JSON array. Each object needs name, day, night and bg strings,
     * otherwise JSONException stops the parse.
     */
    private static void load(Context context, ArrayList<WeatherIcon> icons)
            throws IOException, JSONException {
        InputStream inputStream = context.getAssets().open(WEATHER_JSON);
        StringBuffer buffer = new StringBuffer();
        InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
        // Reads in 20-char chunks with the default charset and appends only the count read each
        // pass.
        char[] catchChars = new char[20];
        int length = inputStreamReader.read(catchChars);
        while (length != -1) {
            buffer.append(new String(catchChars, 0, length));
            length = inputStreamReader.read(catchChars);
        }
        inputStream.close();
        JSONArray json = new JSONArray(buffer.toString());
        for (int i = 0; i < json.length(); i++) {
            JSONObject object = json.getJSONObject(i);
            WeatherIcon icon = new WeatherIcon(object
                    .getString("name"), object.getString("day"), object.getString("night"),
                    object.getString("bg"));
            icons.add(icon);
        }
    }

    /**
     * name is package-visible for the lookups above. The getters add the weathersg/ prefix to the
     * stored file names.
     */
    static class WeatherIcon {

        String name;
        private String iconDay;
        private String iconNight;
        private String background;

        public WeatherIcon(String name, String iconDay, String iconNight ,String background) {
            this.name = name;
            this.iconDay = iconDay;
            this.iconNight = iconNight;
            this.background = background;
        }

        public String getBackground() {
            return ImageProvider.WEATHER_PATH+"/"+background;
        }

        public String getIconDay() {
            return ImageProvider.WEATHER_PATH+"/"+iconDay;
        }

        public String getIconNight() {
            return ImageProvider.WEATHER_PATH+"/"+iconNight;
        }
    }

}
