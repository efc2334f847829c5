/*
 * Converts notification text to ASCII bytes and back, reading a slice given by offset and size.
 */
package com.obreria.serialization;

import java.io.UnsupportedEncodingException;

public class NotifyPackage {
    public static byte[] pack(String message) throws UnsupportedEncodingException {
        return message.getBytes("ASCII");
    }

    public static String unpack(byte[] buffer, int offset, int size) throws UnsupportedEncodingException {
        return new String(buffer, offset, size, "ASCII");
    }
}
