// Stand-in for the IM server's HTTP side (ChannelClient's base, setting "dramedor.im.http.url") and for
// the app-rule (user id prefix) service that AppInitializer.fetchPrefixRules asks (setting "dramedor.im.prefix.url"); its imcloud/... roaming paths answer through ImServerStandIn's CloudStandIn.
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
 * was given for uid ({@link #putProfile}); POST imcloud/openim/user/profile (form uids: a JSON
 * array of long user ids) answers {code: 0, result: {items: {uid: {userid, nick, icon ...}}}} from
 * the same profiles; POST api/profile/getUserList.json (form uids: server ids, each followed by a comma;
 * uid, sign_key, sign = md5(token + uid) for the sign token the IM server stand-in gave under sign_key,
 * else {code: 410}) answers {code: 0, data: [{user_nick: the short id, name: nick, avatar: icon, and
 * the given fields}]} from the same profiles; POST xpush/clientid (form uid, token, clientid) keeps the
 * client id of uid ({@link #getClientId}) and answers {code: 0}. POST upload?uid&to&tid&mime&biztype&wx_web_token
 * (body: the file's bytes) keeps the file when the IM server stand-in ({@link #useServer}) gave the token
 * to uid, else answers {code: 410}; biztype WX_S answers {biztype, data: {type, url, thumbnail}} (fetch
 * URLs), WX_M {biztype, data: {ftsip, ftsport, ssession, filesize}}. GET fetch?id= or fetch?ssession=
 * answers the file's bytes (thumbnails too: the server keeps no scaled copies). POST imcloud/... (the
 * roaming paths CloudStandIn lists; form: the request's parameters) answers what the IM server
 * stand-in's roaming service answers, encrypted for the cloud token of the form's uniqKey. Usage
 * statistics: POST track/init (form uid) starts a record for uid; track/extra (uid, extra_ui,
 * extra_param), track/add (uid, title, url) and track/time (uid, title, duration) add to it
 * ({@link #getTracks}); each answers {code: 0}, or {code: 1, desc} for a uid with no record. Unknown
 * paths and uids answer 404.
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
    /** Usage-statistics records by tracked uid: one line per event. */
    private final Map<String, List<String>> tracks = new LinkedHashMap<String, List<String>>();
    /** Uploaded files by id. */
    private final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
    private ImServerStandIn imServer;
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

    public void stop() {
        // not under the lock: stop waits for the request being served, which takes the lock
        HttpServer running;
        synchronized (this) {
            running = server;
            server = null;
        }
        if (running != null) {
            running.stop(0);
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

    /** The IM server stand-in whose web tokens uploads must carry. */
    public synchronized ImHttpStandIn useServer(ImServerStandIn imServer) {
        this.imServer = imServer;
        return this;
    }

    /** The bytes of the uploaded file id, or null. */
    public synchronized byte[] getFile(String id) {
        return files.get(id);
    }

    /** The push client id last reported for uid, or null. */
    public synchronized String getClientId(String uid) {
        return clientIds.get(uid);
    }

    /** The usage-statistics events of uid ("extra UI PARAM", "add TITLE URL", "time TITLE MS"), or null. */
    public synchronized List<String> getTracks(String uid) {
        return tracks.containsKey(uid) ? new ArrayList<String>(tracks.get(uid)) : null;
    }

    /** The path and query of each request served so far, in order. */
    public synchronized List<String> getRequests() {
        return new ArrayList<String>(requests);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = StandInHttp.form(exchange.getRequestURI().getRawQuery());
        byte[] raw = StandInHttp.readAll(exchange.getRequestBody());
        Map<String, String> body = path.endsWith("/upload") ? query : StandInHttp.form(new String(raw, UTF8));
        Object reply = null;
        byte[] file = null;
        synchronized (this) {
            requests.add(exchange.getRequestURI().toString());
            if (CloudStandIn.command(path) != 0 && imServer != null) {
                file = cloud(CloudStandIn.command(path), body);
            } else if (path.endsWith("/fetch")) {
                file = files.get(query.containsKey("ssession") ? query.get("ssession") : query.get("id"));
            } else if (path.endsWith("/upload") && "POST".equals(exchange.getRequestMethod())) {
                reply = upload(query, raw);
            } else if (path.endsWith("/config/get")) {
                reply = new LinkedHashMap<String, Object>(config);
            } else if (path.endsWith("/getapprule")) {
                reply = appRule(query.get("appkey"));
            } else if (path.endsWith("/imcloud/openim/user/profile") && body.get("uids") != null) {
                reply = userProfiles(body.get("uids"));
            } else if (path.endsWith("/api/profile/getUserList.json") && body.get("uids") != null) {
                reply = shopProfiles(body);
            } else if (path.endsWith("/profile/sync") && profiles.containsKey(body.get("uid"))) {
                Map<String, Object> profile = new LinkedHashMap<String, Object>(profiles.get(body.get("uid")));
                profile.put("uid", body.get("uid"));
                reply = profile;
            } else if (path.contains("/track/") && body.get("uid") != null) {
                reply = track(path.substring(path.lastIndexOf('/') + 1), body);
            } else if (path.endsWith("/xpush/clientid") && body.get("uid") != null) {
                clientIds.put(body.get("uid"), body.get("clientid"));
                Map<String, Object> ok = new LinkedHashMap<String, Object>();
                ok.put("code", 0);
                reply = ok;
            }
        }
        if (file != null) {
            exchange.sendResponseHeaders(200, file.length);
            OutputStream out = exchange.getResponseBody();
            out.write(file);
            out.close();
            return;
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

    /**
     * The profiles of the uids (a JSON array of long user ids) this server was given: {code: 0,
     * result: {items: {uid: {userid: the short id (no letters cut from an id without a prefix), and
     * the given fields (nick, icon, ...)}}}};
     * unknown uids are left out.
     */
    private Map<String, Object> userProfiles(String uids) {
        Map<String, Object> items = new LinkedHashMap<String, Object>();
        for (Object uid : gson.fromJson(uids, List.class)) {
            Map<String, Object> fields = profiles.get(String.valueOf(uid));
            if (fields != null) {
                Map<String, Object> item = new LinkedHashMap<String, Object>(fields);
                item.put("userid", ImServerStandIn.shortId(String.valueOf(uid)));
                items.put(String.valueOf(uid), item);
            }
        }
        Map<String, Object> result = new LinkedHashMap<String, Object>();
        result.put("items", items);
        Map<String, Object> reply = new LinkedHashMap<String, Object>();
        reply.put("code", 0);
        reply.put("result", result);
        return reply;
    }

    /** The shop profiles of the form's uids, for a form signed with a sign token the IM server gave. */
    private Map<String, Object> shopProfiles(Map<String, String> form) {
        Map<String, Object> reply = new LinkedHashMap<String, Object>();
        String[] holder = imServer == null ? null : imServer.cloudToken(form.get("sign_key"));
        if (holder == null || !com.alibaba.mobileim.channel.util.ChannelUtil.md5(holder[1] + form.get("uid")).equals(form.get("sign"))) {
            reply.put("code", 410);
            return reply;
        }
        List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
        for (String id : form.get("uids").split(",")) {
            String localId = com.alibaba.wxlib.util.WxStringUtil.toLocalId(id);
            Map<String, Object> fields = profiles.get(localId);
            if (fields != null) {
                Map<String, Object> item = new LinkedHashMap<String, Object>(fields);
                item.put("user_nick", ImServerStandIn.shortId(localId));
                item.put("name", fields.get("nick"));
                item.put("avatar", fields.get("icon"));
                data.add(item);
            }
        }
        reply.put("code", 0);
        reply.put("data", data);
        return reply;
    }

    /**
     * A roaming request over HTTP: the user is the one the form's cloud unique key (uniqKey) was
     * given to, the reply is encrypted for that user's cloud token (see CloudStandIn); null (404)
     * for a key this server did not give.
     */
    private byte[] cloud(int cmd, Map<String, String> form) {
        String[] holder = imServer.cloudToken(form.get("uniqKey"));
        if (holder == null) {
            return null;
        }
        try {
            org.json.JSONObject params = new org.json.JSONObject();
            for (Map.Entry<String, String> e : form.entrySet()) {
                params.put(e.getKey(), e.getValue());
            }
            String text = imServer.cloud().answer(holder[0], cmd, params, true).toString();
            return CloudStandIn.encrypt(text, holder[1]).getBytes(UTF8);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private Map<String, Object> track(String kind, Map<String, String> form) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        String uid = form.get("uid");
        if ("init".equals(kind)) {
            tracks.put(uid, new ArrayList<String>());
        } else if (!tracks.containsKey(uid)) {
            m.put("code", 1);
            m.put("desc", "uid not initialized");
            return m;
        } else if ("extra".equals(kind)) {
            tracks.get(uid).add("extra " + form.get("extra_ui") + " " + form.get("extra_param"));
        } else if ("add".equals(kind)) {
            tracks.get(uid).add("add " + form.get("title") + " " + form.get("url"));
        } else if ("time".equals(kind)) {
            tracks.get(uid).add("time " + form.get("title") + " " + form.get("duration"));
        } else {
            return null;
        }
        m.put("code", 0);
        return m;
    }

    private Map<String, Object> upload(Map<String, String> query, byte[] data) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        String user = imServer == null ? null : imServer.webTokenUser(query.get("wx_web_token"));
        if (user == null || !user.equals(query.get("uid"))) {
            m.put("code", 410);
            m.put("msg", "token");
            return m;
        }
        String id = String.valueOf(files.size() + 1);
        files.put(id, data);
        Map<String, Object> d = new LinkedHashMap<String, Object>();
        if ("WX_M".equals(query.get("biztype"))) {
            d.put("ftsip", "127.0.0.1");
            d.put("ftsport", server.getAddress().getPort());
            d.put("ssession", id);
            d.put("filesize", data.length);
        } else {
            d.put("type", 1);
            d.put("url", getBaseUrl() + "fetch?id=" + id);
            d.put("thumbnail", getBaseUrl() + "fetch?id=" + id + "&thumbnail=1");
        }
        m.put("biztype", query.get("biztype"));
        m.put("data", d);
        return m;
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
