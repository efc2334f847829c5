/*
 * Declares native string getters backed by the "validate" library, which is loaded once when the
 * class is initialized.
 */
package com.obreria.validate;

class JniObject {
    public native String getAuthors();

    public native String getCode(String id);

    public native String getDefaultSignature();

    public native String getManufacturer();

    public native String getPublicKey();

    public native String testGetString();

    static {
        System.loadLibrary("validate");
    }
}
