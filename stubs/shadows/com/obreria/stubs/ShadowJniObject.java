/*
 * Stand-in for the native licence library "validate" (libvalidate.so, not in the tree) behind
 * com.obreria.validate.JniObject. It always refuses: it holds no default licence and no public key
 * that anything can sign for, so no signature verifies. The machine code is derived from the id.
 */
package com.obreria.stubs;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.obreria.validate.JniObject")
public class ShadowJniObject {
    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected String getAuthors() {
        return "stand-in";
    }

    @Implementation
    protected String getManufacturer() {
        return "stand-in";
    }

    @Implementation
    protected String getCode(String id) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(String.valueOf(id).getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(digest);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Implementation
    protected String getDefaultSignature() {
        return "";
    }

    @Implementation
    protected String getPublicKey() {
        return "";
    }

    @Implementation
    protected String testGetString() {
        return "";
    }
}
