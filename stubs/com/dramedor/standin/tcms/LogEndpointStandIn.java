// Stand-in for the push service's (TCMS) log endpoint that TcmsClient.uploadLog posts to (setting "dramedor.tcms.log.url").
package com.dramedor.standin.tcms;

import com.dramedor.standin.StandInHttp;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * In memory, on 127.0.0.1: keeps each log posted to {@code log/upload} (form clientId, log) and
 * answers HTTP 200; a post without both fields answers 400, any other path 404.
 */
public class LogEndpointStandIn {

    public static final String SETTING = "dramedor.tcms.log.url";

    /** One upload: the client it came from and its text. */
    public static final class Upload {
        public final String clientId;
        public final String log;

        Upload(String clientId, String log) {
            this.clientId = clientId;
            this.log = log;
        }
    }

    private final List<Upload> uploads = new ArrayList<Upload>();
    private HttpServer server;

    /** Starts on a free port of 127.0.0.1 and points the setting at its log/upload. */
    public synchronized LogEndpointStandIn start() throws IOException {
        server = StandInHttp.startLocal(new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        System.setProperty(SETTING, "http://127.0.0.1:" + server.getAddress().getPort() + "/log/upload");
        return this;
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** The uploads received so far, in order. */
    public synchronized List<Upload> getUploads() {
        return new ArrayList<Upload>(uploads);
    }

    private void serve(HttpExchange exchange) throws IOException {
        int status = 404;
        if (exchange.getRequestURI().getPath().equals("/log/upload") && "POST".equals(exchange.getRequestMethod())) {
            Map<String, String> form = StandInHttp.form(new String(StandInHttp.readAll(exchange.getRequestBody()), "UTF-8"));
            status = 400;
            if (form.get("clientId") != null && form.get("log") != null) {
                synchronized (this) {
                    uploads.add(new Upload(form.get("clientId"), form.get("log")));
                }
                status = 200;
            }
        }
        exchange.sendResponseHeaders(status, -1);
        exchange.close();
    }
}
