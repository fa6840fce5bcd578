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
 * In memory, on 127.0.0.1: keeps each log posted to {@code log/upload} (form clientId, log), and
 * each file of a multipart post there, and answers HTTP 200; a post without both fields or without
 * a file answers 400, any other path 404.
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

    /** One file posted as a multipart part (the push service's log archives and diagnosis zips). */
    public static final class FileUpload {
        public final String fileName;
        public final byte[] content;

        FileUpload(String fileName, byte[] content) {
            this.fileName = fileName;
            this.content = content;
        }
    }

    private final List<Upload> uploads = new ArrayList<Upload>();
    private final List<FileUpload> files = new ArrayList<FileUpload>();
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

    /** The files received so far, in order. */
    public synchronized List<FileUpload> getFiles() {
        return new ArrayList<FileUpload>(files);
    }

    private void serve(HttpExchange exchange) throws IOException {
        int status = 404;
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (exchange.getRequestURI().getPath().equals("/log/upload") && "POST".equals(exchange.getRequestMethod())
                && type != null && type.startsWith("multipart/form-data; boundary=")) {
            // one file per part named with a filename; 400 when there is none
            String body = new String(StandInHttp.readAll(exchange.getRequestBody()), "ISO-8859-1");
            String boundary = "--" + type.substring(type.indexOf('=') + 1);
            status = 400;
            for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
                int headEnd = part.indexOf("\r\n\r\n");
                int name = part.indexOf("filename=\"");
                if (headEnd < 0 || name < 0 || name > headEnd) {
                    continue;
                }
                String fileName = part.substring(name + 10, part.indexOf('"', name + 10));
                String content = part.substring(headEnd + 4, part.length() - 2);
                synchronized (this) {
                    files.add(new FileUpload(fileName, content.getBytes("ISO-8859-1")));
                }
                status = 200;
            }
        } else if (exchange.getRequestURI().getPath().equals("/log/upload") && "POST".equals(exchange.getRequestMethod())) {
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
