/*
 * Shared constants: the server base URL, which a system property can override, and a log tag.
 */
package com.pelrivo.pelrivo;

public class Const {

    public static final String BASE_URL = System.getProperty("pelrivo.base_url", "http://203.0.113.10");
    public static final String TAG = "error_test";

}
