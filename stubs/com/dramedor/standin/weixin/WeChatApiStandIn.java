// Stand-in for WeChat's sign-in web API (api.weixin.qq.com: /sns/oauth2/access_token and
// /sns/userinfo) that OtherLoginImpl calls. Runs on 127.0.0.1; setting "dramedor.weixin.url".
package com.dramedor.standin.weixin;

import com.dramedor.standin.StandInHttp;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.Charset;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * WeChat sign-in in memory: one registered app (id and secret), users by openid, one-time
 * authorization codes that {@link #authorize} hands out as the WeChat app would after the user
 * agrees, and the access tokens the codes are exchanged for. Errors answer {errcode, errmsg}.
 */
public class WeChatApiStandIn {

    public static final String SETTING = "dramedor.weixin.url";
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final String appId;
    private final String secret;
    private final Map<String, Map<String, Object>> users = new HashMap<String, Map<String, Object>>();
    private final Map<String, String> codes = new HashMap<String, String>();
    private final Map<String, String> tokens = new HashMap<String, String>();
    private HttpServer server;

    /** The app registered with WeChat: the id and secret the app sends with a code. */
    public WeChatApiStandIn(String appId, String secret) {
        this.appId = appId;
        this.secret = secret;
    }

    /**
     * Starts on 127.0.0.1: the first start takes a free port and puts the base URL in the setting;
     * a later start takes the port the setting names again.
     */
    public synchronized WeChatApiStandIn start() throws IOException {
        int port = 0;
        String configured = System.getProperty(SETTING);
        if (configured != null && "127.0.0.1".equals(URI.create(configured).getHost())) {
            port = URI.create(configured).getPort();
        }
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        } catch (IOException e) {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        }
        server.createContext("/sns/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        server.start();
        System.setProperty(SETTING, getBaseUrl());
        return this;
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The user agrees to sign in to the app: returns the one-time code the app receives. */
    public synchronized String authorize(String openid, String nickname, String headimgurl) {
        Map<String, Object> user = new LinkedHashMap<String, Object>();
        user.put("openid", openid);
        user.put("nickname", nickname);
        user.put("headimgurl", headimgurl);
        users.put(openid, user);
        String code = hex(8);
        codes.put(code, openid);
        return code;
    }

    private void serve(HttpExchange exchange) throws IOException {
        Map<String, String> form = StandInHttp.form(exchange.getRequestURI().getRawQuery());
        form.putAll(StandInHttp.form(new String(StandInHttp.readAll(exchange.getRequestBody()), UTF8)));
        String path = exchange.getRequestURI().getPath();
        Object reply;
        synchronized (this) {
            if (path.endsWith("/oauth2/access_token")) {
                reply = accessToken(form);
            } else if (path.endsWith("/userinfo")) {
                reply = userInfo(form);
            } else {
                reply = error(40001, "unknown api");
            }
        }
        byte[] bytes = gson.toJson(reply).getBytes(UTF8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private Object accessToken(Map<String, String> form) {
        if (!appId.equals(form.get("appid")) || !secret.equals(form.get("secret"))) {
            return error(40125, "invalid appsecret");
        }
        if (!"authorization_code".equals(form.get("grant_type"))) {
            return error(40002, "invalid grant_type");
        }
        String openid = codes.remove(form.get("code"));
        if (openid == null) {
            return error(40029, "invalid code");
        }
        String token = hex(16);
        tokens.put(token, openid);
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("access_token", token);
        m.put("expires_in", 7200);
        m.put("refresh_token", hex(16));
        m.put("openid", openid);
        m.put("scope", "snsapi_userinfo");
        return m;
    }

    private Object userInfo(Map<String, String> form) {
        String openid = tokens.get(form.get("access_token"));
        if (openid == null || !openid.equals(form.get("openid"))) {
            return error(40001, "invalid credential, access_token is invalid");
        }
        return users.get(openid);
    }

    private static Map<String, Object> error(int code, String msg) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("errcode", code);
        m.put("errmsg", msg);
        return m;
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }
}
