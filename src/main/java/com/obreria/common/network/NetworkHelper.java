package com.obreria.common.network;

import java.util.regex.Pattern;

/**
 * Checks of a server address typed by the operator.
 */
public class NetworkHelper {
	private static final Pattern IP = Pattern.compile(
			"^((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)$");
	private static final Pattern DOMAIN = Pattern.compile(
			"^(?=.{1,253}$)([a-zA-Z0-9]([a-zA-Z0-9-]{0,61}[a-zA-Z0-9])?\\.)+[a-zA-Z]{2,63}$");

	/** An IPv4 address in dotted form. */
	public static boolean isIp(String s) {
		return s != null && IP.matcher(s).matches();
	}

	/** A host name of two or more labels ending in a letter label. */
	public static boolean isDomain(String s) {
		return s != null && DOMAIN.matcher(s).matches();
	}
}
