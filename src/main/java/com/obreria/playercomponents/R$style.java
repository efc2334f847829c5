package com.obreria.playercomponents;

/**
 * Style resource id of this package, referenced by field name.
 */
public final class R$style {
    public static final int lightbule = 2131099652;
}
