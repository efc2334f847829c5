/*
 * Holds the generated integer resource identifiers for the two theme styles.
 */
package com.obreria.validate;

public final class R$style {
	public R$style() {
	}

	public static final int AppBaseTheme = 2131099650;
	public static final int AppTheme = 2131099651;
}
