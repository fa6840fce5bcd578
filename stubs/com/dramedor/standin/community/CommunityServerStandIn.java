// Stand-in for the community server (ApiEndpoints.baseUrl, setting "dramedor.server.url") and for
// the object storage (Aliyun OSS) endpoint that its upload tokens name. Runs on 127.0.0.1, in memory.
package com.dramedor.standin.community;

import com.dramedor.standin.StandInHttp;
import com.dramedor.standin.StandInHttp.Reply;
import com.dramedor.standin.account.AccountServerStandIn;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URL;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Community server in memory: server config (channels, ads, app keys, share URL), articles and
 * their comments, praises, favorites, clicks and shares, feedback, camera reports, app versions and
 * camera firmware, traffic offices, cars and violations, upload tokens; and the object storage:
 * PUT /key stores an object and runs the upload callback named in the x-oss-callback header,
 * GET /key or /bucket/key returns it.
 *
 * Every API call is a form POST whose field "Json" holds the request; every reply is
 * {errcode, errmsg, jsonData} with errcode "0" for success, "010101" for an expired token and
 * jsonData a string that holds JSON (lists as {total, items} with items a JSON string, except the
 * bare lists of loadLatestArticle, listVehicle and listSupportedCarOrg).
 *
 * Tokens: with {@link #useAccounts(Accounts)} (e.g. {@link #accountServerAt(String)}) a token is valid
 * when the account server takes it as the user's session; otherwise any non-empty token is accepted
 * unless it was named in {@link #expireToken(String)}. Wired with {@link #accountServer}, loginByWeixin.do
 * gives the WeChat user's session in the account server's user store.
 */
public class CommunityServerStandIn {

    public static final String SETTING = "dramedor.server.url";
    public static final String PATH = "/dvr/app/";
    public static final String OK = "0";
    public static final String TOKEN_EXPIRED = "010101";
    public static final String REFUSED = "020101";
    public static final String ARTICLE_DELETED = "020109";
    public static final String BUCKET = "dramedor";

    private static final Charset UTF8 = Charset.forName("UTF-8");

    /** Where the server finds its users: the account server's sessions. */
    public interface Accounts {
        /** The user's nickname when the token is the user's live session, else null. */
        String sessionUser(String userId, String token);

        /** A live session for the WeChat user in the shared user store (login reply data as JSON), or null. */
        default String weixinSession(String openid, String nickname) {
            return null;
        }

        /** The user's new head picture, from the object storage's head-picture callback. */
        default void headPicture(String userId, String url) {
        }
    }

    /** The account server stand-in: sessions checked over HTTP, WeChat users made in its user store. */
    public static Accounts accountServer(final AccountServerStandIn server) {
        final Accounts http = accountServerAt(server.getBaseUrl());
        return new Accounts() {
            @Override
            public String sessionUser(String userId, String token) {
                return http.sessionUser(userId, token);
            }

            @Override
            public String weixinSession(String openid, String nickname) {
                return server.weixinLogin(openid, nickname);
            }

            @Override
            public void headPicture(String userId, String url) {
                server.setHeadPicture(userId, url);
            }
        };
    }

    /** The account server at this base URL, asked for the user's profile with the session. */
    public static Accounts accountServerAt(final String accountBaseUrl) {
        return new Accounts() {
            @Override
            public String sessionUser(String userId, String token) {
                try {
                    JsonObject req = new JsonObject();
                    req.addProperty("userId", userId);
                    req.addProperty("token", token);
                    HttpURLConnection conn = (HttpURLConnection) new URL(accountBaseUrl + "loadInfoUser.do").openConnection();
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    OutputStream out = conn.getOutputStream();
                    out.write(("Json=" + java.net.URLEncoder.encode(req.toString(), "UTF-8")).getBytes(UTF8));
                    out.close();
                    JsonObject reply = new JsonParser().parse(new String(StandInHttp.readAll(conn.getInputStream()), UTF8)).getAsJsonObject();
                    if (!OK.equals(str(reply, "errcode"))) {
                        return null;
                    }
                    JsonObject profile = new JsonParser().parse(str(reply, "jsonData")).getAsJsonObject();
                    return str(profile, "nickname") == null ? "" : str(profile, "nickname");
                } catch (IOException e) {
                    return null;
                }
            }
        };
    }

    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private HttpServer server;
    private ExecutorService executor;
    private Accounts accounts;

    // seed config
    private final List<Map<String, Object>> channels = new ArrayList<Map<String, Object>>();
    private final List<Map<String, Object>> categories = new ArrayList<Map<String, Object>>();
    private final List<Map<String, Object>> ads = new ArrayList<Map<String, Object>>();
    private final Map<String, Map<String, Object>> appKeys = new LinkedHashMap<String, Map<String, Object>>();
    private final List<Map<String, Object>> carOrgs = new ArrayList<Map<String, Object>>();
    private final List<Map<String, Object>> plateTypes = new ArrayList<Map<String, Object>>();
    private final Map<String, Map<String, Object>> versions = new HashMap<String, Map<String, Object>>();
    private final Map<String, Map<String, Object>> firmwares = new HashMap<String, Map<String, Object>>();

    // state
    private final Set<String> expiredTokens = new HashSet<String>();
    private final Map<String, String> weixinTokens = new HashMap<String, String>();
    private final Map<String, String> weixinUsers = new HashMap<String, String>();
    private final Map<String, String> nicknames = new HashMap<String, String>();
    private final Map<String, String> headpics = new HashMap<String, String>();
    /** Each user's last stored object (by the user of the upload token's key). */
    private final Map<String, String> lastUploads = new HashMap<String, String>();
    private final List<Art> articles = new ArrayList<Art>();
    private final Map<String, Map<String, String>> praises = new HashMap<String, Map<String, String>>();
    private final Map<String, Map<String, String>> favorites = new HashMap<String, Map<String, String>>();
    private final Map<String, Set<String>> follows = new HashMap<String, Set<String>>();
    private final Map<String, Integer> rewards = new HashMap<String, Integer>();
    private final Map<String, Integer> shares = new HashMap<String, Integer>();
    private final List<Map<String, Object>> feedback = new ArrayList<Map<String, Object>>();
    private final List<Map<String, Object>> dvrReports = new ArrayList<Map<String, Object>>();
    private final Map<String, List<Map<String, Object>>> cars = new HashMap<String, List<Map<String, Object>>>();
    private final Map<String, List<Map<String, Object>>> violations = new HashMap<String, List<Map<String, Object>>>();
    private final List<Map<String, Object>> queries = new ArrayList<Map<String, Object>>();
    private final Map<String, String> ossKeys = new HashMap<String, String>();
    private final Map<String, byte[]> objects = new HashMap<String, byte[]>();
    private final Map<String, String> objectTypes = new HashMap<String, String>();
    private int nextId = 1;

    /** An article and its comments. Field names are the ones the app reads. */
    private static class Art {
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        List<Map<String, Object>> comments = new ArrayList<Map<String, Object>>();
        String id() {
            return (String) data.get("id");
        }
        int count(String key) {
            Object v = data.get(key);
            return v == null ? 0 : ((Number) v).intValue();
        }
        void add(String key, int delta) {
            data.put(key, count(key) + delta);
        }
    }

    public CommunityServerStandIn() {
        seed();
    }

    /**
     * Starts on 127.0.0.1. The first start in a process takes a free port and puts the server's URL
     * in the setting; a later start takes the port the setting names again, so that an app that
     * read the setting once keeps reaching the server.
     */
    public synchronized CommunityServerStandIn start() throws IOException {
        int port = 0;
        String configured = System.getProperty(SETTING);
        if (configured != null) {
            URI uri = URI.create(configured);
            if ("127.0.0.1".equals(uri.getHost())) {
                port = uri.getPort();
            }
        }
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        } catch (IOException e) {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        }
        server.createContext(PATH, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serveApi(exchange);
            }
        });
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serveStorage(exchange);
            }
        });
        // the storage calls back into the API while it answers a PUT: more than one thread
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.start();
        System.setProperty(SETTING, getBaseUrl());
        return this;
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    /** Base URL of the API, the value of the setting "dramedor.server.url". */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + PATH;
    }

    /**
     * The object storage endpoint that upload tokens name. A host name, not an address: the storage
     * SDK sends requests for a named host that is not its own to the bucket bound to that host
     * (here the one bucket), at /key; objects are also served at /bucket/key.
     */
    public String getStorageEndpoint() {
        return "http://localhost:" + server.getAddress().getPort();
    }

    /** Takes users and tokens from the account server. */
    public synchronized CommunityServerStandIn useAccounts(Accounts accounts) {
        this.accounts = accounts;
        return this;
    }

    /** The token's lifetime has run out: calls that carry it get 010101. */
    public synchronized void expireToken(String token) {
        expiredTokens.add(token);
    }

    /** Releases a newer app version, as the server's operators would. */
    public synchronized void publishVersion(String packageName, int versionsNo, String versionsName, String url, String content) {
        Map<String, Object> v = new LinkedHashMap<String, Object>();
        v.put("packageName", packageName);
        v.put("versionsNo", versionsNo);
        v.put("versionsName", versionsName);
        v.put("url", url);
        v.put("content", content);
        versions.put(packageName, v);
    }

    /** Releases a newer camera firmware for a model: the file is stored and offered for download. */
    public synchronized void publishFirmware(String dvrModel, String dvrVersion, String fileName, byte[] data, String content) {
        objects.put("firmware/" + fileName, data);
        Map<String, Object> f = new LinkedHashMap<String, Object>();
        f.put("dvrModel", dvrModel);
        f.put("dvrVersion", dvrVersion);
        f.put("url", getStorageEndpoint() + "/" + BUCKET + "/firmware/" + fileName);
        f.put("fileName", fileName);
        f.put("content", content);
        firmwares.put(dvrModel, f);
    }

    /** A traffic office records a violation for a plate (prefix + suffix, e.g. "粤B12345"). */
    public synchronized void recordViolation(String plate, String time, String address, String content, String score, String price) {
        Map<String, Object> v = new LinkedHashMap<String, Object>();
        v.put("time", time);
        v.put("address", address);
        v.put("content", content);
        v.put("score", score);
        v.put("price", price);
        List<Map<String, Object>> list = violations.get(plate);
        if (list == null) {
            list = new ArrayList<Map<String, Object>>();
            violations.put(plate, list);
        }
        list.add(v);
    }

    /** Feedback received so far (content, phone, userId ...). */
    public synchronized List<Map<String, Object>> feedback() {
        return new ArrayList<Map<String, Object>>(feedback);
    }

    /** Camera product reports received so far. */
    public synchronized List<Map<String, Object>> dvrReports() {
        return new ArrayList<Map<String, Object>>(dvrReports);
    }

    /** Times an article was shared out. */
    public synchronized int shareCount(String articleId) {
        Integer n = shares.get(articleId);
        return n == null ? 0 : n;
    }

    // ------------------------------------------------------------------ seed config

    private void seed() {
        String[][] ch = {{"1", "路况", "Road"}, {"2", "风景", "Scenery"}, {"3", "趣事", "Fun"}, {"4", "事故", "Accident"}};
        for (String[] c : ch) {
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            m.put("id", Integer.parseInt(c[0]));
            m.put("title", c[1]);
            m.put("subtitle", c[2]);
            channels.add(m);
            Map<String, Object> cat = new LinkedHashMap<String, Object>();
            cat.put("id", Integer.parseInt(c[0]));
            cat.put("title", c[1]);
            categories.add(cat);
        }
        ads.add(ad(1, "启动", "ads/cover.png", ""));
        ads.add(ad(2, "安全驾驶", "ads/slide1.png", ""));
        ads.add(ad(2, "行车记录", "ads/slide2.png", ""));
        appKeys.put("weiXinKey", key("wx93f97712c270e6ca", "5e7bde41bd3f3ec0d7bca00880f76c49"));
        appKeys.put("qqKey", key("1106000001", "QqSecretStandIn01"));
        appKeys.put("weiboKey", key("3000000001", "WeiboSecretStandIn01"));
        // offices: a province row (no city) with its cities (no province) under the same prefix;
        // a municipality is a province row alone
        String[][] orgs = {{"广东", null, "GD", "粤"}, {null, "广州", "GD_GZ", "粤"}, {null, "深圳", "GD_SZ", "粤"},
                {"北京", null, "BJ", "京"}};
        Map<String, Object> province = null;
        for (String[] o : orgs) {
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            m.put("province", o[0]);
            m.put("city", o[1]);
            m.put("carorg", o[2]);
            m.put("lsprefix", o[3]);
            m.put("lsnum", "6");
            m.put("frameno", "6");
            m.put("engineno", "6");
            m.put("lstype", "02");
            if (o[0] != null) {
                m.put("list", new ArrayList<Map<String, Object>>());
                carOrgs.add(m);
                province = m;
            } else {
                @SuppressWarnings("unchecked")
                List<Map<String, Object>> cities = (List<Map<String, Object>>) province.get("list");
                cities.add(m);
            }
        }
        String[][] plates = {{"01", "大型汽车"}, {"02", "小型汽车"}, {"15", "挂车"}};
        for (String[] p : plates) {
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            m.put("code", p[0]);
            m.put("name", p[1]);
            plateTypes.add(m);
        }
        // a one-pixel PNG for each advertisement picture
        byte[] png = pixel();
        objects.put("ads/cover.png", png);
        objects.put("ads/slide1.png", png);
        objects.put("ads/slide2.png", png);
    }

    private Map<String, Object> ad(int type, String title, String pic, String url) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("title", title);
        m.put("subtitle", "");
        m.put("summary", title);
        m.put("pic", pic);
        m.put("url", url);
        m.put("sortNo", ads.size() + 1);
        m.put("type", type);
        m.put("site", 0);
        m.put("remark", "");
        return m;
    }

    private static Map<String, Object> key(String appId, String secretId) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("appId", appId);
        m.put("secretId", secretId);
        return m;
    }

    private static byte[] pixel() {
        int[] b = {0x89, 0x50, 0x4E, 0x47, 0x0D, 0x0A, 0x1A, 0x0A, 0x00, 0x00, 0x00, 0x0D, 0x49, 0x48, 0x44, 0x52,
                0x00, 0x00, 0x00, 0x01, 0x00, 0x00, 0x00, 0x01, 0x08, 0x02, 0x00, 0x00, 0x00, 0x90, 0x77, 0x53,
                0xDE, 0x00, 0x00, 0x00, 0x0C, 0x49, 0x44, 0x41, 0x54, 0x08, 0xD7, 0x63, 0x68, 0x60, 0xF8, 0x0F,
                0x00, 0x02, 0x03, 0x01, 0x80, 0x6B, 0x1A, 0x6B, 0xA1, 0x00, 0x00, 0x00, 0x00, 0x49, 0x45, 0x4E,
                0x44, 0xAE, 0x42, 0x60, 0x82};
        byte[] out = new byte[b.length];
        for (int i = 0; i < b.length; i++) {
            out[i] = (byte) b[i];
        }
        return out;
    }

    // ------------------------------------------------------------------ API

    private void serveApi(HttpExchange exchange) throws IOException {
        if ("GET".equals(exchange.getRequestMethod()) && exchange.getRequestURI().getPath().endsWith("/share")) {
            sharePage(exchange);
            return;
        }
        StandInHttp.serveApi(exchange, REFUSED, new StandInHttp.Api() {
            @Override
            public Reply call(String name, String body) throws Exception {
                String json = jsonField(body);
                JsonElement req = json == null || json.trim().isEmpty() ? new JsonObject() : new JsonParser().parse(json);
                synchronized (CommunityServerStandIn.this) {
                    return dispatch(name, req);
                }
            }
        });
    }

    /** The page a share link (share URL + "?id=articleId") opens. */
    private void sharePage(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getQuery();
        String id = query != null && query.startsWith("id=") ? query.substring(3) : null;
        Art a;
        synchronized (this) {
            a = find(id);
        }
        if (a == null) {
            send(exchange, 404, "text/html; charset=utf-8", "<html><body>article deleted</body></html>".getBytes(UTF8));
            return;
        }
        String html = "<html><head><title>" + escape((String) a.data.get("title")) + "</title></head><body><h1>"
                + escape((String) a.data.get("title")) + "</h1><p>" + escape((String) a.data.get("nickName"))
                + "</p><img src=\"" + escape((String) a.data.get("coverImage")) + "\"/></body></html>";
        send(exchange, 200, "text/html; charset=utf-8", html.getBytes(UTF8));
    }

    private static String escape(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private Reply dispatch(String name, JsonElement body) {
        if ("uploadClicksArticle.do".equals(name)) {
            return uploadClicks(body.isJsonArray() ? body.getAsJsonArray() : new JsonArray());
        }
        JsonObject req = body.isJsonObject() ? body.getAsJsonObject() : new JsonObject();
        if ("loadLocalInfo.do".equals(name)) return loadLocalInfo();
        if ("listSlideAdvertisement.do".equals(name)) return page(adsOfType(num(req, "type")), 1, Integer.MAX_VALUE);
        if ("checkVersions.do".equals(name)) return checkVersions(req);
        if ("checkDvrFirmware.do".equals(name)) return checkDvrFirmware(req);
        if ("loadLatestArticle.do".equals(name)) return loadLatest();
        if ("loadWellChosenArticle.do".equals(name)) return wellChosen(req);
        if ("listByCategoryArticle.do".equals(name)) return listByCategory(req);
        if ("loadArticle.do".equals(name)) return loadArticle(req);
        if ("listByArticleComment.do".equals(name)) return listComments(req);
        if ("listSupportedCarOrg.do".equals(name)) return ok(gson.toJson(carOrgs));
        if ("listAllPlateType.do".equals(name)) return page(plateTypes, 1, Integer.MAX_VALUE);
        if ("loginByWeixin.do".equals(name)) return loginByWeixin(req);
        if ("uploadArticleCallbackOss.do".equals(name)) return withUser(req, "uploadArticle");
        if ("uploadHeadPicCallbackOss.do".equals(name)) return withUser(req, "uploadHeadPic");
        String[] withUser = {"loadUploadTokenOauthOss", "saveComment", "savePraise", "cancelPraise", "saveFavorite",
                "cancelFavorite", "listFavorite", "listPraise", "saveReward", "listByUserArticle", "listByFocusArticle",
                "deleteArticle", "shareArticle", "uploadDvrInfoUser", "saveFeedback", "saveVehicle", "updateVehicle",
                "deleteVehicle", "listVehicle", "queryTrafficViolation", "loadHistoryTrafficViolation"};
        for (String w : withUser) {
            if ((w + ".do").equals(name)) return withUser(req, w);
        }
        return null;
    }

    /** Calls that need a valid session; userId is the session's user. */
    private Reply withUser(JsonObject req, String call) {
        String token = str(req, "token");
        String userId = userOf(token, str(req, "userId"));
        if (userId == null) {
            return new Reply(TOKEN_EXPIRED, "token expired", "");
        }
        if ("loadUploadTokenOauthOss".equals(call)) return uploadToken(userId);
        if ("uploadArticle".equals(call)) return publish(userId, req);
        if ("uploadHeadPic".equals(call)) return headPicture(userId);
        if ("saveComment".equals(call)) return saveComment(userId, req);
        if ("savePraise".equals(call)) return mark(praises, userId, str(req, "articleId"), "praiseCount", true);
        if ("cancelPraise".equals(call)) return mark(praises, userId, str(req, "articleId"), "praiseCount", false);
        if ("saveFavorite".equals(call)) return mark(favorites, userId, str(req, "articleId"), "favorityCount", true);
        if ("cancelFavorite".equals(call)) return mark(favorites, userId, str(req, "articleId"), "favorityCount", false);
        if ("listFavorite".equals(call)) return intros(favorites, userId, req);
        if ("listPraise".equals(call)) return intros(praises, userId, req);
        if ("saveReward".equals(call)) return saveReward(req);
        if ("listByUserArticle".equals(call)) return listByUser(userId, req);
        if ("listByFocusArticle".equals(call)) return listByFocus(userId, req);
        if ("deleteArticle".equals(call)) return deleteArticle(userId, str(req, "articleId"));
        if ("shareArticle".equals(call)) return shareArticle(str(req, "articleId"));
        if ("uploadDvrInfoUser".equals(call)) return record(dvrReports, userId, req);
        if ("saveFeedback".equals(call)) return record(feedback, userId, req);
        if ("saveVehicle".equals(call)) return saveVehicle(userId, req, null);
        if ("updateVehicle".equals(call)) return saveVehicle(userId, req, str(req, "id"));
        if ("deleteVehicle".equals(call)) return deleteVehicle(userId, str(req, "id"));
        if ("listVehicle".equals(call)) return ok(gson.toJson(carsOf(userId)));
        if ("queryTrafficViolation".equals(call)) return queryViolation(userId, req);
        if ("loadHistoryTrafficViolation".equals(call)) return history(userId, req);
        return null;
    }

    private String userOf(String token, String claimedUserId) {
        if (token == null || token.isEmpty() || expiredTokens.contains(token)) {
            return null;
        }
        String wx = weixinTokens.get(token);
        if (wx != null) {
            return wx;
        }
        if (accounts != null) {
            String nickname = claimedUserId == null ? null : accounts.sessionUser(claimedUserId, token);
            if (nickname == null) {
                return null;
            }
            if (!nickname.isEmpty()) {
                nicknames.put(claimedUserId, nickname);
            }
        }
        return claimedUserId;
    }

    private String nicknameOf(String userId) {
        String n = nicknames.get(userId);
        return n == null ? "user" + userId : n;
    }

    private Reply loadLocalInfo() {
        Map<String, Object> info = new LinkedHashMap<String, Object>();
        info.put("shareURL", getBaseUrl() + "share");
        info.put("weiXinKey", gson.toJson(appKeys.get("weiXinKey")));
        info.put("qqKey", gson.toJson(appKeys.get("qqKey")));
        info.put("weiboKey", gson.toJson(appKeys.get("weiboKey")));
        info.put("articleCateGory", gson.toJson(categories));
        info.put("channel", gson.toJson(channels));
        info.put("coverAds", gson.toJson(adsOfType(1)));
        info.put("slideAds", gson.toJson(adsOfType(2)));
        return ok(gson.toJson(info));
    }

    private List<Map<String, Object>> adsOfType(int type) {
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> a : ads) {
            if (((Number) a.get("type")).intValue() == type) {
                Map<String, Object> copy = new LinkedHashMap<String, Object>(a);
                copy.put("pic", getStorageEndpoint() + "/" + BUCKET + "/" + a.get("pic"));
                String url = (String) a.get("url");
                copy.put("url", url.isEmpty() ? "" : getBaseUrl() + url);
                out.add(copy);
            }
        }
        return out;
    }

    private Reply checkVersions(JsonObject req) {
        Map<String, Object> latest = versions.get(str(req, "packageName"));
        if (latest == null) {
            // nothing released for this package: the caller's own version is the latest
            latest = new LinkedHashMap<String, Object>();
            latest.put("packageName", str(req, "packageName"));
            latest.put("versionsNo", num(req, "versionsNo"));
        }
        return ok(gson.toJson(latest));
    }

    private Reply checkDvrFirmware(JsonObject req) {
        Map<String, Object> latest = firmwares.get(str(req, "dvrModel"));
        if (latest == null) {
            latest = new LinkedHashMap<String, Object>();
            latest.put("dvrModel", str(req, "dvrModel"));
            latest.put("dvrVersion", str(req, "dvrVersion"));
        }
        return ok(gson.toJson(latest));
    }

    private Reply uploadToken(String userId) {
        String keyId = "STS." + hex(8);
        String secret = hex(16);
        ossKeys.put(keyId, userId);
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("endpoint", getStorageEndpoint());
        m.put("accessKeyId", keyId);
        m.put("accessKeySecret", secret);
        m.put("bucket", BUCKET);
        return ok(gson.toJson(m));
    }

    /** The object storage's callback: the uploaded files become an article. */
    private Reply publish(String userId, JsonObject req) {
        Art a = new Art();
        String id = String.valueOf(nextId++);
        String channelId = str(req, "channelId");
        a.data.put("id", id);
        a.data.put("userId", userId);
        a.data.put("nickName", nicknameOf(userId));
        a.data.put("userHeadpic", "");
        a.data.put("uploadTime", now());
        a.data.put("type", num(req, "fileType"));
        a.data.put("channelId", channelId);
        a.data.put("channelSubtitle", channelTitle(channelId));
        a.data.put("title", str(req, "title"));
        a.data.put("summary", str(req, "title"));
        a.data.put("tags", str(req, "tags"));
        a.data.put("coverImage", str(req, "coverImage"));
        a.data.put("locationStatus", num(req, "locationStatus"));
        a.data.put("locationAddress", str(req, "loactionAddress"));
        a.data.put("locationLatitude", str(req, "locationLatitude"));
        a.data.put("locationLongitude", str(req, "loactionLongitude"));
        List<Map<String, Object>> attach = new ArrayList<Map<String, Object>>();
        if (req.has("attachList") && req.get("attachList").isJsonArray()) {
            for (JsonElement e : req.getAsJsonArray("attachList")) {
                Map<String, Object> m = new LinkedHashMap<String, Object>();
                m.put("url", str(e.getAsJsonObject(), "url"));
                attach.add(m);
            }
        }
        a.data.put("attachList", attach);
        for (String k : new String[]{"clickCount", "praiseCount", "favorityCount", "commentCount"}) {
            a.data.put(k, 0);
        }
        articles.add(a);
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("articleId", id);
        return ok(gson.toJson(m));
    }

    /** The object storage's head-picture callback: the user's last stored picture becomes the head picture. */
    private Reply headPicture(String userId) {
        if (!lastUploads.containsKey(userId)) {
            return new Reply(REFUSED, "no picture stored", "");
        }
        String url = getStorageEndpoint() + "/" + BUCKET + "/" + lastUploads.get(userId);
        headpics.put(userId, url);
        if (accounts != null) {
            accounts.headPicture(userId, url);
        }
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("headpic", url);
        return ok(gson.toJson(m));
    }

    private String channelTitle(String channelId) {
        for (Map<String, Object> c : channels) {
            if (String.valueOf(c.get("id")).equals(channelId)) {
                return (String) c.get("title");
            }
        }
        return "";
    }

    private Reply loadLatest() {
        List<Map<String, Object>> covers = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> c : channels) {
            String channelId = String.valueOf(c.get("id"));
            for (int i = articles.size() - 1; i >= 0; i--) {
                Art a = articles.get(i);
                if (channelId.equals(a.data.get("channelId"))) {
                    Map<String, Object> m = new LinkedHashMap<String, Object>();
                    m.put("channelId", channelId);
                    m.put("coverImage", a.data.get("coverImage"));
                    covers.add(m);
                    break;
                }
            }
        }
        return ok(gson.toJson(covers));
    }

    /** The most praised articles first, newest first among equals. */
    private Reply wellChosen(JsonObject req) {
        List<Art> list = newestFirst(articles);
        Collections.sort(list, new Comparator<Art>() {
            @Override
            public int compare(Art x, Art y) {
                return y.count("praiseCount") - x.count("praiseCount");
            }
        });
        return page(views(list, str(req, "userId")), num(req, "page"), num(req, "pageSize"));
    }

    private Reply listByCategory(JsonObject req) {
        String categoryId = str(req, "categoryId");
        String tagId = str(req, "tagId");
        String sourceId = str(req, "sourceId");
        List<Art> list = new ArrayList<Art>();
        for (Art a : newestFirst(articles)) {
            if (categoryId != null && !categoryId.equals(a.data.get("channelId"))) continue;
            if (tagId != null && !tagsOf(a).contains(tagId)) continue;
            if (sourceId != null && !tagsOf(a).contains(sourceId)) continue; // a card's tag comes as sourceId
            list.add(a);
        }
        return page(views(list, str(req, "userId")), num(req, "page"), num(req, "pageSize"));
    }

    private Reply listByUser(String userId, JsonObject req) {
        String target = str(req, "targetUserId") == null ? userId : str(req, "targetUserId");
        List<Art> list = new ArrayList<Art>();
        for (Art a : newestFirst(articles)) {
            if (target.equals(a.data.get("userId"))) list.add(a);
        }
        return page(views(list, userId), num(req, "page"), num(req, "pageSize"));
    }

    private Reply listByFocus(String userId, JsonObject req) {
        Set<String> focus = follows.get(userId);
        List<Art> list = new ArrayList<Art>();
        for (Art a : newestFirst(articles)) {
            if (focus != null && focus.contains(a.data.get("userId"))) list.add(a);
        }
        return page(views(list, userId), num(req, "page"), num(req, "pageSize"));
    }

    private static List<String> tagsOf(Art a) {
        List<String> tags = new ArrayList<String>();
        String t = (String) a.data.get("tags");
        if (t != null) {
            for (String s : t.split(",")) tags.add(s.trim());
        }
        return tags;
    }

    private Reply loadArticle(JsonObject req) {
        Art a = find(str(req, "articleId"));
        if (a == null) {
            return new Reply(ARTICLE_DELETED, "article deleted", "");
        }
        String userId = userOf(str(req, "token"), str(req, "userId"));
        return ok(gson.toJson(view(a, userId)));
    }

    private Reply listComments(JsonObject req) {
        Art a = find(str(req, "articleId"));
        if (a == null) {
            return new Reply(ARTICLE_DELETED, "article deleted", "");
        }
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>(a.comments);
        Collections.reverse(list);
        return page(list, num(req, "page"), num(req, "pageSize"));
    }

    private Reply saveComment(String userId, JsonObject req) {
        Art a = find(str(req, "articleId"));
        String content = str(req, "content");
        if (a == null) {
            return new Reply(ARTICLE_DELETED, "article deleted", "");
        }
        if (content == null || content.trim().isEmpty()) {
            return new Reply(REFUSED, "empty comment", "");
        }
        Map<String, Object> c = new LinkedHashMap<String, Object>();
        c.put("articleId", a.id());
        c.put("userId", userId);
        c.put("userNick", nicknameOf(userId));
        c.put("userHeadpic", "");
        c.put("content", content);
        c.put("commentTime", now());
        c.put("isReply", num(req, "isReply"));
        c.put("replyUserId", str(req, "replyUserId"));
        c.put("replyUserNick", str(req, "replyUserNick"));
        a.comments.add(c);
        a.add("commentCount", 1);
        // the summary on the cards: the three newest comments
        List<Map<String, Object>> summary = new ArrayList<Map<String, Object>>();
        for (int i = a.comments.size() - 1; i >= 0 && summary.size() < 3; i--) {
            Map<String, Object> s = new LinkedHashMap<String, Object>();
            s.put("cmt", a.comments.get(i).get("content"));
            s.put("user", a.comments.get(i).get("userNick"));
            summary.add(s);
        }
        a.data.put("commentSummary", gson.toJson(summary));
        return ok("");
    }

    /** Praise or favorite on (once per user and article) or off. */
    private Reply mark(Map<String, Map<String, String>> marks, String userId, String articleId, String counter, boolean on) {
        Art a = find(articleId);
        if (a == null) {
            return new Reply(ARTICLE_DELETED, "article deleted", "");
        }
        Map<String, String> mine = marks.get(userId);
        if (mine == null) {
            mine = new LinkedHashMap<String, String>();
            marks.put(userId, mine);
        }
        if (on == mine.containsKey(articleId)) {
            return new Reply(REFUSED, on ? "already done" : "not done", "");
        }
        if (on) {
            mine.put(articleId, now());
        } else {
            mine.remove(articleId);
        }
        a.add(counter, on ? 1 : -1);
        return ok("");
    }

    private Reply intros(Map<String, Map<String, String>> marks, String userId, JsonObject req) {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        Map<String, String> mine = marks.get(userId);
        if (mine != null) {
            for (Map.Entry<String, String> e : mine.entrySet()) {
                Art a = find(e.getKey());
                if (a == null) continue;
                Map<String, Object> m = new LinkedHashMap<String, Object>();
                m.put("articleId", a.id());
                m.put("title", a.data.get("title"));
                m.put("coverImage", a.data.get("coverImage"));
                m.put("uploaderNick", a.data.get("nickName"));
                m.put("zodiacNo", a.data.get("zodiacNo"));
                m.put("favoriteTime", e.getValue());
                list.add(m);
            }
        }
        Collections.reverse(list);
        return page(list, num(req, "page"), num(req, "pageSize"));
    }

    private Reply saveReward(JsonObject req) {
        Art a = find(str(req, "articleId"));
        if (a == null) {
            return new Reply(ARTICLE_DELETED, "article deleted", "");
        }
        Integer n = rewards.get(a.id());
        rewards.put(a.id(), (n == null ? 0 : n) + num(req, "amount"));
        return ok("");
    }

    private Reply deleteArticle(String userId, String articleId) {
        Art a = find(articleId);
        if (a == null) {
            return new Reply(ARTICLE_DELETED, "article deleted", "");
        }
        if (!userId.equals(a.data.get("userId"))) {
            return new Reply(REFUSED, "not your article", "");
        }
        articles.remove(a);
        return ok("");
    }

    private Reply shareArticle(String articleId) {
        if (find(articleId) == null) {
            return new Reply(ARTICLE_DELETED, "article deleted", "");
        }
        shares.put(articleId, shareCount(articleId) + 1);
        return ok("");
    }

    private Reply uploadClicks(JsonArray clicks) {
        for (JsonElement e : clicks) {
            Art a = find(str(e.getAsJsonObject(), "articleId"));
            if (a != null) {
                a.add("clickCount", 1);
            }
        }
        return ok("");
    }

    private Reply record(List<Map<String, Object>> into, String userId, JsonObject req) {
        @SuppressWarnings("unchecked")
        Map<String, Object> m = gson.fromJson(req, LinkedHashMap.class);
        m.remove("token");
        m.put("userId", userId);
        m.put("time", now());
        into.add(m);
        return ok("");
    }

    private Reply loginByWeixin(JsonObject req) {
        JsonObject info = req.has("weiXinInfo") && req.get("weiXinInfo").isJsonObject() ? req.getAsJsonObject("weiXinInfo") : null;
        String openid = info == null ? null : str(info, "openid");
        if (openid == null) {
            return new Reply(REFUSED, "no WeChat user", "");
        }
        String session = accounts == null ? null : accounts.weixinSession(openid, str(info, "nickname"));
        if (session != null) {
            return ok(session);
        }
        String userId = weixinUsers.get(openid);
        if (userId == null) {
            userId = "wx" + nextId++;
            weixinUsers.put(openid, userId);
        }
        nicknames.put(userId, str(info, "nickname"));
        String token = hex(16);
        weixinTokens.put(token, userId);
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("userId", userId);
        m.put("IMAppId", userId);
        m.put("IMAppToken", hex(8));
        m.put("token", token);
        m.put("refreshToken", hex(16));
        m.put("expiresIn", 7200);
        m.put("umTags", "");
        return ok(gson.toJson(m));
    }

    // ------------------------------------------------------------------ traffic

    private List<Map<String, Object>> carsOf(String userId) {
        List<Map<String, Object>> list = cars.get(userId);
        if (list == null) {
            list = new ArrayList<Map<String, Object>>();
            cars.put(userId, list);
        }
        return list;
    }

    private Reply saveVehicle(String userId, JsonObject req, String id) {
        Map<String, Object> car = null;
        if (id == null) {
            car = new LinkedHashMap<String, Object>();
            car.put("id", String.valueOf(nextId++));
            car.put("userId", userId);
            carsOf(userId).add(car);
        } else {
            car = findCar(userId, id);
            if (car == null) {
                return new Reply(REFUSED, "no such car", "");
            }
        }
        for (String k : new String[]{"prefixPlateNumber", "suffixPlateNumber", "frameNo", "engineNo", "plateType",
                "lastCarOrg", "carorgProvince", "carorgCity"}) {
            car.put(k, str(req, k));
        }
        car.put("plateNumber", str(req, "prefixPlateNumber") + str(req, "suffixPlateNumber"));
        return ok("");
    }

    private Reply deleteVehicle(String userId, String id) {
        Map<String, Object> car = findCar(userId, id);
        if (car == null) {
            return new Reply(REFUSED, "no such car", "");
        }
        carsOf(userId).remove(car);
        return ok("");
    }

    private Map<String, Object> findCar(String userId, String id) {
        for (Map<String, Object> c : carsOf(userId)) {
            if (c.get("id").equals(id)) return c;
        }
        return null;
    }

    private Reply queryViolation(String userId, JsonObject req) {
        Map<String, Object> car = findCar(userId, str(req, "id"));
        String plate = str(req, "prefixPlateNumber") + str(req, "suffixPlateNumber");
        if (car == null || !plate.equals(car.get("plateNumber"))) {
            return new Reply(REFUSED, "no such car", "");
        }
        List<Map<String, Object>> found = violations.get(plate);
        List<Map<String, Object>> list = found == null ? new ArrayList<Map<String, Object>>() : new ArrayList<Map<String, Object>>(found);
        car.put("queryTime", now());
        car.put("queryCarorg", str(req, "lastCarOrg"));
        Map<String, Object> h = new LinkedHashMap<String, Object>();
        h.put("id", String.valueOf(nextId++));
        h.put("userId", userId);
        h.put("usercarid", car.get("id"));
        h.put("carorg", str(req, "lastCarOrg"));
        h.put("plateNumber", plate);
        h.put("createTime", now());
        h.put("list", list);
        queries.add(h);
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("list", list);
        return ok(gson.toJson(m));
    }

    private Reply history(String userId, JsonObject req) {
        List<Map<String, Object>> mine = new ArrayList<Map<String, Object>>();
        for (int i = queries.size() - 1; i >= 0; i--) {
            if (userId.equals(queries.get(i).get("userId"))) mine.add(queries.get(i));
        }
        return page(mine, num(req, "page"), num(req, "pageSize"));
    }

    // ------------------------------------------------------------------ article views and paging

    private Art find(String articleId) {
        for (Art a : articles) {
            if (a.id().equals(articleId)) return a;
        }
        return null;
    }

    private static List<Art> newestFirst(List<Art> all) {
        List<Art> list = new ArrayList<Art>(all);
        Collections.reverse(list);
        return list;
    }

    private List<Map<String, Object>> views(List<Art> list, String userId) {
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (Art a : list) out.add(view(a, userId));
        return out;
    }

    /** An article as a reader sees it: its author's head picture, the reader's praise and favorite flags. */
    private Map<String, Object> view(Art a, String userId) {
        Map<String, Object> m = new LinkedHashMap<String, Object>(a.data);
        if (headpics.containsKey(a.data.get("userId"))) m.put("userHeadpic", headpics.get(a.data.get("userId")));
        m.put("praiseFlag", userId != null && praises.containsKey(userId) && praises.get(userId).containsKey(a.id()) ? 1 : 0);
        m.put("favoriteFlag", userId != null && favorites.containsKey(userId) && favorites.get(userId).containsKey(a.id()) ? 1 : 0);
        return m;
    }

    /** One page (counted from 1) of a list, as {total, items} with items a JSON string. */
    private Reply page(List<Map<String, Object>> all, int page, int pageSize) {
        if (page < 1) page = 1;
        if (pageSize < 1) pageSize = 20;
        long from = (long) (page - 1) * pageSize;
        List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
        for (long i = from; i < all.size() && i < from + pageSize; i++) {
            items.add(all.get((int) i));
        }
        Map<String, Object> wrap = new LinkedHashMap<String, Object>();
        wrap.put("total", all.size());
        wrap.put("items", gson.toJson(items));
        return ok(gson.toJson(wrap));
    }

    // ------------------------------------------------------------------ object storage

    private void serveStorage(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String key = path.startsWith("/") ? path.substring(1) : path;
        if (key.startsWith(BUCKET + "/")) {
            key = key.substring(BUCKET.length() + 1);
        }
        String method = exchange.getRequestMethod();
        // Any Range header is ignored, so a GET always gets the whole object with status 200. OSS
        // instead answers a valid Range request with 206 and only the requested bytes.
        if ("GET".equals(method)) {
            byte[] data;
            String type;
            synchronized (this) {
                data = objects.get(key);
                type = objectTypes.get(key);
            }
            if (data == null) {
                storageError(exchange, 404, "NoSuchKey");
                return;
            }
            send(exchange, 200, type == null ? "application/octet-stream" : type, data);
            return;
        }
        // Only GET and PUT are served here. HEAD, DELETE, POST and multipart-upload requests get
        // 405, whereas OSS serves them.
        if (!"PUT".equals(method)) {
            storageError(exchange, 405, "MethodNotAllowed");
            return;
        }
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        // Only the access key id, between "OSS " and the colon, is checked against the keys handed
        // out. The signature after the colon is never verified, and no security token header is
        // required. OSS recomputes the signature with the secret and refuses a mismatch with 403
        // SignatureDoesNotMatch.
        String keyId = auth != null && auth.startsWith("OSS ") && auth.contains(":") ? auth.substring(4, auth.indexOf(':')) : null;
        synchronized (this) {
            if (keyId == null || !ossKeys.containsKey(keyId)) {
                keyId = null;
            }
        }
        if (keyId == null) {
            storageError(exchange, 403, "InvalidAccessKeyId");
            return;
        }
        // A Content-MD5 request header is not compared with the body here, unlike OSS, which
        // rejects a PUT whose body does not match it.
        byte[] data = StandInHttp.readAll(exchange.getRequestBody());
        String etag = md5Hex(data);
        synchronized (this) {
            objects.put(key, data);
            objectTypes.put(key, exchange.getRequestHeaders().getFirst("Content-Type"));
            lastUploads.put(ossKeys.get(keyId), key);
        }
        exchange.getResponseHeaders().set("ETag", "\"" + etag + "\"");
        exchange.getResponseHeaders().set("x-oss-request-id", hex(12));
        String callback = exchange.getRequestHeaders().getFirst("x-oss-callback");
        if (callback == null) {
            send(exchange, 200, "text/plain", new byte[0]);
            return;
        }
        // the callback the uploader asked for: POST its body to its URL, hand the reply back
        JsonObject cb = new JsonParser().parse(new String(java.util.Base64.getDecoder().decode(callback), UTF8)).getAsJsonObject();
        String url = str(cb, "callbackUrl");
        // The callback body is posted exactly as the uploader wrote it. OSS first replaces system
        // variables in it, such as ${object}, ${size} and ${mimeType}, with the stored object's
        // values.
        String body = str(cb, "callbackBody");
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            // This callback POST carries no Authorization or x-oss-pub-key-url header. OSS signs
            // its callback requests so that the receiving server can check that they came from
            // OSS.
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            String bodyType = str(cb, "callbackBodyType");
            conn.setRequestProperty("Content-Type", bodyType == null ? "application/x-www-form-urlencoded" : bodyType);
            OutputStream out = conn.getOutputStream();
            out.write((body == null ? "" : body).getBytes(UTF8));
            out.close();
            int code = conn.getResponseCode();
            byte[] reply = StandInHttp.readAll(code < 400 ? conn.getInputStream() : conn.getErrorStream());
            if (code != 200) {
                storageError(exchange, 203, "CallbackFailed");
                return;
            }
            send(exchange, 200, "application/json", reply);
        } catch (IOException e) {
            storageError(exchange, 203, "CallbackFailed");
        }
    }

    private void storageError(HttpExchange exchange, int status, String code) throws IOException {
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error><Code>" + code + "</Code><Message>" + code
                + "</Message><RequestId>" + hex(12) + "</RequestId><HostId>127.0.0.1</HostId></Error>";
        exchange.getResponseHeaders().set("x-oss-request-id", hex(12));
        send(exchange, status, "application/xml", xml.getBytes(UTF8));
    }

    // ------------------------------------------------------------------ helpers

    private Reply ok(String jsonData) {
        return new Reply(OK, "", jsonData);
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    private static int num(JsonObject o, String key) {
        try {
            return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsInt() : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The form field "Json"; the object storage sends it unencoded, the app URL-encoded. */
    private static String jsonField(String form) throws IOException {
        if (form.startsWith("Json=")) {
            String raw = form.substring(5);
            if (raw.startsWith("{") || raw.startsWith("[")) {
                return raw;
            }
        }
        return StandInHttp.form(form).get("Json");
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    private static String md5Hex(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(data)) sb.append(String.format("%02X", x));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
