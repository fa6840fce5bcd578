// Stand-in for the IM server's roaming (cloud) service: history of P2P and tribe conversations (behind the roaming password, where a user has one), recent contacts, the roaming switch and password. Answers from the messages ImServerStandIn took (its history); reached over the socket (ChannelDispatcher.CMD_CLOUD) and over HTTP (ImHttpStandIn, imcloud/... paths).
package com.dramedor.standin.im;

import com.alibaba.mobileim.channel.util.ChannelUtil;
import com.alibaba.wxlib.util.WxStringUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The cloud commands and their replies (plain JSON {"code": 0, "result": {...}}; over HTTP the key
 * is "retCode" and the text is AES/ECB/PKCS5 encrypted and Base64 encoded, the key being the hex
 * MD5 of the user's cloud token padded with '0' to 32 characters, as BaseCloudRequest decrypts):
 * <pre>
 * 4098, 4099 P2P log       targetId, startTime..endTime (s, earlier..later; 0 = open), count,
 *                          nextKey (how many of the newest to pass) -> {msgs: [...], nextKey (when more are left)}
 * 4104 tribe log           tribeId, the same range -> {uid: "tribe" + id, msgs, nextKey}
 * 4106 P2P batch           timestamps {peer: since}, limit -> {items: [{uid, next_key, msgs}]}
 *                          (HTTP: {timestamp, actor, msgs: [{uid, nextKey, msgs}]})
 * 4111 read states        tribeId, messages [[author, id]] -> {msgs: [{uuid, read, unread}]}: for
 *                          the asker's own message the members that read / did not read it
 *                          (their confirmed read times), else read 1|0 for the asker
 * 4100 recent contacts     limit -> {actor, timestamp, cnts: [{uid, time, and the last message}]}
 * 4102, 4103 delete recent uids (comma separated) -> {}
 * rcntlog (HTTP only)      uids, the range, count -> {actor, msgs: the last count messages with
 *                          each, "uid" naming the peer}
 * 8194 roaming state       -> {stat: "1"|"0", btime}; 8193 set it (stat) -> the same
 * 8195 roaming password    password (see AuthRequest) -> {token} or code 51100
 * </pre>
 * A user with a roaming password who has not given it (8195) since logging in gets code 51002 for
 * the history commands (4098, 4099, 4104, 4106).
 * A message: {uuid, time, fromid, from, direction (0 sent by the asker, 1 received), atflag,
 * msg: [["T"|"P"|"G", content]] for text, image and subtype 8, else type 4 << 24 with msg = the
 * sent payload JSON}. Ids travel URL-encoded; users match with or without an 8-letter prefix.
 */
public class CloudStandIn {

    public static final int CODE_WRONG_PASSWORD = 51100;
    public static final int CODE_PASSWORD_WANTED = 51002;
    /** The recent chat log, asked over HTTP only (the code names no command for it). */
    static final int RECENT_CHAT_LOG = -1;
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private final ImServerStandIn server;
    /** Users with roaming off. */
    private final Set<String> roamingOff = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
    private final Map<String, String> roamingPasswords = new ConcurrentHashMap<String, String>();
    /** Users who gave their roaming password (8195) since they logged in. */
    private final Set<String> passwordGiven = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
    /** Peers each user removed from the recent list (until a newer message). */
    private final Map<String, Map<String, Long>> removed = new ConcurrentHashMap<String, Map<String, Long>>();

    CloudStandIn(ImServerStandIn server) {
        this.server = server;
    }

    /** The roaming password of user (checked by command 8195). */
    public void setRoamingPassword(String user, String password) {
        roamingPasswords.put(key(user), password);
    }

    /** A login of user: its history wants the roaming password again. */
    void loggedIn(String user) {
        passwordGiven.remove(key(user));
    }

    /** The reply of cloud command cmd asked by user with params; over HTTP with "retCode". */
    JSONObject answer(String user, int cmd, JSONObject params, boolean http) throws JSONException {
        JSONObject result = new JSONObject();
        int code = 0;
        if ((cmd == 4098 || cmd == 4099 || cmd == 4104 || cmd == 4106) && roamingPasswords.containsKey(key(user))
                && !passwordGiven.contains(key(user))) {
            return new JSONObject().put(http ? "retCode" : "code", CODE_PASSWORD_WANTED).put("result", result);
        }
        switch (cmd) {
        case 4098:
        case 4099:
            page(result, conversation(user, decodeId(params.optString("targetId")), false), params, user);
            break;
        case 4104:
            result.put("uid", "tribe" + params.optLong("tribeId"));
            page(result, conversation(user, String.valueOf(params.optLong("tribeId")), true), params, user);
            break;
        case 4106:
            batch(user, params, result, http);
            break;
        case RECENT_CHAT_LOG:
            JSONArray msgs = new JSONArray();
            for (String uid : params.optString("uids").split(",")) {
                if (uid.length() > 0) {
                    JSONObject page = new JSONObject();
                    page(page, conversation(user, decodeId(uid), false), params, user);
                    for (int i = 0; i < page.getJSONArray("msgs").length(); i++) {
                        msgs.put(page.getJSONArray("msgs").getJSONObject(i).put("uid", uid));
                    }
                }
            }
            result.put("actor", WxStringUtil.encode(user)).put("msgs", msgs);
            break;
        case 4111:
            readStates(user, String.valueOf(params.optLong("tribeId")), params.optJSONArray("messages"), result);
            break;
        case 4100:
            recent(user, params.optInt("limit", 20), result);
            break;
        case 4102:
        case 4103:
            remove(user, params.optString("uids"));
            break;
        case 8193:
            if (params.optInt("stat", 1) == 1) {
                roamingOff.remove(key(user));
            } else {
                roamingOff.add(key(user));
            }
            state(user, result);
            break;
        case 8194:
            state(user, result);
            break;
        case 8195:
            String expected = roamingPasswords.get(key(user));
            String sent = params.optString("password");
            if (expected != null && !ChannelUtil.md5(expected + params.optLong("timestamp") + params.optString("uid")).equals(sent)) {
                code = CODE_WRONG_PASSWORD;
            } else {
                passwordGiven.add(key(user));
                result.put("token", Long.toHexString(Double.doubleToLongBits(Math.random())));
            }
            break;
        default:
            code = ImServerStandIn.UNKNOWN_COMMAND;
            break;
        }
        JSONObject reply = new JSONObject();
        reply.put(http ? "retCode" : "code", code);
        reply.put("result", result);
        return reply;
    }

    /** The command an HTTP path names, or 0. */
    static int command(String path) {
        String[][] paths = { { "imcloud/chat/log/binaryex", "4098" }, { "imcloud/chat/log/binary/fast", "4099" },
                { "imcloud/chat/log/group/fast", "4099" }, { "imcloud/chat/log/group", "4098" },
                { "imcloud/tribe/log/fast", "4104" }, { "imcloud/tribe/log", "4104" },
                { "imcloud/chat/log/batchex", "4106" }, { "imcloud/chat/log/rcntlog", "-1" }, { "imcloud/contact/recent", "4100" },
                { "imcloud/contact/delrcnt", "4102" }, { "imcloud/contact/delshoprcnt", "4103" },
                { "imcloud/auth/chat/getQStat", "8194" }, { "imcloud/auth/chat/setQStat", "8193" },
                { "imcloud/auth/chat/authQPwd", "8195" } };
        for (String[] p : paths) {
            if (path.endsWith("/" + p[0])) {
                return Integer.parseInt(p[1]);
            }
        }
        return 0;
    }

    /** text encrypted for the holder of cloudToken, as BaseCloudRequest.decryptResponse reads it. */
    static String encrypt(String text, String cloudToken) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(ChannelUtil.md5(cloudToken).getBytes(UTF8), "AES"));
        return java.util.Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(UTF8)));
    }

    /** The messages of user's conversation with peer (a user, or a tribe id), oldest first. */
    private List<ImServerStandIn.Message> conversation(String user, String peer, boolean tribe) {
        List<ImServerStandIn.Message> found = new ArrayList<ImServerStandIn.Message>();
        if (tribe) {
            found.addAll(server.getHistory(peer));
            return found;
        }
        for (ImServerStandIn.Message m : server.allHistory()) {
            String other = same(m.sender, user) ? m.record.getName() : m.sender;
            if (!tribe(m) && (same(m.sender, user) || same(m.record.getName(), user)) && same(other, peer)) {
                found.add(m);
            }
        }
        return found;
    }

    /**
     * The page of messages in the range, newest first, from the params.nextKey-th newest of the
     * conversation on (a key that still holds when the asker narrows the range).
     */
    private void page(JSONObject result, List<ImServerStandIn.Message> messages, JSONObject params, String user)
            throws JSONException {
        long start = params.optLong("startTime");
        long end = params.optLong("endTime");
        int count = params.optInt("count", 20);
        int offset = params.has("nextKey") ? Integer.parseInt(params.getString("nextKey")) : 0;
        List<Integer> inRange = new ArrayList<Integer>();
        for (int i = messages.size() - 1 - offset; i >= 0; i--) {
            long time = messages.get(i).record.getTimestamp();
            if ((start <= 0 || time >= start) && (end <= 0 || time <= end)) {
                inRange.add(i);
            }
        }
        JSONArray msgs = new JSONArray();
        for (int i = 0; i < inRange.size() && i < count; i++) {
            msgs.put(toJson(messages.get(inRange.get(i)), user));
        }
        result.put("msgs", msgs);
        if (count < inRange.size()) {
            result.put("nextKey", String.valueOf(messages.size() - 1 - inRange.get(count)));
        }
    }

    private void batch(String user, JSONObject params, JSONObject result, boolean http) throws JSONException {
        JSONObject since = params.optJSONObject("timestamps");
        if (since == null) {
            since = new JSONObject(params.optString("timestamps", "{}"));
        }
        JSONArray items = new JSONArray();
        for (java.util.Iterator<String> it = since.keys(); it.hasNext();) {
            String peer = it.next();
            JSONObject range = new JSONObject().put("startTime", since.optLong(peer)).put("count", params.optInt("limit", 20));
            JSONObject item = new JSONObject().put("uid", peer);
            page(item, conversation(user, WxStringUtil.decode(peer), false), range, user);
            item.put(http ? "nextKey" : "next_key", item.optString("nextKey", ""));
            items.put(item);
        }
        if (http) {
            result.put("timestamp", System.currentTimeMillis() / 1000).put("actor", user).put("msgs", items);
        } else {
            result.put("items", items);
        }
    }

    private void recent(String user, int limit, JSONObject result) throws JSONException {
        Map<String, ImServerStandIn.Message> last = new LinkedHashMap<String, ImServerStandIn.Message>();
        List<ImServerStandIn.Message> all = server.allHistory();
        for (int i = all.size() - 1; i >= 0; i--) {
            ImServerStandIn.Message m = all.get(i);
            if (tribe(m) || !same(m.sender, user) && !same(m.record.getName(), user)) {
                continue;
            }
            String peer = same(m.sender, user) ? m.record.getName() : m.sender;
            Long removedAt = removedOf(user).get(key(peer));
            if (!last.containsKey(key(peer)) && (removedAt == null || m.record.getTimestamp() > removedAt)) {
                last.put(key(peer), m);
            }
        }
        JSONArray cnts = new JSONArray();
        for (ImServerStandIn.Message m : last.values()) {
            if (cnts.length() >= limit) {
                break;
            }
            String peer = same(m.sender, user) ? m.record.getName() : m.sender;
            JSONObject item = toJson(m, user);
            item.put("uid", WxStringUtil.encode(peer));
            item.put("time", m.record.getTimestamp());
            cnts.put(item);
        }
        result.put("actor", WxStringUtil.encode(user)).put("timestamp", System.currentTimeMillis() / 1000).put("cnts", cnts);
    }

    /**
     * The read state of each [author, message id] of tribe tid: for a message of the asker the
     * count of members that read it and of those that did not, else 1 or 0 for the asker.
     */
    private void readStates(String user, String tid, JSONArray entries, JSONObject result) throws JSONException {
        JSONArray msgs = new JSONArray();
        for (int i = 0; entries != null && i < entries.length(); i++) {
            long id = entries.getJSONArray(i).optLong(1);
            for (ImServerStandIn.Message m : server.getHistory(tid)) {
                if (m.record.getOffset() != id) {
                    continue;
                }
                long time = m.record.getTimestamp();
                JSONObject state = new JSONObject().put("uuid", id);
                if (same(m.sender, user)) {
                    int read = 0;
                    int others = 0;
                    for (String member : server.tribeMembers(tid)) {
                        if (!same(member, user)) {
                            others++;
                            read += server.readTime(member, "tribe" + tid) >= time ? 1 : 0;
                        }
                    }
                    state.put("read", read).put("unread", others - read);
                } else {
                    state.put("read", server.readTime(user, "tribe" + tid) >= time ? 1 : 0);
                }
                msgs.put(state);
            }
        }
        result.put("msgs", msgs);
    }

    private void remove(String user, String uids) {
        for (String uid : uids.split(",")) {
            if (uid.length() > 0) {
                removedOf(user).put(key(decodeId(uid)), System.currentTimeMillis() / 1000);
            }
        }
    }

    private Map<String, Long> removedOf(String user) {
        Map<String, Long> map = removed.get(key(user));
        if (map == null) {
            removed.putIfAbsent(key(user), new ConcurrentHashMap<String, Long>());
            map = removed.get(key(user));
        }
        return map;
    }

    private void state(String user, JSONObject result) throws JSONException {
        result.put("stat", roamingOff.contains(key(user)) ? "0" : "1");
        result.put("btime", 0);
    }

    private JSONObject toJson(ImServerStandIn.Message m, String asker) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("uuid", m.record.getOffset());
        json.put("time", m.record.getTimestamp());
        json.put("fromid", WxStringUtil.encode(m.sender));
        json.put("from", WxStringUtil.encode(m.sender));
        json.put("direction", same(m.sender, asker) ? 0 : 1);
        json.put("atflag", m.record.getLevel());
        JSONObject payload = new JSONObject(new String(m.record.getPayload(), UTF8));
        int kind = m.record.getKind();
        if (kind == 0 || kind == 1 || kind == 8) {
            String fragment = kind == 0 ? "T" : kind == 1 ? "P" : "G";
            json.put("msg", new JSONArray().put(new JSONArray().put(fragment).put(payload.optString("content"))));
        } else {
            json.put("type", 4 << 24);
            json.put("msg", payload);
        }
        return json;
    }

    /** A cloud id (URL-encoded, maybe with the taobao prefix) in plain form. */
    private static String decodeId(String id) {
        return WxStringUtil.decode(id);
    }

    /** Whether the message went to a tribe (conversation types Tribe 2 and HJTribe 4). */
    private static boolean tribe(ImServerStandIn.Message m) {
        return m.conversationType == 2 || m.conversationType == 4;
    }

    private static boolean same(String a, String b) {
        return a != null && b != null && key(a).equals(key(b));
    }

    /** A user id without its 8-letter account prefix (cntaobao, cnhhupan ...), lower case. */
    private static String key(String id) {
        return ImServerStandIn.shortId(id.toLowerCase(java.util.Locale.US));
    }
}
