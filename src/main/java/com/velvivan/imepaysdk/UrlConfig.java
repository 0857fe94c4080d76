package com.velvivan.imepaysdk;

/**
 * Base URL of the IME Pay server. The server is a billing service that is not available here, so
 * the URL is a setting: the system property {@link #LIVE_URL_PROPERTY} (LIVE) or
 * {@link #TEST_URL_PROPERTY} (any other environment), defaulting to a stand-in on this machine.
 * Request paths are appended directly, so the value must end with "/".
 */
public final class UrlConfig {
    public static final String LIVE_URL_PROPERTY = "imepay.live.baseUrl";
    public static final String TEST_URL_PROPERTY = "imepay.test.baseUrl";
    private static final String DEFAULT_BASE_URL = "http://localhost:8089/imepay/";

    private static boolean live = false;

    private UrlConfig() {
    }

    /**
     * Selects the live (true) or test (false) server for the following requests.
     */
    public static void setLive(boolean isLive) {
        live = isLive;
    }

    /**
     * Read on every call, so a changed property applies to the next request.
     */
    public static String getBaseURL() {
        return System.getProperty(live ? LIVE_URL_PROPERTY : TEST_URL_PROPERTY, DEFAULT_BASE_URL);
    }
}
