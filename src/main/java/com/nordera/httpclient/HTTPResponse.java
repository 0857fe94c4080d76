/*
 * Holds a status code and body text for one response; PostTask builds an empty one and fills it
 * through the setters once a 2xx reply has been read.
 */
package com.nordera.httpclient;

/**
 * This class represents a HTTP response
 * <p>
 * Contains the response code and body
 */
public final class HTTPResponse {
    int responseCode;
    String responseBody;

    public HTTPResponse() {
        // -1 and an empty body mark a response not yet filled in.
        responseCode = -1;
        responseBody = "";
    }

    public String getResponseBody() {
        return responseBody;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public void setResponseBody(String responseBody) {
        this.responseBody = responseBody;
    }

    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;

    }

    public HTTPResponse(int responseCode, String responseBody) {
        this.responseCode = responseCode;
        this.responseBody = responseBody;
    }
}
