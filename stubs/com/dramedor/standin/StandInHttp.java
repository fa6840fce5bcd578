package com.dramedor.standin;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the servers' request handling, shared by the account, community, WeChat and camera
 * stand-ins: reading a request body, parsing a URL-encoded form, answering in the servers' reply shape.
 */
public final class StandInHttp {

    private StandInHttp() {
    }

    /** The whole stream (empty for null), which is closed after. */
    public static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (in == null) return out.toByteArray();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    /** The fields of a URL-encoded form (empty for null). */
    public static Map<String, String> form(String body) throws IOException {
        Map<String, String> m = new HashMap<String, String>();
        if (body == null) return m;
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                m.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return m;
    }

    /** Answers {errcode, errmsg, jsonData} as JSON with status 200. */
    public static void replyJson(HttpExchange exchange, String errcode, String errmsg, String jsonData) throws IOException {
        Map<String, String> body = new LinkedHashMap<String, String>();
        body.put("errcode", errcode);
        body.put("errmsg", errmsg);
        body.put("jsonData", jsonData);
        byte[] bytes = new Gson().toJson(body).getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
