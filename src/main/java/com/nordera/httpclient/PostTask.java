/*
 * Sends one POST request on whatever thread runs it and reports the outcome to a Callback. run
 * opens the connection, applies the headers, writes the body, then branches on the status code. A
 * 2xx reply is read into an HTTPResponse for onSuccess, any other code goes to onFailed, and an
 * IOException goes to onConnectionNotEstablished with its message.
 */
package com.nordera.httpclient;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * This class handles the POST Method requests
 */
public final class PostTask implements Runnable {
    HttpURLConnection connection = null;
    URL url = null;
    Map<String, String> headers = null;
    String body = null;
    Callback callback;

    OutputStreamWriter outputWriter;
    InputStreamReader inputReader;

    /**
     * Stores the request parts as given and opens nothing until run; the callback may be null, in
     * which case run reports nothing.
     */
    protected PostTask(URL url, Map<String, String> headers, String body, Callback callback) {
        this.url = url;
        this.headers = headers;
        this.body = body;
        this.callback = callback;
    }

    /**
     * Each outcome reaches the callback only through a Runnable posted via
     * HTTPClient.mainHandler(), never by a direct call from this thread.
     */
    @Override
    public void run() {
        try {

            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(15000);
            connection.setDoInput(true);
            connection.setDoOutput(true);
            // Headers must be applied before connect(), because HttpURLConnection rejects
            // setRequestProperty with an IllegalStateException once connected.
            if (headers != null) {
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    connection.setRequestProperty(entry.getKey(), entry.getValue());
                }
            }
            connection.connect();

            // A null body is sent as an empty one, so the request still goes out with zero body
            // bytes.
            if (body == null) {
                body = "";
            }
            // Without a charset argument, the writer encodes with the platform default.
            outputWriter = new OutputStreamWriter(connection.getOutputStream());
            outputWriter.write(body);
            outputWriter.flush();

            StringBuilder sb = new StringBuilder();
            String resp;
            final HTTPResponse response = new HTTPResponse();
            // Reading the status sends the written body and waits for the reply; 200 to 299 count
            // as success, so 204 takes this branch while 199 or 301 do not.
            final int responseCode = connection.getResponseCode();
            if (responseCode > 199 && responseCode < 300) {
                inputReader = new InputStreamReader(connection.getInputStream());
                BufferedReader bufferedReader = new BufferedReader(inputReader);
                // readLine drops line endings, so a body of two lines "a" and "b" is stored as
                // "ab".
                while ((resp = bufferedReader.readLine()) != null) {
                    sb.append(resp);
                }
                bufferedReader.close();
                response.setResponseCode(responseCode);
                response.setResponseBody(sb.toString());
                connection.disconnect();
                if (callback != null)
                    HTTPClient.mainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            // An IllegalStateException thrown by onSuccess is caught and dropped
                            // here, on the handler's thread.
                            try {
                                callback.onSuccess(response);
                            } catch (IllegalStateException e) {
                            }
                        }
                    });
                return;
            } else {
                connection.disconnect();
                if (callback != null)
                    HTTPClient.mainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                callback.onFailed(responseCode);
                            } catch (IllegalStateException e) {
                            }
                        }
                    });
            }

        } catch (final IOException e) {
            connection.disconnect();
            if (callback != null)
                HTTPClient.mainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            callback.onConnectionNotEstablished(e.getMessage());
                        } catch (IllegalStateException e1) {
                        }
                    }
                });
        }
    }

}
