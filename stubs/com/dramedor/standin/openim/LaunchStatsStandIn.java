// Stand-in for the launch-statistics server that com.umeng.openim.LaunchScheduler posts to (setting "dramedor.openim.stat.url").
package com.dramedor.standin.openim;

import com.dramedor.standin.StandInHttp;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * In memory, on 127.0.0.1: keeps each JSON body posted to {@code app_launch} and {@code app_register}
 * (a header with an appkey, and a utdid) and answers {@code {"success":"ok"}}, a launch also with the
 * launch and tag policies it holds ({@link #setPolicies}, 0 at first: the app keeps its own);
 * a body without appkey or utdid answers {@code {"success":"fail"}}, any other path 404.
 */
public class LaunchStatsStandIn {

    public static final String SETTING = "dramedor.openim.stat.url";

    private final List<JSONObject> launches = new ArrayList<JSONObject>();
    private final List<JSONObject> registrations = new ArrayList<JSONObject>();
    private int launchPolicy;
    private int tagPolicy;
    private HttpServer server;

    /** Starts on a free port of 127.0.0.1 and points the setting at it. */
    public synchronized LaunchStatsStandIn start() throws IOException {
        server = StandInHttp.startLocal(new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        System.setProperty(SETTING, "http://127.0.0.1:" + server.getAddress().getPort() + "/");
        return this;
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** The policies answered to the next launch reports. */
    public synchronized void setPolicies(int launchPolicy, int tagPolicy) {
        this.launchPolicy = launchPolicy;
        this.tagPolicy = tagPolicy;
    }

    /** The launch reports received so far, in order. */
    public synchronized List<JSONObject> getLaunches() {
        return new ArrayList<JSONObject>(launches);
    }

    /** The registrations received so far, in order. */
    public synchronized List<JSONObject> getRegistrations() {
        return new ArrayList<JSONObject>(registrations);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        boolean launch = path.equals("/app_launch");
        if (!"POST".equals(exchange.getRequestMethod()) || !(launch || path.equals("/app_register"))) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        JSONObject reply = new JSONObject();
        try {
            JSONObject body = new JSONObject(new String(StandInHttp.readAll(exchange.getRequestBody()), "UTF-8"));
            JSONObject header = body.optJSONObject("header");
            if (header == null || header.optString("appkey").isEmpty() || body.optString("utdid").isEmpty()) {
                reply.put("success", "fail");
            } else {
                synchronized (this) {
                    (launch ? launches : registrations).add(body);
                    reply.put("success", "ok");
                    if (launch) {
                        reply.put("launch_policy", launchPolicy);
                        reply.put("tag_policy", tagPolicy);
                    }
                }
            }
        } catch (JSONException e) {
            exchange.sendResponseHeaders(400, -1);
            exchange.close();
            return;
        }
        byte[] out = reply.toString().getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, out.length);
        OutputStream os = exchange.getResponseBody();
        os.write(out);
        os.close();
    }
}
