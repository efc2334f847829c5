/*
 * Frames commands for transport as a 4-byte big-endian command, a 4-byte body length, then a UTF-8
 * JSON body produced by GSONHelper. The unpack methods take only the JSON body bytes, without the
 * 8-byte header, so callers must strip it first. For example, pack(5) yields eight bytes, 00 00 00
 * 05 00 00 00 00, because a null payload writes a zero length and no body. Every method rethrows
 * failures through sneakyThrow, so checked exceptions escape without being declared.
 */
package com.obreria.serialization;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

public class MessageHelper {
    public static byte[] pack(int cmd) {
        return pack(cmd, null);
    }

    public static byte[] pack(int cmd, Object data) {
        try {
            // Content stays null and length zero when data is null, so the header still carries a
            // length field.
            byte[] content = null;
            int content_length = 0;
            if (data != null) {
                content = GSONHelper.getInstance().toJson(data).getBytes("UTF-8");
                content_length = content.length;
            }

            ByteArrayOutputStream os = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(os);

            dos.writeInt(cmd);
            dos.writeInt(content_length);
            if (content != null) {
                dos.write(content, 0, content.length);
            }
            return os.toByteArray();
        } catch (Throwable e) {
            // The throw keyword satisfies the compiler; sneakyThrow itself throws before
            // returning.
            throw sneakyThrow(e);
        }
    }

    public static <T> T unpack(byte[] buffer, Class<T> clazz) {
        try {
            String json = new String(buffer, 0, buffer.length, "UTF-8");
            return GSONHelper.getInstance().fromJson(json, clazz);
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Parses the body as a JSON string literal, so the bytes must be a quoted JSON string rather
     * than raw text.
     */
    public static String unpack(byte[] buffer) {
        try {
            String json = new String(buffer, 0, buffer.length, "UTF-8");
            return GSONHelper.getInstance().fromJson(json, String.class);
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    // Rethrows any exception unchanged without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Generic erasure makes the cast unchecked, so the original exception propagates as is.
        throw (T) thrown;
    }
}
