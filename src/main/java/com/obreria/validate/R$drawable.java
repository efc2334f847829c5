/*
 * Holds the generated integer resource identifier for the launcher drawable.
 */
package com.obreria.validate;

public final class R$drawable {
	public R$drawable() {
	}

	public static final int ic_launcher = 2130837513;
}
