// Stand-in for the shop's commodity-info service that the IM kit's goods cards ask (ItemMatcher's
// query URL, setting "dramedor.im.commodity.url"). Runs in-process on 127.0.0.1, in memory: the items
// it was given and their pictures.
package com.dramedor.standin.goods;

import com.dramedor.standin.StandInHttp;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * GET tbskip/commodityInfo.do?realm=mobile&unick=NICK&id=ITEM (the id argument of the kit's item
 * rule, res/raw/aliwx_itemmatch.xml) answers the item it was given ({@link #putItem}) as
 * {status: 0, name, picUrl, online, priceAsString, pricingAsString, postFeeAsString, salesCount},
 * or {status: 1} for an item it does not hold. GET pic/ITEM answers the item's picture bytes.
 */
public class CommodityStandIn {

    public static final String SETTING = "dramedor.im.commodity.url";
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private final Map<String, JSONObject> items = new LinkedHashMap<String, JSONObject>();
    private final Map<String, byte[]> pictures = new LinkedHashMap<String, byte[]>();
    private HttpServer server;

    /** Starts on a free port of 127.0.0.1 and points the setting at it. */
    public synchronized CommodityStandIn start() throws IOException {
        server = StandInHttp.startLocal(new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        System.setProperty(SETTING, getBaseUrl() + "tbskip/commodityInfo.do?realm=mobile&unick=");
        return this;
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** An item on sale (online 1) or off (0), its prices as text, and its picture (served at pic/ID). */
    public synchronized void putItem(String id, String name, int online, String price, String pricing, String postFee,
            int salesCount, byte[] picture) {
        try {
            items.put(id, new JSONObject().put("status", 0).put("name", name).put("online", online)
                    .put("priceAsString", price).put("pricingAsString", pricing).put("postFeeAsString", postFee)
                    .put("salesCount", salesCount).put("picUrl", getBaseUrl() + "pic/" + id));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        pictures.put(id, picture);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = StandInHttp.form(exchange.getRequestURI().getRawQuery());
        byte[] body;
        synchronized (this) {
            if (path.equals("/tbskip/commodityInfo.do")) {
                JSONObject item = items.get(query.get("id"));
                body = (item != null ? item.toString() : "{\"status\":1}").getBytes(UTF8);
            } else if (path.startsWith("/pic/") && pictures.get(path.substring(5)) != null) {
                body = pictures.get(path.substring(5));
            } else {
                body = null;
            }
        }
        exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        if (body != null) {
            out.write(body);
        }
        out.close();
    }
}
