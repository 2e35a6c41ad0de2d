/*
 * Stand-in for the usage/billing server of UsageReportApi (not served), on this machine (loopback).
 * Every call must carry the headers timestamp (milliseconds, within 5 minutes) and sign =
 * HMAC-SHA256 hex, under one of the usage-pay API keys it is given, of "timestamp=..[&token=..]"
 * (token only when sent); a refused call gets code 401. GET api/user/registered?account[&mobile]
 * registers the account and answers its token; GET api/device/usage?cid&bid&pid&mac (token needed)
 * answers the device's usage summed from its reported records; POST api/device/trial (form, token
 * needed) grants no trial quota (104001); POST api/usage/report (JSON) records each record once by
 * its record_uuid and answers code 200 with the device's usage. Nothing is paid here: billing model
 * 1 with every threshold -1 (no quota). Point the app at the URL start prints with selviro.usage.url.
 * Run: java ... com.selviro.ai.api.server.UsageServer [port] [keys file]
 */
package com.selviro.ai.api.server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class UsageServer {
    private static final long MAX_CLOCK_SKEW_MS = 300_000;
    private static final int TYPE_TIME = 1, TYPE_TOKEN = 2, TYPE_PIECE = 3;

    private final List<String> apiKeys;
    private final Map<String, String> tokenByAccount = new HashMap<>();
    /** Per device (mac): its number and its records by record_uuid as {counting_type, count_value}. */
    private final Map<String, Integer> deviceIds = new HashMap<>();
    private final Map<String, Map<String, long[]>> records = new HashMap<>();
    private HttpServer server;

    public UsageServer(List<String> apiKeys) {
        this.apiKeys = new ArrayList<>(apiKeys);
    }

    /** Starts on the loopback address; port 0 picks a free one. Returns the base URL (no trailing slash). */
    public String start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api/user/registered", ex -> serve(ex, false, this::registered));
        server.createContext("/api/device/usage", ex -> serve(ex, true, this::deviceUsage));
        server.createContext("/api/device/trial", ex -> serve(ex, true, q -> answer(104001, "no trial quota", Map.of("is_delivered", false))));
        server.createContext("/api/usage/report", ex -> serve(ex, false, null));
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        if (server != null) server.stop(0);
    }

    private interface Handler {
        Map<String, Object> handle(Map<String, String> params);
    }

    private synchronized void serve(HttpExchange ex, boolean needsToken, Handler handler) throws IOException {
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String token = ex.getRequestHeaders().getFirst("token");
        Map<String, Object> out;
        if (!signed(ex.getRequestHeaders().getFirst("timestamp"), token, ex.getRequestHeaders().getFirst("sign"))) {
            out = answer(401, "sign invalid", null);
        } else if ((needsToken || token != null) && !tokenByAccount.containsValue(token)) {
            out = answer(401, "token invalid", null);
        } else if (handler == null) {
            out = report(JsonParser.parseString(body).getAsJsonObject());
        } else {
            Map<String, String> params = KeyServer.query(ex.getRequestURI().getRawQuery());
            params.putAll(KeyServer.query(body));
            out = handler.handle(params);
        }
        byte[] bytes = new Gson().toJson(out).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private boolean signed(String timestamp, String token, String sign) {
        if (timestamp == null || sign == null) return false;
        try {
            if (Math.abs(System.currentTimeMillis() - Long.parseLong(timestamp)) > MAX_CLOCK_SKEW_MS) return false;
        } catch (NumberFormatException e) {
            return false;
        }
        String data = "timestamp=" + timestamp + (token == null ? "" : "&token=" + token);
        for (String key : apiKeys) {
            if (MessageDigest.isEqual(hmacHex(key, data).getBytes(StandardCharsets.UTF_8), sign.getBytes(StandardCharsets.UTF_8))) {
                return true;
            }
        }
        return false;
    }

    private Map<String, Object> registered(Map<String, String> q) {
        String account = q.get("account");
        if (account == null || account.isEmpty()) return answer(400, "account missing", null);
        String token = tokenByAccount.computeIfAbsent(account, a -> UUID.randomUUID().toString().replace("-", ""));
        return answer(200, "ok", Map.of("token", token));
    }

    private Map<String, Object> deviceUsage(Map<String, String> q) {
        String mac = q.get("mac");
        return mac == null || mac.isEmpty() ? answer(400, "mac missing", null) : answer(200, "ok", usageOf(mac));
    }

    private Map<String, Object> report(JsonObject request) {
        String mac = str(request, "mac");
        if (mac == null || mac.isEmpty() || !request.has("records")) return answer(400, "mac or records missing", null);
        Map<String, long[]> kept = records.computeIfAbsent(mac, m -> new LinkedHashMap<>());
        for (JsonElement e : request.getAsJsonArray("records")) {
            JsonObject r = e.getAsJsonObject();
            kept.putIfAbsent(str(r, "record_uuid"), new long[]{r.get("counting_type").getAsInt(), r.get("count_value").getAsLong()});
        }
        return answer(200, "ok", usageOf(mac));
    }

    /** The device's usage summed from its records, with no paid quota. */
    private Map<String, Object> usageOf(String mac) {
        long[] sums = new long[4];
        for (long[] r : records.getOrDefault(mac, Map.of()).values()) {
            if (r[0] >= TYPE_TIME && r[0] <= TYPE_PIECE) sums[(int) r[0]] += r[1];
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("device", Map.of("device_id", deviceIds.computeIfAbsent(mac, m -> deviceIds.size() + 1), "mac", mac, "device_name", ""));
        data.put("usage", Map.of("duration_usage", sums[TYPE_TIME], "token_usage", sums[TYPE_TOKEN], "photo_usage", sums[TYPE_PIECE]));
        data.put("threshold", Map.of("duration_threshold", -1, "token_threshold", -1, "photo_threshold", -1));
        data.put("billing", Map.of("billing_model", 1, "license_expires_at", 0));
        return data;
    }

    private static Map<String, Object> answer(int code, String msg, Object data) {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("code", code);
        out.put("msg", msg);
        if (data != null) out.put("data", data);
        return out;
    }

    private static String hmacHex(String key, String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder sb = new StringBuilder();
            for (byte b : mac.doFinal(data.getBytes(StandardCharsets.UTF_8))) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String str(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    public static void main(String[] args) throws IOException {
        Map<String, String> keys = KeyServer.loadKeys(args.length > 1 ? args[1] : KeyServer.DEFAULT_KEYS_FILE);
        UsageServer s = new UsageServer(List.of(keys.get("usage_pay_api_key"), keys.get("usage_pay_api_key_ifly")));
        System.out.println("usage server stand-in at " + s.start(args.length > 0 ? Integer.parseInt(args[0]) : 0));
    }
}
