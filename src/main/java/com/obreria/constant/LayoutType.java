/*
 * String tags selecting a layout kind: absolute, hbox, vbox, time or schedule. Matching relies on
 * these exact lowercase values.
 */
package com.obreria.constant;

public class LayoutType {
    public static final String ABSOLUTE = "absolute";
    public static final String HBOX = "hbox";
    public static final String VBOX = "vbox";
    public static final String TIME = "time";
    public static final String SCHEDULE = "schedule";
}
