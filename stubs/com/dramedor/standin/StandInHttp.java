package com.dramedor.standin;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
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

    /** A server on a free port of 127.0.0.1, started, with the handler at the root. */
    public static HttpServer startLocal(HttpHandler handler) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.createContext("/", handler);
        server.start();
        return server;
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

    /** A reply in the servers' shape: errcode ("0" is success), errmsg, and jsonData (JSON as text). */
    public static final class Reply {
        public final String errcode;
        public final String errmsg;
        public final String jsonData;

        public Reply(String errcode, String errmsg, String jsonData) {
            this.errcode = errcode;
            this.errmsg = errmsg;
            this.jsonData = jsonData;
        }
    }

    /** A server's endpoints: the reply to the named endpoint for a request body, or null for no such endpoint. */
    public interface Api {
        Reply call(String name, String body) throws Exception;
    }

    /**
     * Answers a request to {@code <base>/<name>} with the api's reply as JSON {errcode, errmsg, jsonData}:
     * {@code refused} with the fault when the api throws, HTTP 404 when it has no such endpoint.
     */
    public static void serveApi(HttpExchange exchange, String refused, Api api) throws IOException {
        Reply reply;
        try {
            String path = exchange.getRequestURI().getPath();
            reply = api.call(path.substring(path.lastIndexOf('/') + 1), new String(readAll(exchange.getRequestBody()), "UTF-8"));
        } catch (Exception e) {
            reply = new Reply(refused, "bad request: " + e, "");
        }
        if (reply == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        Map<String, String> body = new LinkedHashMap<String, String>();
        body.put("errcode", reply.errcode);
        body.put("errmsg", reply.errmsg);
        body.put("jsonData", reply.jsonData);
        byte[] bytes = new Gson().toJson(body).getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
