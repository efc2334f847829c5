/*
 * String tags naming the kinds of display element, from media such as video, picture and audio to
 * widgets such as weather, time, date and countdown, plus web and container elements. Callers
 * compare against these exact lowercase strings, so editing a value changes which input text
 * matches.
 */
package com.obreria.constant;

public class ElementType {
    public static final String DOCUMENT = "document";
    public static final String VIDEO = "video";
    public static final String PICTURE = "picture";
    public static final String TEXT = "text";
    public static final String WEB = "web";
    public static final String CONTAINER = "container";
    public static final String LINKED = "linked";
    public static final String COUNTDOWN = "countdown";
    public static final String NAVIGATE = "navigate";
    public static final String WEATHER = "weather";
    /**
     * This is a distinct string from WEATHER, so a test against one never matches the other.
     */
    public static final String WEATHERSG = "weathersg";
    public static final String TIME = "time";
    public static final String DATE = "date";
    public static final String WEEK = "week";
    public static final String FACE = "face";
    public static final String LAUNCHER = "launcher";
    public static final String LOCALWEB = "localweb";
    public static final String HYBRID = "hybrid";
    public static final String AUDIO = "audio";
    /**
     * Multi-word tags are run together without separators, as in "streamvideo" and "syncpicture".
     */
    public static final String STREAMVIDEO = "streamvideo";
    public static final String SYNCPICTURE = "syncpicture";
    public static final String FLASH = "flash";
    public static final String ADAREA = "adarea";
    public static final String RSS = "rss";
}
