package com.obreria.validate;

import android.util.Base64;

/**
 * Base64 of the licence text.
 */
class Base64Helper {
	static byte[] decode(String content) {
		return Base64.decode(content, Base64.DEFAULT);
	}
}
