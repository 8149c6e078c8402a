package com.pelrivo.pelrivo;

public class Const {

    public static final String BASE_URL = "http://203.0.113.10";
    public static final String TAG = "error_test";

}
