package com.obreria.playercomponents;

/**
 * Drawable resource ids, referenced by field name. Each value must equal the id of the same-named
 * drawable in the packaged resources, or the wrong drawable is loaded.
 */
public final class R$drawable {
    public static final int backward_button_style = 2130837506;
    public static final int forward_button_style = 2130837510;
    public static final int home_button_style = 2130837512;
    public static final int web_toolbar_backward = 2130837530;
    public static final int web_toolbar_backward_disabled = 2130837531;
    public static final int web_toolbar_backward_pressed = 2130837532;
    public static final int web_toolbar_forward = 2130837533;
    public static final int web_toolbar_forward_disabled = 2130837534;
    public static final int web_toolbar_forward_pressed = 2130837535;
    public static final int web_toolbar_home = 2130837536;
    public static final int web_toolbar_home_disabled = 2130837537;
    public static final int web_toolbar_home_pressed = 2130837538;
    public static final int web_toolbar_move = 2130837539;
}
