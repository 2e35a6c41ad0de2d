/*
 * Stand-in for the AI key server (not served), on this machine (loopback). GET /secret/key with
 * app_id, key_os_type (1), timestamp (seconds, within 5 minutes) and sign; the signature is checked
 * the way SecretUtil.genReverseSignature makes it, with this server's app secret. It answers
 * {"errorCode":0,"data":{"appConfig":{"salt":..},"secretKeyList":[{"secretId","secretKey"}]}},
 * each key AES-256-GCM encrypted (12-byte IV first, base64url) under HMAC-SHA256(app secret, salt),
 * the salt new for each server; a refused request gets errorCode 401 (signature), 403 (app) or
 * 400 (parameters). Run: java ... com.selviro.ai.api.server.KeyServer [port] [keys file]; the app
 * id and secret come from the same settings as the key_jni stand-in (selviro.key.app_id /
 * SELVIRO_KEY_APP_ID, selviro.key.app_secret / SELVIRO_KEY_APP_SECRET); point the app at the URL
 * it prints with selviro.keyserver.url / SELVIRO_KEYSERVER_URL.
 */
package com.selviro.ai.api.server;

import com.google.gson.Gson;
import com.selviro.ai.util.SecretUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class KeyServer {
    public static final String DEFAULT_KEYS_FILE = "stubs/keyserver/test-keys.properties";
    private static final long MAX_CLOCK_SKEW_SECONDS = 300;

    private final String appId;
    private final String appSecret;
    private final Map<String, String> keys;
    private final String salt;
    private final SecureRandom random = new SecureRandom();
    private HttpServer server;
    private volatile int refusedCount;

    public KeyServer(String appId, String appSecret, Map<String, String> keys) {
        this.appId = appId;
        this.appSecret = appSecret;
        this.keys = new LinkedHashMap<>(keys);
        byte[] s = new byte[16];
        random.nextBytes(s);
        this.salt = Base64.getUrlEncoder().withoutPadding().encodeToString(s);
    }

    public static Map<String, String> loadKeys(String file) throws IOException {
        Properties p = new Properties();
        try (InputStreamReader in = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            p.load(in);
        }
        Map<String, String> keys = new LinkedHashMap<>();
        for (String name : p.stringPropertyNames()) keys.put(name, p.getProperty(name));
        return keys;
    }

    /** Starts on the loopback address; port 0 picks a free one. Returns the base URL. */
    public String start(int port) throws IOException {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        server = HttpServer.create(new InetSocketAddress(loopback, port), 0);
        server.createContext("/secret/key", this::handle);
        server.start();
        return "http://" + loopback.getHostAddress() + ":" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        if (server != null) server.stop(0);
    }

    public int getRefusedCount() {
        return refusedCount;
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> q = query(exchange.getRequestURI().getRawQuery());
        Map<String, Object> body = new LinkedHashMap<>();
        int error = check(q);
        if (error != 0) {
            refusedCount++;
            body.put("errorCode", error);
            body.put("message", error == 401 ? "signature mismatch" : error == 403 ? "unknown app" : "bad parameters");
        } else {
            List<Map<String, String>> list = new ArrayList<>();
            String only = q.get("secret_id");
            for (Map.Entry<String, String> e : keys.entrySet()) {
                if (only != null && !only.isEmpty() && !only.equals(e.getKey())) continue;
                Map<String, String> item = new LinkedHashMap<>();
                item.put("secretId", e.getKey());
                item.put("secretKey", encrypt(e.getValue()));
                list.add(item);
            }
            Map<String, Object> appConfig = new LinkedHashMap<>();
            appConfig.put("salt", salt);
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("appConfig", appConfig);
            data.put("secretKeyList", list);
            body.put("errorCode", 0);
            body.put("message", "ok");
            body.put("data", data);
        }
        byte[] out = new Gson().toJson(body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private int check(Map<String, String> q) {
        String sign = q.get("sign");
        String ts = q.get("timestamp");
        if (sign == null || ts == null || !"1".equals(q.get("key_os_type"))) return 400;
        long timestamp;
        try {
            timestamp = Long.parseLong(ts);
        } catch (NumberFormatException e) {
            return 400;
        }
        if (Math.abs(System.currentTimeMillis() / 1000 - timestamp) > MAX_CLOCK_SKEW_SECONDS) return 400;
        if (appId == null || !appId.equals(q.get("app_id"))) return 403;
        Map<String, String> signed = new HashMap<>();
        signed.put("app_id", q.get("app_id"));
        signed.put("key_os_type", q.get("key_os_type"));
        signed.put("timestamp", ts);
        String expected = SecretUtil.genReverseSignature(signed, appSecret);
        boolean ok = !expected.isEmpty() && MessageDigest.isEqual(expected.getBytes(StandardCharsets.UTF_8),
                sign.getBytes(StandardCharsets.UTF_8));
        return ok ? 0 : 401;
    }

    private String encrypt(String plain) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(appSecret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            byte[] key = mac.doFinal(salt.getBytes(StandardCharsets.UTF_8));
            byte[] iv = new byte[12];
            random.nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, iv));
            byte[] ct = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
            byte[] all = new byte[iv.length + ct.length];
            System.arraycopy(iv, 0, all, 0, iv.length);
            System.arraycopy(ct, 0, all, iv.length, ct.length);
            return Base64.getUrlEncoder().withoutPadding().encodeToString(all);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String part : raw.split("&")) {
            int i = part.indexOf('=');
            if (i <= 0) continue;
            q.put(URLDecoder.decode(part.substring(0, i), StandardCharsets.UTF_8),
                    URLDecoder.decode(part.substring(i + 1), StandardCharsets.UTF_8));
        }
        return q;
    }

    private static String setting(String property, String variable) {
        String v = System.getProperty(property);
        return v != null ? v : System.getenv(variable);
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        String file = args.length > 1 ? args[1] : DEFAULT_KEYS_FILE;
        KeyServer s = new KeyServer(setting("selviro.key.app_id", "SELVIRO_KEY_APP_ID"),
                setting("selviro.key.app_secret", "SELVIRO_KEY_APP_SECRET"), loadKeys(file));
        System.out.println("key server stand-in at " + s.start(port));
    }
}
