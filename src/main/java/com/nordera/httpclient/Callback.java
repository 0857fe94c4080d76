package com.nordera.httpclient;

/**
 * Receives the outcome of a request queued through HTTPClient. Exactly one method is called per
 * request, on the main thread (PostTask posts it through HTTPClient.mainHandler()).
 */
public interface Callback {
    /**
     * A 2xx status; the response holds the code and the body read line by line.
     */
    void onSuccess(HTTPResponse response);

    /**
     * Any status outside 200 to 299; the body is not read.
     */
    void onFailed(int responseCode);

    /**
     * An IOException while connecting, writing or reading, with its message.
     */
    void onConnectionNotEstablished(String message);
}
