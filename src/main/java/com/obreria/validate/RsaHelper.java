/*
 * Turns an RSA public key written as XML into a PublicKey and checks SHA1withRSA signatures with
 * it; the key from decodePublicKeyFromXml is what verifySign expects.
 */
package com.obreria.validate;

import android.util.Base64;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.RSAPublicKeySpec;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * RSA of the licence: the public key in XML form
 * (&lt;RSAKeyValue&gt;&lt;Modulus&gt;..&lt;/Modulus&gt;&lt;Exponent&gt;..&lt;/Exponent&gt;&lt;/RSAKeyValue&gt;)
 * and SHA1withRSA signatures.
 */
class RsaHelper {
	static PublicKey decodePublicKeyFromXml(String xml) throws Exception {
		// Signum 1 reads the decoded bytes as an unsigned big-endian number, so a first byte of
		// 0x80 or more does not make the value negative.
		BigInteger modulus = new BigInteger(1, Base64.decode(element(xml, "Modulus"), Base64.DEFAULT));
		BigInteger exponent = new BigInteger(1, Base64.decode(element(xml, "Exponent"), Base64.DEFAULT));
		return KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(modulus, exponent));
	}

	static boolean verifySign(byte[] data, byte[] sign, PublicKey key) throws Exception {
		Signature signature = Signature.getInstance("SHA1withRSA");
		signature.initVerify(key);
		signature.update(data);
		return signature.verify(sign);
	}

	private static String element(String xml, String name) {
		// Uses the first matching tag, with its text trimmed; text containing '<' cannot match,
		// and a missing tag throws IllegalArgumentException.
		Matcher m = Pattern.compile("<" + name + ">([^<]*)</" + name + ">").matcher(xml);
		if (!m.find()) {
			throw new IllegalArgumentException("no " + name);
		}
		return m.group(1).trim();
	}
}
