/*
 * Stand-in for the ad SDK's ad server (not to be had): a plain HTTP server on loopback. start()
 * points the SDK at it (system property norvabex.ssp.server). It answers ad requests (/ad) with
 * ads built from the request: as many as asked (n), for the slot (cid) and request mode (md);
 * the slot's name picks the click target (download..., deeplink..., wx..., else a landing page),
 * and a JSON object after the name gives the ad's settings ("config"), e.g. a stay-mode reward:
 * reward-stay{"stayRewardMode":1,"stayDurationSeconds":5}.
 * Each ad's tracking URLs point back here (/track), with the SDK's placeholders in them. It takes
 * tracking calls and events (/event), grants coin rewards (/reward), serves apks (/apk/<package>)
 * and landing pages (/landing/<slot>), and keeps every request it got.
 */
package com.norvabex.sspserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public final class AdServer {
    private static HttpServer server;
    private static String baseUrl;
    private static final AtomicInteger impressions = new AtomicInteger();
    /** Every request received: path and query, in order. */
    public static final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    /** Starts the server (once) and points the SDK at it; returns its base URL. */
    public static synchronized String start() throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/", AdServer::handle);
            server.start();
            baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        }
        System.setProperty("norvabex.ssp.server", baseUrl);
        return baseUrl;
    }

    /** The requests received whose path starts with the prefix. */
    public static List<String> requests(String pathPrefix) {
        List<String> found = new ArrayList<>();
        synchronized (requests) {
            for (String request : requests) {
                if (request.startsWith(pathPrefix)) {
                    found.add(request);
                }
            }
        }
        return found;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        requests.add(query == null ? path : path + "?" + query);
        Map<String, String> params = parse(query);
        String type = "application/json";
        byte[] body;
        int status = 200;
        if (path.equals("/ad")) {
            body = ads(params).toString().getBytes("UTF-8");
        } else if (path.equals("/reward")) {
            body = "{\"code\":0}".getBytes("UTF-8");
        } else if (path.startsWith("/apk/")) {
            type = "application/vnd.android.package-archive";
            body = ("apk of " + path.substring(5)).getBytes("UTF-8");
        } else if (path.startsWith("/landing/")) {
            type = "text/html";
            body = ("<html><body>" + path.substring(9) + "</body></html>").getBytes("UTF-8");
        } else if (path.equals("/track") || path.equals("/event")) {
            body = "{}".getBytes("UTF-8");
        } else {
            status = 404;
            body = new byte[0];
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        }
        exchange.close();
    }

    private static Map<String, String> parse(String query) throws IOException {
        Map<String, String> params = new HashMap<>();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return params;
    }

    private static JSONObject ads(Map<String, String> params) {
        try {
            String slot = params.containsKey("cid") ? params.get("cid") : "";
            int settings = slot.indexOf('{');
            JSONObject config = new JSONObject(settings < 0 ? "{}" : slot.substring(settings));
            slot = settings < 0 ? slot : slot.substring(0, settings);
            String mode = params.containsKey("md") ? params.get("md") : "";
            int count = params.containsKey("n") ? Math.max(1, Integer.parseInt(params.get("n"))) : 1;
            long now = System.currentTimeMillis() / 1000;
            JSONArray ads = new JSONArray();
            for (int i = 0; i < count; i++) {
                ads.put(ad(slot, mode, i).put("config", config));
            }
            JSONObject adSlot = new JSONObject()
                    .put("orderItemStartTime", now)
                    .put("orderItemEndTime", now + 86400)
                    .put("ads", ads);
            return new JSONObject().put("adSlots", new JSONArray().put(adSlot));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject ad(String slot, String mode, int index) throws Exception {
        String adId = slot + "-" + (index + 1);
        String packageName = "com.example." + slot.replaceAll("[^A-Za-z0-9]", "");
        int deliverType = slot.startsWith("download") ? 3 : slot.startsWith("deeplink") ? 4 : slot.startsWith("wx") ? 5 : 2;
        String clickUrl = deliverType == 3 ? baseUrl + "/apk/" + packageName
                : deliverType == 5 ? new JSONObject().put("biz_params", new JSONObject().put("biz_params",
                "miniAppName=gh_" + slot + "&miniAppPath=" + java.net.URLEncoder.encode("pages/index?ad=" + adId, "UTF-8")
                        + "&miniProgramType=0")).toString()
                : baseUrl + "/landing/" + slot;
        JSONObject creative = new JSONObject()
                .put("renderType", "image")
                .put("portraitUrl", baseUrl + "/img/" + adId + ".png")
                .put("title", "Ad " + adId)
                .put("detailPage", baseUrl + "/landing/" + slot)
                .put("apkName", packageName)
                .put("deeplink", "example://" + slot + "/" + adId)
                .put("interactiveStyle", 1)
                .put("canGoBack", "1");
        if (mode.equals("reward")) {
            creative.put("videoUrl", baseUrl + "/video/" + adId + ".mp4");
        }
        JSONObject tracking = new JSONObject();
        for (String event : new String[]{"impression", "start", "click", "close", "complete", "installed"}) {
            tracking.put(event, new JSONObject().put("cupidTracking", new JSONArray().put(
                    baseUrl + "/track?e=" + event + "&id=__ADID__&imp=__IMPID__&ts=__TS__&os=__OS__")));
        }
        tracking.put("coinReward", new JSONObject().put("", new JSONArray().put(baseUrl + "/reward?id=__ADID__")));
        return new JSONObject()
                .put("adId", adId)
                .put("orderItemId", "o" + adId)
                .put("creativeId", "c" + adId)
                .put("impressionId", "imp" + impressions.incrementAndGet())
                .put("templateType", mode.equals("splash") ? "interstitial" : mode)
                .put("deliverType", deliverType)
                .put("renderType", deliverType == 3 ? 3 : 0)
                .put("clickUrl", clickUrl)
                .put("appName", "App " + slot)
                .put("wxAppId", "wx" + slot)
                .put("duration", 15)
                .put("rewardSeconds", 10)
                .put("rewardAmount", 10)
                .put("rewardMsg", "coins")
                .put("installEventType", 1)
                .put("creativeObject", creative)
                .put("tracking", tracking);
    }
}
