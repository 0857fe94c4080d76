package com.velvivan.imepaysdk.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

public final class GeneralUtils {

    private GeneralUtils() {
    }

    /**
     * Base64 of "username:password" (UTF-8, no line breaks), the credential part of an HTTP Basic
     * Authorization value.
     */
    public static String getConvertedStringBase64(String username, String password) {
        return getConvertedStringBase64(username + ":" + password);
    }

    /**
     * Base64 of the UTF-8 bytes of value, without line breaks.
     */
    public static String getConvertedStringBase64(String value) {
        return Base64.encodeToString(value.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
