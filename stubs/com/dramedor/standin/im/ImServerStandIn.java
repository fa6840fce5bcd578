// Stand-in for the IM server that the kit's channel core (ChannelDispatcher) logs in to; the kit reaches it through pref "login_success_address" (host:port, the address the login tries first). Runs in-process on 127.0.0.1, in memory: accounts, login, sessions, logout, tokens, each user's settings and blacklist, the auth codes of captcha checks, tribes and their members (TribeStandIn), and the messages, read times and typing states users send each other (with the history of messages, which its roaming service CloudStandIn answers from).
package com.dramedor.standin.im;

import com.alibaba.mobileim.channel.ChannelDispatcher;
import com.alibaba.mobileim.channel.ChannelDispatcher.Frame;
import com.alibaba.mobileim.channel.constant.WXType.WXAppTokenType;
import com.alibaba.mobileim.channel.constant.WXType.WXPwdType;
import com.alibaba.mobileim.channel.itf.mimsc.AccountInfoPacket;
import com.alibaba.mobileim.channel.itf.mimsc.CredentialPacket;
import com.alibaba.mobileim.channel.itf.mimsc.EmptyPacket;
import com.alibaba.mobileim.channel.itf.mimsc.ImRspGetToken;
import com.alibaba.mobileim.channel.itf.mimsc.KeyedListPacket;
import com.alibaba.mobileim.channel.itf.mimsc.TimestampedPacket;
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
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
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
    /** Web tokens handed out, to the user each was given to (ImHttpStandIn checks uploads with them). */
    private final Map<String, String> webTokens = new ConcurrentHashMap<String, String>();
    /** Every message record taken, in order; its name is the receiver, the sender is kept beside it. */
    private final List<Message> history = Collections.synchronizedList(new ArrayList<Message>());
    /** The cloud token given under each cloud unique key (the key names the user). */
    private final Map<String, String[]> cloudTokens = new ConcurrentHashMap<String, String[]>();
    /** The roaming service, answering CMD_CLOUD from the history. */
    private final CloudStandIn cloud = new CloudStandIn(this);
    /** The last read time each user confirmed, by user + "|" + the conversation key. */
    private final Map<String, Long> readTimes = new ConcurrentHashMap<String, Long>();
    /** Frames for users who were not logged in, sent after their next login. */
    private final Map<String, List<Frame>> waiting = new ConcurrentHashMap<String, List<Frame>>();
    /** Members of each tribe (tribe id as text), to whom tribe messages and read times go. */
    private final Map<String, Collection<String>> tribes = new ConcurrentHashMap<String, Collection<String>>();
    /** The tribe service (CMD_TRIBE), keeping the member lists above. */
    private final TribeStandIn tribeService = new TribeStandIn(tribes);
    /** Each user's blacklist (prefixed user ids). */
    private final Map<String, List<String>> blacklists = new ConcurrentHashMap<String, List<String>>();
    /** Auth code and auth image URL of each captcha biz code. */
    private final Map<String, String[]> authCodes = new ConcurrentHashMap<String, String[]>();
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

    /** Closes userId's connection as a server restart would; the session ends. */
    public void drop(String userId) {
        Client client = sessions.remove(userId);
        if (client != null) {
            client.close();
        }
    }

    /** The user a web token was given to, or null for a token this server did not give. */
    public String webTokenUser(String token) {
        return token == null ? null : webTokens.get(token);
    }

    /** The auth code the server takes for bizCode (CMD_AUTH_CODE), and the auth image it shows otherwise. */
    public void setAuthCode(String bizCode, String code, String imageUrl) {
        authCodes.put(bizCode, new String[] { code, imageUrl });
    }

    /** Makes members the members of tribe tid. */
    public void setTribeMembers(long tid, Collection<String> members) {
        tribes.put(String.valueOf(tid), new ArrayList<String>(members));
    }

    /** A message the server took: sender, conversation type (the packet's mode) and the record. */
    public static final class Message {
        public final String sender;
        public final int conversationType;
        public final com.alibaba.mobileim.channel.itf.mimsc.ChatMessage record;

        Message(String sender, int conversationType, com.alibaba.mobileim.channel.itf.mimsc.ChatMessage record) {
            this.sender = sender;
            this.conversationType = conversationType;
            this.record = record;
        }
    }

    /** The roaming (cloud) service of this server. */
    public CloudStandIn cloud() {
        return cloud;
    }

    /** {user, token} of a cloud unique key this server gave, or null. */
    String[] cloudToken(String uniqKey) {
        return uniqKey == null ? null : cloudTokens.get(uniqKey);
    }

    /** The time (s) up to which user read the conversation key (a peer, or "tribe" + id); 0 when never. */
    long readTime(String user, String key) {
        Long time = readTimes.get(account(user) + "|" + key);
        return time == null ? 0 : time;
    }

    /** The members of tribe tid (empty when unknown). */
    Collection<String> tribeMembers(String tid) {
        Collection<String> members = tribes.get(tid);
        return members == null ? new ArrayList<String>() : members;
    }

    /** Every message taken, oldest first. */
    List<Message> allHistory() {
        synchronized (history) {
            return new ArrayList<Message>(history);
        }
    }

    /** The messages userId sent or was sent (a tribe's messages under the tribe id), oldest first. */
    public List<Message> getHistory(String userId) {
        List<Message> found = new ArrayList<Message>();
        synchronized (history) {
            for (Message message : history) {
                if (account(userId).equals(account(message.sender)) || account(userId).equals(account(message.record.getName()))) {
                    found.add(message);
                }
            }
        }
        return found;
    }

    /** Sends frame to user now, or after the user's next login. */
    private void deliver(String name, Frame frame) {
        String user = account(name);
        Client client = sessions.get(user);
        if (client != null) {
            try {
                client.send(frame);
                return;
            } catch (IOException e) {
                // connection gone: keep the frame for the next login
            }
        }
        List<Frame> frames = waiting.get(user);
        if (frames == null) {
            waiting.putIfAbsent(user, Collections.synchronizedList(new ArrayList<Frame>()));
            frames = waiting.get(user);
        }
        frames.add(frame);
    }

    /**
     * The users a record named receiver reaches: the tribe's members but the sender, else the user
     * (named by its id, or by the kit's conversation id: the id after an 8-letter prefix such as cnhhupan).
     */
    private Collection<String> receivers(String receiver, String sender) {
        Collection<String> members = tribes.get(receiver);
        if (members == null) {
            String user = user(receiver);
            return user != null ? Collections.singletonList(user) : Collections.<String>emptyList();
        }
        List<String> others = new ArrayList<String>();
        for (String member : members) {
            if (!account(member).equals(account(sender))) {
                others.add(member);
            }
        }
        return others;
    }

    /** The account a user id names, the id itself when it names none. */
    private String account(String id) {
        String user = user(id);
        return user != null ? user : id;
    }

    /** The account id names (see receivers), or null. */
    private String user(String id) {
        if (id == null || passwords.containsKey(id)) {
            return id;
        }
        String bare = shortId(id);
        return passwords.containsKey(bare) ? bare : null;
    }

    /** A user id without its 8-letter account prefix (cntaobao, cnhhupan ...); the id itself when it has none. */
    static String shortId(String id) {
        return id.matches("(cn|en)[a-z]{6}.+") ? id.substring(8) : id;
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
                    sessions.remove(account(user), this);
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
            case ChannelDispatcher.CMD_MESSAGE:
                message(frame);
                break;
            case ChannelDispatcher.CMD_READ_CONFIRM:
                readConfirm(frame);
                break;
            case ChannelDispatcher.CMD_CLOUD:
                cloud(frame);
                break;
            case ChannelDispatcher.CMD_INPUT_STATUS:
                inputStatus(frame);
                break;
            case ChannelDispatcher.CMD_TRIBE:
                tribe(frame);
                break;
            case ChannelDispatcher.CMD_BLACKLIST_ADD:
            case ChannelDispatcher.CMD_BLACKLIST_DEL:
            case ChannelDispatcher.CMD_BLACKLIST_GET:
                blacklist(frame);
                break;
            case ChannelDispatcher.CMD_AUTH_CODE:
                authCode(frame);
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
            // the user is named as it logs in (its id, or its id with an 8-letter prefix)
            String user = credential.getAccount();
            String expected = passwords.get(account(user));
            if (expected == null) {
                send(new Frame(frame.command, frame.sequence, NO_SUCH_ACCOUNT, null));
                return;
            }
            String lastToken = accessTokens.get(user);
            if (credential.getMode() != WXPwdType.auth.getValue()) {
                // token kinds: the access token of the user's last login
                expected = lastToken;
            } else if (lastToken != null && lastToken.equals(credential.getPassword())) {
                // after a login the kit keeps the access token as the password it logs in again with
                expected = lastToken;
            }
            if (expected == null || !expected.equals(credential.getPassword())) {
                send(new Frame(frame.command, frame.sequence, WRONG_PASSWORD, null));
                return;
            }
            String token = newToken();
            accessTokens.put(user, token);
            userId = user;
            cloud.loggedIn(user);
            Client older = sessions.put(account(user), this);
            if (older != null && older != this) {
                older.kickOff();
            }
            AccountInfoPacket info = new AccountInfoPacket();
            info.setAccount(user);
            info.setToken(token);
            // connect flags: bit 0, this server takes push client ids (ImHttpStandIn's xpush/clientid)
            info.setSubFlag((byte) 1);
            info.setTimestamp(System.currentTimeMillis());
            send(new Frame(frame.command, frame.sequence, 0, info.packData()));
            List<Frame> held = waiting.remove(account(user));
            if (held != null) {
                synchronized (held) {
                    for (Frame pending : held) {
                        send(pending);
                    }
                }
            }
        }

        /** A tribe request (NameValuePacket: operation, JSON body) answered by the tribe service. */
        private void tribe(Frame frame) throws IOException {
            String user = userId;
            NameValuePacket request = new NameValuePacket();
            if (user == null || request.unpackData(frame.body) != 0) {
                send(new Frame(frame.command, frame.sequence, user == null ? NOT_LOGGED_IN : BAD_REQUEST, null));
                return;
            }
            com.alibaba.mobileim.channel.itf.mimsc.ImRspTribe reply = new com.alibaba.mobileim.channel.itf.mimsc.ImRspTribe();
            try {
                reply.setRspData(tribeService.answer(user, request.getCode(), new JSONObject(request.getName())).toString());
                reply.setErrorMessage("");
            } catch (TribeStandIn.Failure e) {
                reply.setRetcode(e.code);
                reply.setRspData("{}");
                reply.setErrorMessage(e.getMessage());
            } catch (JSONException e) {
                send(new Frame(frame.command, frame.sequence, BAD_REQUEST, null));
                return;
            }
            send(new Frame(frame.command, frame.sequence, 0, reply.packData()));
        }

        /** Blacklist add/remove ({uid}) and list ({begin, count}) of the logged-in user. */
        private void blacklist(Frame frame) throws IOException {
            JSONObject request = settingsRequest(frame);
            String user = userId;
            if (request == null || user == null) {
                return;
            }
            List<String> list = blacklists.get(user);
            if (list == null) {
                blacklists.putIfAbsent(user, Collections.synchronizedList(new ArrayList<String>()));
                list = blacklists.get(user);
            }
            synchronized (list) {
                if (frame.command == ChannelDispatcher.CMD_BLACKLIST_GET) {
                    int begin = Math.max(request.optInt("begin", 1), 1) - 1;
                    int end = Math.min(list.size(), begin + Math.max(request.optInt("count", list.size()), 0));
                    com.alibaba.mobileim.channel.itf.mimsc.CntRspGetblack reply = new com.alibaba.mobileim.channel.itf.mimsc.CntRspGetblack();
                    reply.setContactList(new ArrayList<String>(list.subList(Math.min(begin, end), end)));
                    reply.setCount(list.size());
                    send(new Frame(frame.command, frame.sequence, 0, reply.packData()));
                    return;
                }
                String uid = request.optString("uid");
                if (uid.isEmpty()) {
                    send(new Frame(frame.command, frame.sequence, BAD_REQUEST, null));
                    return;
                }
                com.alibaba.mobileim.channel.itf.mimsc.BlacklistReply reply;
                if (frame.command == ChannelDispatcher.CMD_BLACKLIST_ADD) {
                    if (!list.contains(uid)) {
                        list.add(uid);
                    }
                    reply = new com.alibaba.mobileim.channel.itf.mimsc.CntRspAddblack();
                } else {
                    list.remove(uid);
                    reply = new com.alibaba.mobileim.channel.itf.mimsc.CntRspDelblack();
                }
                reply.setContactId(uid);
                send(new Frame(frame.command, frame.sequence, 0, reply.packData()));
            }
        }

        /** An auth-code check ({biz, code}): retcode 0 for the code held for biz, else 1 and the image URL. */
        private void authCode(Frame frame) throws IOException {
            JSONObject request = settingsRequest(frame);
            if (request == null) {
                return;
            }
            String[] held = authCodes.get(request.optString("biz"));
            com.alibaba.mobileim.channel.itf.mimsc.MiscRspGetRequest reply = new com.alibaba.mobileim.channel.itf.mimsc.MiscRspGetRequest();
            if (held != null && held[0].equals(request.optString("code"))) {
                reply.setRspData(new EmptyPacket().packData());
            } else {
                com.alibaba.mobileim.channel.itf.mimsc.AuthCodeRsp image = new com.alibaba.mobileim.channel.itf.mimsc.AuthCodeRsp();
                image.setAuthUrl(held == null ? "" : held[1]);
                reply.setRetcode(1);
                reply.setRspData(image.packData());
            }
            send(new Frame(frame.command, frame.sequence, 0, reply.packData()));
        }

        /** A roaming request (NameValuePacket: command, JSON params) answered by the cloud service. */
        private void cloud(Frame frame) throws IOException {
            NameValuePacket request = new NameValuePacket();
            if (userId == null) {
                send(new Frame(frame.command, frame.sequence, NOT_LOGGED_IN, null));
                return;
            }
            NameValuePacket reply = new NameValuePacket();
            try {
                if (request.unpackData(frame.body) != 0) {
                    throw new JSONException("no packet");
                }
                JSONObject answer = cloud.answer(userId, request.getCode(), new JSONObject(request.getName()), false);
                reply.setCode(answer.getInt("code"));
                reply.setName(answer.toString());
            } catch (JSONException e) {
                send(new Frame(frame.command, frame.sequence, BAD_REQUEST, null));
                return;
            }
            send(new Frame(frame.command, frame.sequence, 0, reply.packData()));
        }

        /** Keeps each record and hands it to its receivers, naming the sender. */
        private void message(Frame frame) throws IOException {
            String user = userId;
            KeyedListPacket request = new KeyedListPacket();
            if (user == null) {
                send(new Frame(frame.command, frame.sequence, NOT_LOGGED_IN, null));
                return;
            }
            if (request.unpackData(frame.body) != 0 || request.getRecords() == null) {
                send(new Frame(frame.command, frame.sequence, BAD_REQUEST, null));
                return;
            }
            for (com.alibaba.mobileim.channel.itf.mimsc.ChatMessage record : request.getRecords()) {
                history.add(new Message(user, request.getMode(), record));
                com.alibaba.mobileim.channel.itf.mimsc.ChatMessage out = new com.alibaba.mobileim.channel.itf.mimsc.ChatMessage();
                out.setName(user);
                out.setKind(record.getKind());
                out.setLevel(record.getLevel());
                out.setTimestamp(record.getTimestamp());
                out.setOffset(record.getOffset());
                out.setPayload(record.getPayload());
                KeyedListPacket push = new KeyedListPacket();
                push.setMode(request.getMode());
                push.setRecords(new ArrayList<com.alibaba.mobileim.channel.itf.mimsc.ChatMessage>(Collections.singletonList(out)));
                for (String receiver : receivers(record.getName(), user)) {
                    deliver(receiver, new Frame(ChannelDispatcher.CMD_MESSAGE, 0, 0, push.packData()));
                }
            }
            send(new Frame(frame.command, frame.sequence, 0, new EmptyPacket().packData()));
        }

        /** A read time goes to the peer (key = the reader) or to the tribe's other members. */
        private void readConfirm(Frame frame) throws IOException {
            String user = userId;
            TimestampedPacket request = new TimestampedPacket();
            if (user == null || request.unpackData(frame.body) != 0) {
                send(new Frame(frame.command, frame.sequence, user == null ? NOT_LOGGED_IN : BAD_REQUEST, null));
                return;
            }
            String key = request.getKey();
            readTimes.put(account(user) + "|" + key, request.getTimestamp());
            boolean tribe = key != null && key.startsWith("tribe");
            TimestampedPacket push = new TimestampedPacket();
            push.setKey(tribe ? key : user);
            push.setTimestamp(request.getTimestamp());
            for (String receiver : receivers(tribe ? key.substring(5) : key, user)) {
                deliver(receiver, new Frame(ChannelDispatcher.CMD_READ_CONFIRM, 0, 0, push.packData()));
            }
            send(new Frame(frame.command, frame.sequence, 0, new EmptyPacket().packData()));
        }

        /** A typing state goes to the peer only while the peer is logged in. */
        private void inputStatus(Frame frame) throws IOException {
            String user = userId;
            NameValuePacket request = new NameValuePacket();
            if (user == null || request.unpackData(frame.body) != 0) {
                send(new Frame(frame.command, frame.sequence, user == null ? NOT_LOGGED_IN : BAD_REQUEST, null));
                return;
            }
            NameValuePacket push = new NameValuePacket();
            push.setCode(request.getCode());
            push.setName(user);
            String peerId = user(request.getName());
            Client peer = peerId == null ? null : sessions.get(peerId);
            if (peer != null) {
                peer.send(new Frame(ChannelDispatcher.CMD_INPUT_STATUS, 0, 0, push.packData()));
            }
            send(new Frame(frame.command, frame.sequence, 0, new EmptyPacket().packData()));
        }

        private void logout(Frame frame) throws IOException {
            String user = userId;
            if (user == null) {
                send(new Frame(frame.command, frame.sequence, NOT_LOGGED_IN, null));
                return;
            }
            sessions.remove(account(user), this);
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
                    String webToken = newToken();
                    webTokens.put(webToken, user);
                    json.put("wx_web_token", webToken);
                } else if (request.getCode() == WXAppTokenType.signToken.getValue()
                        || request.getCode() == WXAppTokenType.cloudSync.getValue()) {
                    String uniqKey = user + "-" + request.getCode();
                    String cloudToken = newToken();
                    cloudTokens.put(uniqKey, new String[] { user, cloudToken });
                    json.put("uniqkey", uniqKey);
                    json.put("token", cloudToken);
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
