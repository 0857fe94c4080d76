/*
 * Returns its argument unchanged, throwing NullPointerException first if it is null.
 */
package com.norrira.cellpay_sdk.utils;

import java.util.Objects;

public class GuavaUtil {
    public static <T> T checkNotNull(T reference) {
        Objects.requireNonNull(reference);

        return reference;
    }
}
