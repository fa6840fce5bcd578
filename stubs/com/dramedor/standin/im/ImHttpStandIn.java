// Stand-in for the IM server's HTTP side (ChannelClient's base, setting "dramedor.im.http.url") and for
// the app-rule (user id prefix) service that AppInitializer.fetchPrefixRules asks (setting "dramedor.im.prefix.url").
package com.dramedor.standin.im;

import com.dramedor.standin.StandInHttp;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * In memory, on 127.0.0.1: the server config it was given ({@link #putConfig}), answered as one JSON
 * object to GET config/get; and the app rules it was given ({@link #addApp}), answered to
 * GET getapprule?appkey=K as {prefix, appid, rules[]}: K's own prefix and app id, and the
 * {appkey, prefix} of every other known app. POST profile/sync (form uid, token) answers the profile it
 * was given for uid ({@link #putProfile}); POST xpush/clientid (form uid, token, clientid) keeps the
 * client id of uid ({@link #getClientId}) and answers {code: 0}. Unknown paths and uids answer 404.
 */
public class ImHttpStandIn {

    public static final String SETTING = "dramedor.im.http.url";
    public static final String PREFIX_SETTING = "dramedor.im.prefix.url";
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private final Gson gson = new Gson();
    private final Map<String, Object> config = new LinkedHashMap<String, Object>();
    private final Map<String, String[]> apps = new LinkedHashMap<String, String[]>();
    private final List<String> requests = new ArrayList<String>();
    private final Map<String, Map<String, Object>> profiles = new LinkedHashMap<String, Map<String, Object>>();
    private final Map<String, String> clientIds = new LinkedHashMap<String, String>();
    private HttpServer server;

    /** Starts on a free port of 127.0.0.1 and points both settings at it. */
    public synchronized ImHttpStandIn start() throws IOException {
        server = StandInHttp.startLocal(new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        System.setProperty(SETTING, getBaseUrl());
        System.setProperty(PREFIX_SETTING, getBaseUrl());
        return this;
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** The base URL, ending with a slash. */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** One key of the server config (a number, boolean or text). */
    public synchronized ImHttpStandIn putConfig(String key, Object value) {
        config.put(key, value);
        return this;
    }

    /** An app the rule service knows: its app key, user id prefix and app id. */
    public synchronized ImHttpStandIn addApp(String appKey, String prefix, String appId) {
        apps.put(appKey, new String[] { prefix, appId });
        return this;
    }

    /** The profile of a user (long user id): its fields, answered to profile/sync with the uid. */
    public synchronized ImHttpStandIn putProfile(String uid, Map<String, Object> fields) {
        profiles.put(uid, new LinkedHashMap<String, Object>(fields));
        return this;
    }

    /** The push client id last reported for uid, or null. */
    public synchronized String getClientId(String uid) {
        return clientIds.get(uid);
    }

    /** The path and query of each request served so far, in order. */
    public synchronized List<String> getRequests() {
        return new ArrayList<String>(requests);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = StandInHttp.form(exchange.getRequestURI().getRawQuery());
        Map<String, String> body = StandInHttp.form(new String(StandInHttp.readAll(exchange.getRequestBody()), UTF8));
        Object reply = null;
        synchronized (this) {
            requests.add(exchange.getRequestURI().toString());
            if (path.endsWith("/config/get")) {
                reply = new LinkedHashMap<String, Object>(config);
            } else if (path.endsWith("/getapprule")) {
                reply = appRule(query.get("appkey"));
            } else if (path.endsWith("/profile/sync") && profiles.containsKey(body.get("uid"))) {
                Map<String, Object> profile = new LinkedHashMap<String, Object>(profiles.get(body.get("uid")));
                profile.put("uid", body.get("uid"));
                reply = profile;
            } else if (path.endsWith("/xpush/clientid") && body.get("uid") != null) {
                clientIds.put(body.get("uid"), body.get("clientid"));
                Map<String, Object> ok = new LinkedHashMap<String, Object>();
                ok.put("code", 0);
                reply = ok;
            }
        }
        if (reply == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] bytes = gson.toJson(reply).getBytes(UTF8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private Map<String, Object> appRule(String appKey) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        String[] own = apps.get(appKey);
        m.put("prefix", own == null ? "" : own[0]);
        if (own != null) {
            m.put("appid", own[1]);
        }
        List<Map<String, String>> rules = new ArrayList<Map<String, String>>();
        for (Map.Entry<String, String[]> e : apps.entrySet()) {
            if (!e.getKey().equals(appKey)) {
                Map<String, String> rule = new LinkedHashMap<String, String>();
                rule.put("appkey", e.getKey());
                rule.put("prefix", e.getValue()[0]);
                rules.add(rule);
            }
        }
        m.put("rules", rules);
        return m;
    }
}
