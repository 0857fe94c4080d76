package com.velvivan.imepaysdk;

/**
 * Which IME Pay server a payment runs against; IMEPayment hands the choice to UrlConfig.
 */
public enum ENVIRONMENT {
    TEST,
    LIVE
}
