package com.umeng.openim.common.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * One HTTP request, built by chained calls (short names as the statistics code calls them):
 * {@code c(url)} a POST, {@code H()} accepting JSON, {@code r(type)} the body's content type,
 * {@code i(text)} the body, {@code b(charset)} sends it and gives the reply's text.
 */
public class HttpRequest {

    /** A failed request (connection, sending or reading). */
    public static class HttpRequestException extends RuntimeException {
        public HttpRequestException(IOException cause) {
            super(cause);
        }
    }

    private final HttpURLConnection connection;
    private ByteArrayOutputStream body;

    private HttpRequest(CharSequence url, String method) {
        try {
            connection = (HttpURLConnection) new URL(url.toString()).openConnection();
            connection.setRequestMethod(method);
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
        } catch (IOException e) {
            throw new HttpRequestException(e);
        }
    }

    /** A POST to the URL. */
    public static HttpRequest c(CharSequence url) {
        return new HttpRequest(url, "POST");
    }

    /** Accepts a JSON reply. */
    public HttpRequest H() {
        connection.setRequestProperty("Accept", "application/json");
        return this;
    }

    /** The body's content type. */
    public HttpRequest r(String contentType) {
        connection.setRequestProperty("Content-Type", contentType + "; charset=UTF-8");
        return this;
    }

    /** Appends the text to the body (UTF-8). */
    public HttpRequest i(CharSequence text) {
        try {
            if (body == null) {
                body = new ByteArrayOutputStream();
            }
            body.write(text.toString().getBytes("UTF-8"));
        } catch (IOException e) {
            throw new HttpRequestException(e);
        }
        return this;
    }

    /** Sends the request and reads the reply's text in the charset. */
    public String b(String charset) {
        try {
            if (body != null) {
                connection.setDoOutput(true);
                OutputStream out = connection.getOutputStream();
                try {
                    body.writeTo(out);
                } finally {
                    out.close();
                }
            }
            InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream()
                    : connection.getErrorStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            if (in != null) {
                try {
                    byte[] buffer = new byte[4096];
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        reply.write(buffer, 0, n);
                    }
                } finally {
                    in.close();
                }
            }
            return reply.toString(charset);
        } catch (IOException e) {
            throw new HttpRequestException(e);
        } finally {
            connection.disconnect();
        }
    }
}
