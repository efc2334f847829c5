/*
 * Holds the generated integer resource identifier for the app name string.
 */
package com.obreria.validate;

public final class R$string {
	public R$string() {
	}

	public static final int app_name = 2131034115;
}
