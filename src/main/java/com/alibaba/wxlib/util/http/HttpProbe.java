package com.alibaba.wxlib.util.http;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Checks whether a URL answers: one GET, and {@link #getResponseCode()} gives the HTTP status, or -1
 * when no answer came (no connection, timeout, bad URL).
 */
public class HttpProbe {

    private static final int TIMEOUT_MILLIS = 10 * 1000;

    private final String url;

    public HttpProbe(String url) {
        this.url = url;
    }

    /** Sends the probe (blocking, so not on the main thread) and returns the status it got. */
    public int getResponseCode() {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            connection.setUseCaches(false);
            connection.setInstanceFollowRedirects(true);
            int code = connection.getResponseCode();
            InputStream in = code >= HttpURLConnection.HTTP_BAD_REQUEST ? connection.getErrorStream() : connection.getInputStream();
            if (in != null) {
                in.close();
            }
            return code;
        } catch (IOException | RuntimeException e) {
            return -1;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
