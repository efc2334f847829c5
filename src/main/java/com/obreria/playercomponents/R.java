package com.obreria.playercomponents;

/**
 * Resource ids of this package, referenced by field name. Each value must equal the id of the
 * same-named resource in the packaged resources (pinned in res/values/public.xml), or the wrong
 * resource is loaded.
 */
public final class R {

    /**
     * Drawable resource ids.
     */
    public static final class drawable {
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

    /**
     * View id resources.
     */
    public static final class id {
        public static final int percent = 2131230730;
        public static final int small_window_layout = 2131230729;
        public static final int webBackward = 2131230800;
        public static final int webForward = 2131230801;
        public static final int webHome = 2131230799;
        public static final int webMove = 2131230802;
    }

    /**
     * Layout resource ids.
     */
    public static final class layout {
        public static final int float_window_small = 2130903042;
        public static final int web_toolbar = 2130903054;
    }

    /**
     * Style resource id.
     */
    public static final class style {
        public static final int lightbule = 2131099652;
    }
}
