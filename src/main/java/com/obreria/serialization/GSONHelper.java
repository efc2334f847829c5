package com.obreria.serialization;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Date;

/**
 * The one Gson of the player: dates travel as "/Date(ms+zone)/" (UtilDateTypeAdapter).
 */
public class GSONHelper {
    private static final GSONHelper instance = new GSONHelper();

    private final Gson gson = new GsonBuilder()
            .registerTypeAdapter(Date.class, new UtilDateTypeAdapter())
            .create();

    public static GSONHelper getInstance() {
        return instance;
    }

    /** Object to JSON. */
    public String toJson(Object obj) {
        return gson.toJson(obj);
    }

    /** JSON to an object of the given class. */
    public <T> T fromJson(String json, Class<T> clazz) {
        return gson.fromJson(json, clazz);
    }
}
