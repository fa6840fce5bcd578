// Stand-in for the IM kit's hot-patch server that HotPatchManager asks (setting "dramedor.im.hotpatch.url").
package com.dramedor.standin.hotpatch;

import com.dramedor.standin.StandInHttp;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * In memory, on 127.0.0.1: GET patchinfo?appkey=K&version=V answers, for the patch it was given for
 * K and V ({@link #offerPatch}), {"retcode":1,"url":the file's URL,"md5":the md5 given with it,
 * "patchver":its version}; for K and V ordered removed ({@link #withdraw}) {"retcode":2}; else
 * {"retcode":0} (keep the local patch). GET patch/N.apk answers the file's bytes; other paths 404.
 */
public class HotPatchStandIn {

    public static final String SETTING = "dramedor.im.hotpatch.url";

    private static final class Patch {
        final byte[] file;
        final String md5;
        final int version;

        Patch(byte[] file, String md5, int version) {
            this.file = file;
            this.md5 = md5;
            this.version = version;
        }
    }

    /** Patches by "appkey/version"; null: removed. */
    private final Map<String, Patch> patches = new LinkedHashMap<String, Patch>();
    private final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
    private HttpServer server;

    /** Starts on a free port of 127.0.0.1 and points the setting at its patchinfo. */
    public synchronized HotPatchStandIn start() throws IOException {
        server = StandInHttp.startLocal(new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        System.setProperty(SETTING, getPatchInfoUrl());
        return this;
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public String getPatchInfoUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/patchinfo";
    }

    /** A patch file for the app key's main version, with the md5 the server states for it. */
    public synchronized void offerPatch(String appKey, String version, byte[] file, String md5, int patchVersion) {
        patches.put(appKey + "/" + version, new Patch(file, md5, patchVersion));
    }

    /** Orders the installed patch of the app key's main version removed. */
    public synchronized void withdraw(String appKey, String version) {
        patches.put(appKey + "/" + version, null);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = StandInHttp.form(exchange.getRequestURI().getRawQuery());
        byte[] out = null;
        synchronized (this) {
            if (path.equals("/patchinfo")) {
                String key = query.get("appkey") + "/" + query.get("version");
                StringBuilder json = new StringBuilder();
                if (!patches.containsKey(key)) {
                    json.append("{\"retcode\":0}");
                } else if (patches.get(key) == null) {
                    json.append("{\"retcode\":2}");
                } else {
                    Patch patch = patches.get(key);
                    String name = (files.size() + 1) + ".apk";
                    files.put(name, patch.file);
                    json.append("{\"retcode\":1,\"url\":\"").append(getPatchInfoUrl().replace("patchinfo", "patch/" + name))
                            .append("\",\"md5\":\"").append(patch.md5).append("\",\"patchver\":").append(patch.version).append('}');
                }
                out = json.toString().getBytes("UTF-8");
            } else if (path.startsWith("/patch/")) {
                out = files.get(path.substring("/patch/".length()));
            }
        }
        if (out == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.sendResponseHeaders(200, out.length);
        OutputStream os = exchange.getResponseBody();
        os.write(out);
        os.close();
    }
}
