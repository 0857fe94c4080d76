package com.nordera.httpclient;

import android.os.Handler;
import android.os.Looper;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Builds request tasks and runs them off the main thread. Results come back on the main thread:
 * the tasks post their callbacks through {@link #mainHandler()}.
 */
public final class HTTPClient {

    /**
     * Daemon threads, so a pending request never keeps the process alive.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "HTTPClient");
            thread.setDaemon(true);
            return thread;
        }
    });

    private HTTPClient() {
    }

    /**
     * A handler on the main looper, used by the tasks to deliver their callbacks.
     */
    static Handler mainHandler() {
        return new Handler(Looper.getMainLooper());
    }

    /**
     * Creates the task for one request; nothing is sent until it is passed to
     * {@link #enqueue(Runnable)}. Only POST is supported.
     *
     * @param url      - full request URL
     * @param headers  - request properties, may be null
     * @param method   - HTTP method, "POST"
     * @param body     - request body, null is sent as an empty body
     * @param callback - receives the result on the main thread, may be null
     */
    public static Runnable request(String url, Map<String, String> headers, String method, String body, Callback callback) {
        if (!"POST".equalsIgnoreCase(method)) {
            throw new IllegalArgumentException("Unsupported method: " + method);
        }
        try {
            return new PostTask(new URL(url), headers, body, callback);
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException("Invalid url: " + url, e);
        }
    }

    /**
     * Runs the task on a background thread.
     */
    public static void enqueue(Runnable task) {
        EXECUTOR.execute(task);
    }
}
