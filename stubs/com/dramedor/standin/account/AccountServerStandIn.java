// Stand-in for the account server (sign-in service) that the account SDK (com.vallator.tdraccount)
// talks to. Runs on 127.0.0.1; runs and tests point the setting "dramedor.account.url" at getBaseUrl().
package com.dramedor.standin.account;

import com.dramedor.standin.StandInHttp;
import com.dramedor.standin.StandInHttp.Reply;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Account server in memory: users, security codes, tokens, follows and sign-in points. Every call
 * is a form POST whose field "Json" holds the request; every reply is
 * {errcode, errmsg, jsonData} with errcode "0" for success, "010101" for an expired or unknown
 * token, and jsonData a string that holds JSON.
 */
public class AccountServerStandIn {

    public static final String OK = "0";
    public static final String TOKEN_EXPIRED = "010101";
    public static final String REFUSED = "010201";

    /**
     * Only reported to clients as expiresIn or expireIn; no clock ends a session here, so a token
     * stays live until expireTokens, refreshToken.do or logout.do ends it.
     */
    private static final int TOKEN_SECONDS = 7200;
    private static final int SIGN_IN_PRICE = 5;

    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    /**
     * Users, codes and sessions live only in these maps, so a new instance starts with no users;
     * the insertion order of accounts is the order listFocus.do lists people in.
     */
    private final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
    private final Map<String, Account> byPhone = new HashMap<String, Account>();
    private final Map<String, Account> byDevice = new HashMap<String, Account>();
    private final Map<String, Account> byWeixin = new HashMap<String, Account>();
    private final Map<String, String> codes = new HashMap<String, String>();
    private final Set<String> verifiedForReset = new LinkedHashSet<String>();
    private final Map<String, Session> tokens = new HashMap<String, Session>();
    private final Map<String, Session> refreshTokens = new HashMap<String, Session>();
    /**
     * User ids are handed out in sequence as strings, so the first account made is "10001" and the
     * next "10002".
     */
    private int nextId = 10001;
    private HttpServer server;

    private static class Account {
        String id;
        String phone;
        String password;
        String nickname;
        String selfItd;
        String birthday;
        String zodiacNo;
        String headpic;
        String locationLongitude;
        String locationLatitude;
        String locationAddress;
        String imAppToken;
        String createTime;
        boolean anonymous;
        int priceCount;
        int signCount;
        String signDate;
        final Set<String> focus = new LinkedHashSet<String>();
        final List<Map<String, Object>> prices = new ArrayList<Map<String, Object>>();
    }

    private static class Session {
        String userId;
        String token;
        String refreshToken;
        boolean expired;
    }

