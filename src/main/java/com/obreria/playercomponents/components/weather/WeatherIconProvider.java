package com.obreria.playercomponents.components.weather;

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

class WeatherIconProvider {

    private static final String WEATHERRES = "weathericon";
    private static final String DEFAULT = "default";

    /**
     * Maps each style folder name to its parsed entries. Once any style is stored, the map is only
     * read; if it is still empty after a load, the next call tries loading again.
     */
    private static HashMap<String, List<WeatherIcon>> styleIcons = new HashMap<String, List<WeatherIcon>>();

    /**
     * Holds decoded icon bitmaps for every style, keyed by full asset path, and entries are never
     * removed. A null decode result is stored too, but it reads back as a miss, so that path is
     * decoded again on the next call.
     */
    private static HashMap<String,Bitmap> iconMap = new HashMap<String,Bitmap>();

    /**
     * Returns the background bitmap, or null when the asset can't be opened or decoded. Unlike
     * getIcon, it decodes the file on every call and never touches iconMap.
     */
    public synchronized static Bitmap getBackground(String style, int value, boolean day, Context context) {
        load(context);
        Bitmap bitmap = null;
        List<WeatherIcon> icons = styleIcons.get(style);
        if(icons==null){
            // An unknown style name, including null, falls back to the entries of the folder named
            // default.
            icons = styleIcons.get(DEFAULT);
        }
        WeatherIcon foundIcon = null;
        WeatherIcon defaultIcon = null;
        // the icon numbered 0 is the fallback when no icon matches the value
        for(WeatherIcon weatherIcon : icons){
            // Later matches overwrite earlier ones, so the last entry in JSON order wins for both
            // the value and 0. If entries A and B both list 3, value 3 picks B.
            if(weatherIcon.contains(value)){
                foundIcon = weatherIcon;
            }
            if(weatherIcon.contains(0)){
                defaultIcon = weatherIcon;
            }
        }
        // A real match overrides the fallback. For example, value 5 with no entry listing 5 uses
        // the entry listing 0.
        if(foundIcon!=null){
            defaultIcon = foundIcon;
        }
        // The getter adds the weathericon/<style>/ prefix to the stored bg_day or bg_night file
        // name.
        String imgpath = day?defaultIcon.getBg_day():defaultIcon.getBg_night();
        try {
            bitmap = decodeAsset(context, imgpath);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Selects the entry the same way as getBackground but returns the icon image. The decoded
     * bitmap is cached in iconMap, so repeated requests for one path decode only once.
     */
    public synchronized static Bitmap getIcon(String style, int value, boolean day,
                                              Context context) {
        load(context);
        Bitmap bitmap = null;
        List<WeatherIcon> icons = styleIcons.get(style);
        if(icons==null){
            icons = styleIcons.get(DEFAULT);
        }
        WeatherIcon foundIcon = null;
        WeatherIcon defaultIcon = null;
        // the icon numbered 0 is the fallback when no icon matches the value
        for(WeatherIcon weatherIcon : icons){
            if(weatherIcon.contains(value)){
                foundIcon = weatherIcon;
            }
            if(weatherIcon.contains(0)){
                defaultIcon = weatherIcon;
            }
        }
        if(foundIcon!=null){
            defaultIcon = foundIcon;
        }
        String imgpath = day?defaultIcon.getIcon_day():defaultIcon.getIcon_night();
        // The cache key is the full path, so the same file name in two styles gives two separate
        // entries.
        bitmap = iconMap.get(imgpath);
        if(bitmap==null) {
            try {
                bitmap = decodeAsset(context, imgpath);
                // Only reached when decodeAsset returned without throwing, so a failed open leaves
                // no entry.
                iconMap.put(imgpath,bitmap);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }

    /**
     * Opens the path relative to the assets root and decodes it, and the finally block closes the
     * stream whether decoding returns or throws. BitmapFactory.decodeStream returns null for data
     * it can't decode.
     */
    private static Bitmap decodeAsset(Context context, String path) throws IOException {
        InputStream in = context.getAssets().open(path);
        try {
            return BitmapFactory.decodeStream(in);
        } finally {
            in.close();
        }
    }

    private static void load(Context context) {
        // Loading runs only while the map is empty, so parsing happens once per process after any
        // style has been stored.
        if (styleIcons.size() <= 0) {
            try {
                // Each name listed under weathericon is treated as a style folder and becomes a
                // key.
                String[] styleDirs = context.getAssets().list(WEATHERRES);
                for(String styleDir : styleDirs){
                    ArrayList<WeatherIcon> icons = new ArrayList<WeatherIcon>();
                    load(context, icons,styleDir);
                    styleIcons.put(styleDir, icons);
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads weathericon/<stylePath>/weathericons.json as a JSON array of objects and appends one
     * WeatherIcon per object to icons, in array order.
     */
    private static void load(Context context, ArrayList<WeatherIcon> icons,String stylePath)
            throws IOException, JSONException {
        String jsonpath = WEATHERRES+"/"+stylePath+"/"+"weathericons.json";
        InputStream inputStream = context.getAssets().open(jsonpath);
        StringBuffer buffer = new StringBuffer();
        // The reader uses the platform default charset and fills 20 chars at a time. Each pass
        // appends only the count actually read.
        InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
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
            // Each object needs a number array and the four string keys below. A missing key
            // throws JSONException, which aborts the rest of this style.
            JSONArray numberarray = object.getJSONArray("number");
            List<Integer> numbers = new ArrayList<Integer>();
            for (int j = 0; j < numberarray.length(); j++) {
                numbers.add(numberarray.getInt(j));
            }
            WeatherIcon icon = new WeatherIcon(numbers, object
                    .getString("icon_day"), object.getString("icon_night"),
                    object.getString("bg_day"), object.getString("bg_night"),stylePath);
            icons.add(icon);
        }
    }

    /**
     * Holds one parsed entry: the weather values it covers, its four file names, and the style
     * folder used to build full paths.
     */
    static class WeatherIcon {

        private List<Integer> numbers = new ArrayList<Integer>();
        private String icon_day;
        private String icon_night;
        private String bg_day;
        private String bg_night;
        private String style;

        public WeatherIcon(List<Integer> list, String icon_day, String icon_night,String bg_day, String bg_night,String style) {
            this.numbers = list;
            this.icon_day = icon_day;
            this.icon_night = icon_night;
            this.bg_day = bg_day;
            this.bg_night = bg_night;
            this.style = style;
        }

        /**
         * Does a linear search; the int is boxed, so List.contains compares by value.
         */
        public boolean contains(int value) {
            return this.numbers.contains(value);
        }

        public String getBg_day() {
            return WeatherIconProvider.WEATHERRES+"/"+style+"/"+bg_day;
        }

        public String getBg_night() {
            return WeatherIconProvider.WEATHERRES+"/"+style+"/"+bg_night;
        }

        public String getIcon_day() {
            return WeatherIconProvider.WEATHERRES+"/"+style+"/"+icon_day;
        }

        public String getIcon_night() {
            return WeatherIconProvider.WEATHERRES+"/"+style+"/"+icon_night;
        }
    }

}
