// Stand-in for the push server (TCMS) that TcmsCore connects to (setting "dramedor.tcms.push.address").
package com.dramedor.standin.tcms;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * In memory, on 127.0.0.1, plain: speaks TcmsCore's JSON lines. It answers the device's requests
 * from the clients it holds (one per device and app key: client id, app id, bound data, accounts,
 * tag) and sends a command to the connected device only when a test or run calls sendCommand,
 * keeping the replies. A client is made by the device's clientId request; register and the other
 * requests of an app key need it. Codes: 0 done, 203 no client for the app key (get a client id first),
 * 1 unknown app of a package.
 */
public class PushServerStandIn {

    public static final String SETTING = "dramedor.tcms.push.address";

    /** One client of the push service: an app key on a device. */
    public static final class Client {
        public final String clientId;
        public final String appId;
        public final String packageName;
        public boolean autoNotification;
        public String tag;
        public final Set<String> data = new HashSet<String>();
        public final Set<String> accounts = new HashSet<String>();

        Client(String clientId, String appId, String packageName) {
            this.clientId = clientId;
            this.appId = appId;
            this.packageName = packageName;
        }
    }

    /** A device's reply to a command: the handler's result code and data text. */
    public static final class Reply {
        public final int resultCode;
        public final String data;

        Reply(int resultCode, String data) {
            this.resultCode = resultCode;
            this.data = data;
        }
    }

    private final Map<String, Client> clients = new HashMap<String, Client>();
    private final Map<String, String> appIds = new HashMap<String, String>();
    private final Map<Integer, Reply> replies = new HashMap<Integer, Reply>();
    private ServerSocket server;
    private Writer device;
    private int nextSeq;
    private int nextClient;

    /** Starts on a free port of 127.0.0.1 and points the setting at it. */
    public synchronized PushServerStandIn start() throws IOException {
        server = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
        System.setProperty(SETTING, "127.0.0.1:" + server.getLocalPort());
        Thread accept = new Thread(new Runnable() {
            public void run() {
                try {
                    while (true) {
                        final Socket socket = server.accept();
                        new Thread(new Runnable() {
                            public void run() {
                                serve(socket);
                            }
                        }, "push-standin-conn").start();
                    }
                } catch (IOException closed) {
                    // stopped
                }
            }
        }, "push-standin");
        accept.setDaemon(true);
        accept.start();
        return this;
    }

    public synchronized void stop() throws IOException {
        server.close();
    }

    /** Waits until a device is connected; false when none came in time. */
    public synchronized boolean awaitDevice(long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (device == null && System.currentTimeMillis() < end) {
            wait(Math.max(1, end - System.currentTimeMillis()));
        }
        return device != null;
    }

    /** Sends the command to the connected device; its sequence number, to wait for the reply. */
    public synchronized int sendCommand(String command, String params) throws IOException, JSONException {
        int seq = ++nextSeq;
        JSONObject message = new JSONObject().put("seq", seq).put("command", command).put("params", params);
        device.write(message + "\n");
        device.flush();
        return seq;
    }

    /** The device's reply to command seq, or null when none came in time. */
    public synchronized Reply awaitReply(int seq, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!replies.containsKey(seq) && System.currentTimeMillis() < end) {
            wait(Math.max(1, end - System.currentTimeMillis()));
        }
        return replies.get(seq);
    }

    /** The client of appKey on device deviceId, or null. */
    public synchronized Client getClient(String deviceId, String appKey) {
        return clients.get(deviceId + "/" + appKey);
    }

    private void serve(Socket socket) {
        try {
            Writer out = new OutputStreamWriter(socket.getOutputStream(), "UTF-8");
            synchronized (this) {
                device = out;
                notifyAll();
            }
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
            String line;
            while ((line = in.readLine()) != null) {
                JSONObject message = new JSONObject(line);
                synchronized (this) {
                    if (message.has("seq")) {
                        replies.put(message.getInt("seq"), new Reply(message.getInt("resultCode"), message.optString("data", null)));
                        notifyAll();
                    } else {
                        JSONObject answer = answer(message).put("id", message.getInt("id"));
                        out.write(answer + "\n");
                        out.flush();
                    }
                }
            }
        } catch (Exception e) {
            // connection closed
        }
    }

    private JSONObject answer(JSONObject request) throws JSONException {
        String op = request.getString("op");
        String key = request.optString("deviceId") + "/" + request.optString("appKey");
        Client client = clients.get(key);
        JSONObject answer = new JSONObject().put("code", 0);
        if (op.equals("serverTime")) {
            return answer.put("data", System.currentTimeMillis());
        } else if (op.equals("heartbeat")) {
            return answer;
        } else if (op.equals("appInfo")) {
            for (Client c : clients.values()) {
                if (c.packageName.equals(request.optString("packageName"))) {
                    return answer.put("data", c.appId);
                }
            }
            return answer.put("code", 1).put("msg", "unknown app");
        } else if (op.equals("clientId")) {
            if (client == null) {
                String appKey = request.getString("appKey");
                if (!appIds.containsKey(appKey)) {
                    appIds.put(appKey, String.valueOf(appIds.size() + 1));
                }
                client = new Client("cid-" + (++nextClient), appIds.get(appKey), request.optString("packageName"));
                clients.put(key, client);
            }
            return answer.put("data", client.clientId);
        }
        if (client == null) {
            return answer.put("code", 203).put("msg", "no client for this app key");
        }
        if (op.equals("register")) {
            client.autoNotification = request.optBoolean("autoNotification");
            return answer.put("data", client.clientId);
        } else if (op.equals("status")) {
            return answer;
        } else if (op.equals("bind")) {
            client.data.add(request.getString("data"));
        } else if (op.equals("bindAccount")) {
            client.accounts.add(request.getString("account"));
        } else if (op.equals("unbindAccount")) {
            client.accounts.remove(request.getString("account"));
        } else if (op.equals("setTag")) {
            client.tag = request.getString("tag");
        } else {
            return answer.put("code", 1).put("msg", "unknown op " + op);
        }
        return answer;
    }
}