    public synchronized AccountServerStandIn start() throws IOException {
        server = StandInHttp.startLocal(new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        return this;
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** Base URL of the stand-in, to put in the setting "dramedor.account.url". */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** The last security code "sent by SMS" to this phone, as a user would read it. */
    public synchronized String lastSecurityCode(String phone) {
        return codes.get(phone);
    }

    /** Lets the lifetime of every issued token run out; refresh tokens stay valid. */
    public synchronized void expireTokens() {
        for (Session session : tokens.values()) {
            session.expired = true;
        }
    }

    private void serve(HttpExchange exchange) throws IOException {
        StandInHttp.serveApi(exchange, REFUSED, new StandInHttp.Api() {
            @Override
            public Reply call(String name, String body) throws Exception {
                String json = StandInHttp.form(body).get("Json");
                // A missing or blank Json field is read as an empty request, so every field the
                // endpoint reads comes back null from str and 0 from num.
                JsonObject req = json == null || json.trim().isEmpty() ? new JsonObject()
                        : new JsonParser().parse(json).getAsJsonObject();
                synchronized (AccountServerStandIn.this) {
                    return dispatch(name, req);
                }
            }
        });
    }

    private Reply dispatch(String name, JsonObject req) {
        if ("defaultReg.do".equals(name)) return anonLogin(req);
        if ("checkPhone.do".equals(name)) return checkPhone(req);
        if ("getSecurityCode.do".equals(name)) return getSecurityCode(req);
        if ("checkSecurityCode.do".equals(name)) return checkSecurityCode(req);
        if ("register.do".equals(name)) return register(req);
        if ("login.do".equals(name)) return login(req);
        if ("refreshToken.do".equals(name)) return refreshToken(req);
        if ("retakePasswordUser.do".equals(name)) return retakePassword(req);
        if ("loadInfoUser.do".equals(name)) return withUser(req, name);
        if ("updatePasswordUser.do".equals(name)) return withUser(req, name);
        if ("logout.do".equals(name)) return withUser(req, name);
        if ("updateNickNameUser.do".equals(name)) return withUser(req, name);
        if ("updateSelfItdUser.do".equals(name)) return withUser(req, name);
        if ("updateInfoUser.do".equals(name)) return withUser(req, name);
        if ("uploadPositionUser.do".equals(name)) return withUser(req, name);
        if ("listFocus.do".equals(name)) return withUser(req, name);
        if ("saveFocus.do".equals(name)) return withUser(req, name);
        if ("cancelFocus.do".equals(name)) return withUser(req, name);
        if ("signInUser.do".equals(name)) return withUser(req, name);
        if ("loadSignInfoUser.do".equals(name)) return withUser(req, name);
        if ("loadSummaryInfoUser.do".equals(name)) return withUser(req, name);
        if ("loadTotalPrice.do".equals(name)) return withUser(req, name);
        if ("listPrice.do".equals(name)) return withUser(req, name);
        return null;
    }

    private Reply anonLogin(JsonObject req) {
        String device = str(req, "currentImei");
        Account account = device == null ? null : byDevice.get(device);
        if (account == null) {
            account = newAccount();
            account.anonymous = true;
            if (device != null) {
                byDevice.put(device, account);
            }
        }
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("userId", account.id);
        data.put("IMAppId", "im" + account.id);
        data.put("IMAppToken", account.imAppToken);
        return ok(data);
    }

    private Reply checkPhone(JsonObject req) {
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("flag", byPhone.containsKey(str(req, "phone")) ? 1 : 0);
        return ok(data);
    }

    private Reply getSecurityCode(JsonObject req) {
        String phone = str(req, "phone");
        if (phone == null || phone.isEmpty()) {
            return refused("phone missing");
        }
        // Nothing is sent anywhere: the code is a random number from 0 to 999999 padded to six
        // digits (42 becomes "000042"). It replaces any earlier code for the phone and stays here
        // for lastSecurityCode to read.
        codes.put(phone, String.format("%06d", random.nextInt(1000000)));
        return ok(null);
    }

    private Reply checkSecurityCode(JsonObject req) {
        String phone = str(req, "phone");
        String code = str(req, "securityCode");
        if (code == null || !code.equals(codes.get(phone))) {
            return refused("wrong security code");
        }
        Account account = byPhone.get(phone);
        if (account == null) {
            return refused("phone not registered");
        }
        codes.remove(phone);
        verifiedForReset.add(account.id);
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("userId", account.id);
        return ok(data);
    }

    private Reply register(JsonObject req) {
        String phone = str(req, "phone");
        String password = str(req, "password");
        if (phone == null || phone.isEmpty() || password == null || password.isEmpty()) {
            return refused("phone and password required");
        }
        if (byPhone.containsKey(phone)) {
            return refused("phone already registered");
        }
        if (!password.equals(str(req, "lastPwd"))) {
            return refused("passwords differ");
        }
        String code = str(req, "securityCode");
        if (code == null || !code.equals(codes.get(phone))) {
            return refused("wrong security code");
        }
        codes.remove(phone);
        Account account = newAccount();
        account.phone = phone;
        account.password = password;
        account.nickname = phone;
        byPhone.put(phone, account);
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("userId", account.id);
        return ok(data);
    }

    private Reply login(JsonObject req) {
        Account account = byPhone.get(str(req, "username"));
        if (account == null || !account.password.equals(str(req, "password"))) {
            return refused("wrong phone or password");
        }
        return ok(sessionData(account));
    }

    /** The community server's head-picture callback: the user's head picture, as the profile gives it. */
    public synchronized void setHeadPicture(String userId, String url) {
        Account account = accounts.get(userId);
        if (account != null) {
            account.headpic = url;
        }
    }

    /**
     * WeChat sign-in for a server that shares this user store (the community server's
     * loginByWeixin.do): the WeChat user's account, made on the first sign-in, and a new live
     * session, as the JSON of login.do's reply data.
     */
    public synchronized String weixinLogin(String openid, String nickname) {
        Account account = byWeixin.get(openid);
        if (account == null) {
            account = newAccount();
            account.nickname = nickname;
            byWeixin.put(openid, account);
        }
        return gson.toJson(sessionData(account));
    }

    private Map<String, Object> sessionData(Account account) {
        Session session = newSession(account);
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("userId", account.id);
        data.put("IMAppId", "im" + account.id);
        data.put("IMAppToken", account.imAppToken);
        data.put("token", session.token);
        data.put("refreshToken", session.refreshToken);
        data.put("expiresIn", TOKEN_SECONDS);
        data.put("umTags", "");
        return data;
    }

    private Reply refreshToken(JsonObject req) {
        Session old = refreshTokens.remove(str(req, "refreshToken"));
        if (old == null) {
            return new Reply(TOKEN_EXPIRED, "refresh token expired", "");
        }
        tokens.remove(old.token);
        Session session = newSession(accounts.get(old.userId));
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("userId", session.userId);
        data.put("token", session.token);
        data.put("refreshToken", session.refreshToken);
        data.put("expireIn", String.valueOf(TOKEN_SECONDS));
        data.put("umTags", "");
        return ok(data);
    }

    private Reply retakePassword(JsonObject req) {
        String userId = str(req, "userId");
        String password = str(req, "password");
        if (!verifiedForReset.contains(userId)) {
            return refused("security code not checked");
        }
        if (password == null || password.isEmpty() || !password.equals(str(req, "lastPwd"))) {
            return refused("passwords differ");
        }
        verifiedForReset.remove(userId);
        accounts.get(userId).password = password;
        return ok(null);
    }

    /** Calls made with a token: the token must be live and belong to the user named in the call. */
    private Reply withUser(JsonObject req, String name) {
        Session session = tokens.get(str(req, "token"));
        String userId = req.has("masterId") ? str(req, "masterId") : str(req, "userId");
        if (session == null || session.expired || !session.userId.equals(userId)) {
            return new Reply(TOKEN_EXPIRED, "token expired", "");
        }
        Account account = accounts.get(userId);
        if ("loadInfoUser.do".equals(name)) {
            return ok(profile(account));
        }
        if ("updatePasswordUser.do".equals(name)) {
            String password = str(req, "password");
            if (!account.password.equals(str(req, "oldPwd"))) {
                return refused("wrong password");
            }
            if (password == null || password.isEmpty() || !password.equals(str(req, "lastPwd"))) {
                return refused("passwords differ");
            }
            account.password = password;
            return ok(null);
        }
        if ("logout.do".equals(name)) {
            tokens.remove(session.token);
            refreshTokens.remove(session.refreshToken);
            return ok(null);
        }
        if ("updateNickNameUser.do".equals(name)) {
            account.nickname = str(req, "nickname");
            return ok(null);
        }
        if ("updateSelfItdUser.do".equals(name)) {
            account.selfItd = str(req, "selfItd");
            return ok(null);
        }
        if ("updateInfoUser.do".equals(name)) {
            account.birthday = str(req, "birthday");
            account.zodiacNo = str(req, "zodiacNo");
            return ok(null);
        }
        if ("uploadPositionUser.do".equals(name)) {
            account.locationLongitude = str(req, "loactionLongitude");
            account.locationLatitude = str(req, "locationLatitude");
            account.locationAddress = str(req, "loactionAddress");
            return ok(null);
        }
        if ("saveFocus.do".equals(name) || "cancelFocus.do".equals(name)) {
            String focusId = str(req, "focusId");
            if (!accounts.containsKey(focusId) || focusId.equals(userId)) {
                return refused("no such user to follow");
            }
            if ("saveFocus.do".equals(name)) {
                account.focus.add(focusId);
            } else {
                account.focus.remove(focusId);
            }
            return ok(null);
        }
        if ("listFocus.do".equals(name)) {
            List<Map<String, Object>> users = new ArrayList<Map<String, Object>>();
            for (Account other : accounts.values()) {
                boolean listed = num(req, "type") == 0 ? account.focus.contains(other.id) : other.focus.contains(userId);
                if (listed) {
                    users.add(fens(other, account.focus.contains(other.id)));
                }
            }
            return ok(page(users, num(req, "pageIndex"), num(req, "pageSize")));
        }
        if ("signInUser.do".equals(name)) {
            // The day is taken from the host clock in its default time zone, so a second call on
            // the same day answers flag 2 with no points.
            String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
            Map<String, Object> data = new LinkedHashMap<String, Object>();
            if (today.equals(account.signDate)) {
                data.put("flag", 2);
                data.put("price", 0);
                return ok(data);
            }
            account.signDate = today;
            account.signCount++;
            account.priceCount += SIGN_IN_PRICE;
            Map<String, Object> price = new LinkedHashMap<String, Object>();
            price.put("id", String.valueOf(account.prices.size() + 1));
            price.put("price", SIGN_IN_PRICE);
            price.put("remark", "sign in");
            price.put("createTime", today);
            account.prices.add(0, price);
            data.put("flag", 1);
            data.put("price", SIGN_IN_PRICE);
            return ok(data);
        }
        if ("loadSignInfoUser.do".equals(name)) {
            String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
            Map<String, Object> data = new LinkedHashMap<String, Object>();
            data.put("flag", today.equals(account.signDate) ? 1 : 0);
            return ok(data);
        }
        if ("loadSummaryInfoUser.do".equals(name)) {
            Account other = accounts.get(str(req, "freeUserId"));
            if (other == null) {
                return refused("no such user");
            }
            Map<String, Object> data = new LinkedHashMap<String, Object>();
            data.put("username", other.phone);
            data.put("focusCount", other.focus.size() + 1); // the user's own follow counts, as the homepages imply
            data.put("fansCount", fansOf(other.id));
            data.put("zodiacNo", other.zodiacNo);
            return ok(data);
        }
        if ("loadTotalPrice.do".equals(name)) {
            Map<String, Object> data = new LinkedHashMap<String, Object>();
            data.put("priceCount", account.priceCount);
            return ok(data);
        }
        if ("listPrice.do".equals(name)) {
            return ok(page(account.prices, num(req, "pageIndex"), num(req, "pageSize")));
        }
        return null;
    }

    private Map<String, Object> profile(Account account) {
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("id", account.id);
        data.put("username", account.phone);
        data.put("nickname", account.nickname);
        data.put("userType", account.anonymous ? 1 : 0);
        data.put("userStatus", 1);
        data.put("phone", account.phone);
        data.put("selfItd", account.selfItd);
        data.put("headpic", account.headpic);
        data.put("locationLongitude", account.locationLongitude);
        data.put("locationLatitude", account.locationLatitude);
        data.put("locationAddress", account.locationAddress);
        data.put("priceCount", account.priceCount);
        data.put("signCount", account.signCount);
        data.put("signDate", account.signDate);
        data.put("createTime", account.createTime);
        data.put("focusCount", account.focus.size() + 1);
        data.put("fansCount", fansOf(account.id));
        data.put("birthday", account.birthday);
        data.put("zodiacNo", account.zodiacNo);
        return data;
    }

    private Map<String, Object> fens(Account other, boolean followed) {
        Map<String, Object> item = new LinkedHashMap<String, Object>();
        item.put("id", other.id);
        item.put("nickname", other.nickname);
        item.put("selfItd", other.selfItd);
        item.put("zodiacNo", other.zodiacNo);
        item.put("userType", other.anonymous ? 1 : 0);
        item.put("focusFlag", followed ? 1 : 0);
        return item;
    }

    private int fansOf(String userId) {
        int count = 0;
        for (Account other : accounts.values()) {
            if (other.focus.contains(userId)) {
                count++;
            }
        }
        return count;
    }

    /** List reply: {total, items} where items is the JSON string of the page (pages count from 1). */
    private Map<String, Object> page(List<Map<String, Object>> all, int pageIndex, int pageSize) {
        int size = pageSize > 0 ? pageSize : all.size();
        int from = Math.min(all.size(), (Math.max(pageIndex, 1) - 1) * size);
        int to = Math.min(all.size(), from + size);
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("total", all.size());
        data.put("items", gson.toJson(new ArrayList<Map<String, Object>>(all.subList(from, to))));
        return data;
    }

    private Account newAccount() {
        Account account = new Account();
        account.id = String.valueOf(nextId++);
        account.imAppToken = UUID.randomUUID().toString();
        account.createTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        accounts.put(account.id, account);
        return account;
    }

    private Session newSession(Account account) {
        Session session = new Session();
        session.userId = account.id;
        session.token = UUID.randomUUID().toString();
        session.refreshToken = UUID.randomUUID().toString();
        tokens.put(session.token, session);
        refreshTokens.put(session.refreshToken, session);
        return session;
    }

    private Reply ok(Object data) {
        return new Reply(OK, "ok", data == null ? "" : gson.toJson(data));
    }

    private Reply refused(String msg) {
        return new Reply(REFUSED, msg, "");
    }

    private static String str(JsonObject req, String key) {
        JsonElement value = req.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static int num(JsonObject req, String key) {
        JsonElement value = req.get(key);
        return value == null || value.isJsonNull() ? 0 : value.getAsInt();
    }
}
