package com.obreria.playercomponents;

/**
 * View id resources of this package, referenced by field name.
 */
public final class R$id {
    public static final int percent = 2131230730;
    public static final int small_window_layout = 2131230729;
    public static final int webBackward = 2131230800;
    public static final int webForward = 2131230801;
    public static final int webHome = 2131230799;
    public static final int webMove = 2131230802;
}
