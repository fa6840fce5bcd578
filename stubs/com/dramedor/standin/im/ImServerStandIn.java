// Stand-in for the IM server that the kit's channel core (ChannelDispatcher) logs in to; the kit reaches it through pref "login_success_address" (host:port, the address the login tries first). Runs in-process on 127.0.0.1, in memory: accounts, login, sessions, logout, tokens, each user's settings.
package com.dramedor.standin.im;

import com.alibaba.mobileim.channel.ChannelDispatcher;
import com.alibaba.mobileim.channel.ChannelDispatcher.Frame;
import com.alibaba.mobileim.channel.constant.WXType.WXAppTokenType;
import com.alibaba.mobileim.channel.constant.WXType.WXPwdType;
import com.alibaba.mobileim.channel.itf.mimsc.AccountInfoPacket;
import com.alibaba.mobileim.channel.itf.mimsc.CredentialPacket;
import com.alibaba.mobileim.channel.itf.mimsc.EmptyPacket;
import com.alibaba.mobileim.channel.itf.mimsc.ImRspGetToken;
import com.alibaba.mobileim.channel.itf.mimsc.NameValuePacket;
import com.alibaba.mobileim.channel.itf.mimsc.UserInfoPacket;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Speaks the framing and packets documented on ChannelDispatcher. Each client connection is read
 * by its own thread; frames are handled by command in {@link Client#handle}, where routing of
 * messages can be added as further commands. One session per user: a new login of the user
 * kicks the older connection off (CMD_KICKOFF, then close).
 */
public class ImServerStandIn {

    /** Login codes the kit documents. */
    public static final int NO_SUCH_ACCOUNT = 1;
    public static final int WRONG_PASSWORD = 2;
    /** Codes of this server for requests it cannot serve. */
    public static final int BAD_REQUEST = 400;
    public static final int NOT_LOGGED_IN = 401;
    public static final int UNKNOWN_COMMAND = 404;
    /** Reason sent with a kick-off. */
    public static final int KICKED_BY_NEW_LOGIN = 1;
    /** Lifetime of the tokens handed out, in seconds. */
    public static final int TOKEN_EXPIRE_SECONDS = 3600;

    private final Map<String, String> passwords;
    /** Access token issued at each user's last login; a token login must present it. */
    private final Map<String, String> accessTokens = new ConcurrentHashMap<String, String>();
    private final Map<String, Client> sessions = new ConcurrentHashMap<String, Client>();
    /** Each user's settings as last set; only what was set is answered. */
    private final Map<String, Settings> settings = new ConcurrentHashMap<String, Settings>();
    private final SecureRandom random = new SecureRandom();
    private ServerSocket server;
    private ExecutorService threads;

    /** @param accounts user id to password of every account the server knows */
    public ImServerStandIn(Map<String, String> accounts) {
        this.passwords = new HashMap<String, String>(accounts);
    }

    public void start() throws IOException {
        server = new ServerSocket();
        server.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0));
        threads = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable, "im-standin");
                thread.setDaemon(true);
                return thread;
            }
        });
        threads.execute(new Runnable() {
            @Override
            public void run() {
                while (!server.isClosed()) {
                    try {
                        threads.execute(new Client(server.accept()));
                    } catch (IOException e) {
                        // closed by stop()
                    }
                }
            }
        });
    }

    public void stop() {
        try {
            server.close();
        } catch (IOException e) {
            // already closed
        }
        for (Client client : sessions.values()) {
            client.close();
        }
        sessions.clear();
        threads.shutdownNow();
    }

    public int getPort() {
        return server.getLocalPort();
    }

    /** host:port as the kit keeps it in pref login_success_address. */
    public String getAddress() {
        return "127.0.0.1:" + getPort();
    }

    /** Whether userId has a live session. */
    public boolean isLoggedIn(String userId) {
        return sessions.containsKey(userId);
    }

    private String newToken() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder text = new StringBuilder();
        for (byte b : bytes) {
            text.append(String.format("%02x", b & 0xFF));
        }
        return text.toString();
    }

    private Settings settingsOf(String user) {
        Settings stored = settings.get(user);
        if (stored == null) {
            settings.putIfAbsent(user, new Settings());
            stored = settings.get(user);
        }
        return stored;
    }

    /** One user's settings: common values by name, peer flags by nick, tribe flags, extra values. */
    private static final class Settings {
        final Map<String, Object> common = new LinkedHashMap<String, Object>();
        final Map<String, Integer> peers = new LinkedHashMap<String, Integer>();
        /** tribe id to {flag, atFlag} */
        final Map<Long, int[]> tribes = new LinkedHashMap<Long, int[]>();
        final Map<String, String> extra = new LinkedHashMap<String, String>();

        JSONArray peers(JSONArray ids) throws JSONException {
            JSONArray items = new JSONArray();
            for (Map.Entry<String, Integer> peer : peers.entrySet()) {
                if (ids == null || contains(ids, peer.getKey())) {
                    items.put(new JSONObject().put("nick", peer.getKey()).put("flag", peer.getValue()));
                }
            }
            return items;
        }

        JSONArray tribes(JSONArray ids) throws JSONException {
            JSONArray items = new JSONArray();
            for (Map.Entry<Long, int[]> tribe : tribes.entrySet()) {
                if (ids == null || contains(ids, String.valueOf(tribe.getKey()))) {
                    items.put(new JSONObject().put("tid", tribe.getKey().longValue())
                            .put("flag", tribe.getValue()[0]).put("atFlag", tribe.getValue()[1]));
                }
            }
            return items;
        }

        JSONObject extra(JSONArray keys) throws JSONException {
            JSONObject values = new JSONObject();
            for (Map.Entry<String, String> value : extra.entrySet()) {
                if (keys == null || contains(keys, value.getKey())) {
                    values.put(value.getKey(), value.getValue());
                }
            }
            return values;
        }

        private static boolean contains(JSONArray ids, String id) {
            for (int i = 0; i < ids.length(); i++) {
                if (id.equals(ids.optString(i))) {
                    return true;
                }
            }
            return false;
        }
    }

    private final class Client implements Runnable {

        private final Socket socket;
        private final OutputStream out;
        private final DataInputStream in;
        /** The user logged in over this connection, or null. */
        private volatile String userId;

        Client(Socket socket) throws IOException {
            this.socket = socket;
            this.out = new BufferedOutputStream(socket.getOutputStream());
            this.in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
        }

        @Override
        public void run() {
            try {
                while (!socket.isClosed()) {
                    handle(Frame.read(in));
                }
            } catch (IOException e) {
                // client went away or connection closed
            } finally {
                close();
                String user = userId;
                if (user != null) {
                    sessions.remove(user, this);
                }
            }
        }

        private void handle(Frame frame) throws IOException {
            switch (frame.command) {
            case ChannelDispatcher.CMD_LOGIN:
                login(frame);
                break;
            case ChannelDispatcher.CMD_LOGOUT:
                logout(frame);
                break;
            case ChannelDispatcher.CMD_TOKEN:
                token(frame);
                break;
            case ChannelDispatcher.CMD_QUERY_SETTINGS:
                querySettings(frame);
                break;
            case ChannelDispatcher.CMD_SET_SETTINGS:
                setSettings(frame);
                break;
            default:
                send(new Frame(frame.command, frame.sequence, UNKNOWN_COMMAND, null));
                break;
            }
        }

        private void login(Frame frame) throws IOException {
            CredentialPacket credential = new CredentialPacket();
            if (credential.unpackData(frame.body) != 0) {
                send(new Frame(frame.command, frame.sequence, BAD_REQUEST, null));
                return;
            }
            String user = credential.getAccount();
            String expected = passwords.get(user);
            if (expected == null) {
                send(new Frame(frame.command, frame.sequence, NO_SUCH_ACCOUNT, null));
                return;
            }
            if (credential.getMode() != WXPwdType.auth.getValue()) {
                // token kinds: the access token of the user's last login
                expected = accessTokens.get(user);
            }
            if (expected == null || !expected.equals(credential.getPassword())) {
                send(new Frame(frame.command, frame.sequence, WRONG_PASSWORD, null));
                return;
            }
            String token = newToken();
            accessTokens.put(user, token);
            userId = user;
            Client older = sessions.put(user, this);
            if (older != null && older != this) {
                older.kickOff();
            }
            AccountInfoPacket info = new AccountInfoPacket();
            info.setAccount(user);
            info.setToken(token);
            info.setSubFlag((byte) 0);
            info.setTimestamp(System.currentTimeMillis());
            send(new Frame(frame.command, frame.sequence, 0, info.packData()));
        }

        private void logout(Frame frame) throws IOException {
            String user = userId;
            if (user == null) {
                send(new Frame(frame.command, frame.sequence, NOT_LOGGED_IN, null));
                return;
            }
            sessions.remove(user, this);
            userId = null;
            send(new Frame(frame.command, frame.sequence, 0, new EmptyPacket().packData()));
            close();
        }

        private void token(Frame frame) throws IOException {
            String user = userId;
            if (user == null) {
                send(new Frame(frame.command, frame.sequence, NOT_LOGGED_IN, null));
                return;
            }
            NameValuePacket request = new NameValuePacket();
            if (request.unpackData(frame.body) != 0) {
                send(new Frame(frame.command, frame.sequence, BAD_REQUEST, null));
                return;
            }
            JSONObject json = new JSONObject();
            try {
                if (request.getCode() == WXAppTokenType.webToken.getValue()) {
                    json.put("wx_web_token", newToken());
                } else if (request.getCode() == WXAppTokenType.signToken.getValue()
                        || request.getCode() == WXAppTokenType.cloudSync.getValue()) {
                    json.put("uniqkey", user + "-" + request.getCode());
                    json.put("token", newToken());
                } else {
                    send(new Frame(frame.command, frame.sequence, BAD_REQUEST, null));
                    return;
                }
                json.put("expire", TOKEN_EXPIRE_SECONDS);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            ImRspGetToken reply = new ImRspGetToken();
            reply.setRetcode(0);
            reply.setType((byte) request.getCode());
            reply.setToken(json.toString());
            send(new Frame(frame.command, frame.sequence, 0, reply.packData()));
        }

        /** The JSON request of a settings command, or null after answering BAD_REQUEST/NOT_LOGGED_IN. */
        private JSONObject settingsRequest(Frame frame) throws IOException {
            if (userId == null) {
                send(new Frame(frame.command, frame.sequence, NOT_LOGGED_IN, null));
                return null;
            }
            try {
                return new JSONObject(new String(frame.body, Charset.forName("UTF-8")));
            } catch (JSONException e) {
                send(new Frame(frame.command, frame.sequence, BAD_REQUEST, null));
                return null;
            }
        }

        private void querySettings(Frame frame) throws IOException {
            JSONObject request = settingsRequest(frame);
            String user = userId;
            if (request == null || user == null) {
                return;
            }
            Settings stored = settingsOf(user);
            String type = request.optString("type");
            JSONArray ids = request.optJSONArray("ids");
            JSONObject reply = envelope();
            try {
                synchronized (stored) {
                    if ("common".equals(type)) {
                        reply.put("common", new JSONObject(stored.common));
                    } else if ("peer".equals(type)) {
                        reply.put("peer", stored.peers(ids));
                    } else if ("tribe".equals(type)) {
                        reply.put("tribe", stored.tribes(ids));
                    } else if ("extra".equals(type)) {
                        reply.put("extra", stored.extra(ids));
                    } else if ("all".equals(type)) {
                        reply.put("set", new JSONObject(stored.common));
                        reply.put("peer", stored.peers(null));
                        reply.put("tribe", stored.tribes(null));
                        reply.put("extra", stored.extra(null));
                    } else {
                        send(new Frame(frame.command, frame.sequence, BAD_REQUEST, null));
                        return;
                    }
                }
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            sendSettingsReply(frame, user, reply);
        }

        private void setSettings(Frame frame) throws IOException {
            JSONObject request = settingsRequest(frame);
            String user = userId;
            if (request == null || user == null) {
                return;
            }
            Settings stored = settingsOf(user);
            String type = request.optString("type");
            try {
                synchronized (stored) {
                    if ("common".equals(type) || "extra".equals(type)) {
                        JSONObject values = request.getJSONObject("values");
                        Iterator<String> keys = values.keys();
                        while (keys.hasNext()) {
                            String key = keys.next();
                            if ("common".equals(type)) {
                                stored.common.put(key, values.get(key));
                            } else {
                                stored.extra.put(key, values.getString(key));
                            }
                        }
                    } else if ("peer".equals(type)) {
                        stored.peers.put(request.getString("nick"), request.getInt("flag"));
                    } else if ("tribe".equals(type)) {
                        stored.tribes.put(request.getLong("tid"),
                                new int[] { request.getInt("flag"), request.getInt("atFlag") });
                    } else {
                        send(new Frame(frame.command, frame.sequence, BAD_REQUEST, null));
                        return;
                    }
                }
            } catch (JSONException e) {
                send(new Frame(frame.command, frame.sequence, BAD_REQUEST, null));
                return;
            }
            sendSettingsReply(frame, user, envelope());
        }

        private JSONObject envelope() {
            try {
                return new JSONObject().put("code", 0).put("message", "");
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }

        private void sendSettingsReply(Frame frame, String user, JSONObject json) throws IOException {
            UserInfoPacket reply = new UserInfoPacket();
            reply.setAccount(user);
            reply.setSignature(json.toString());
            send(new Frame(frame.command, frame.sequence, 0, reply.packData()));
        }

        /** Another login of the user took the session: tell this connection and close it. */
        void kickOff() {
            userId = null;
            NameValuePacket reason = new NameValuePacket();
            reason.setCode(KICKED_BY_NEW_LOGIN);
            reason.setName("logged in elsewhere");
            try {
                send(new Frame(ChannelDispatcher.CMD_KICKOFF, 0, 0, reason.packData()));
            } catch (IOException e) {
                // the client is gone already
            }
            close();
        }

        private void send(Frame frame) throws IOException {
            synchronized (out) {
                frame.write(out);
            }
        }

        void close() {
            try {
                socket.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }
}
