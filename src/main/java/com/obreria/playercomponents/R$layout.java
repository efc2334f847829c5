package com.obreria.playercomponents;

/**
 * Layout resource ids of this package, referenced by field name.
 */
public final class R$layout {
    public static final int float_window_small = 2130903042;
    public static final int web_toolbar = 2130903054;
}
