/*
 * Converts a Long amount in hundredths to rupees rounded to three decimal places, for example
 * 12345 to 123.45.
 */
package com.norrira.cellpay_sdk.utils;

public class NumberUtil {
    public static Double convertToRupees(Long amount) {
        double value = Double.parseDouble(amount.toString());
        value = value / 100;
        return round(value, 3);
    }

    public static double round(double value, int places) {
        if (places < 0) throw new IllegalArgumentException();

        long factor = (long) Math.pow(10, places);
        value = value * factor;
        // Scale, round, then divide back: 1.23456 at 3 places becomes 1234.56, rounds to 1235, and
        // returns 1.235.
        long tmp = Math.round(value);
        return (double) tmp / factor;
    }
}
