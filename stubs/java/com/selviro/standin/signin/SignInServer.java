// Stand-in for the host app's backend (Address.HOST: sign-in, account, products, ads, firmware
// info). Not the real server: a small HTTP server on this machine serving the paths that
// com.selviro.yisheng.base.Api declares, with users, ads, products and firmware from
// stubs/signin/data.json and placeholder files from stubs/signin/files.
package com.selviro.standin.signin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.time.Instant;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.MultipartReader;
import okio.Buffer;
import okio.Okio;

/**
 * Envelope: {"errorCode", "message", "data"}, errorCode 0 = ok, other codes as the app's
 * CodeParseUtil knows them. Every /api/ call must carry the headers "time" (seconds) and "sign"
 * (HMAC-SHA1 of key+time under key, hex); signed-in calls carry "token" (an unknown token gives
 * 1003). Passwords arrive as HMAC-SHA1(password, key). SMS codes are random; they are printed and
 * can be read at GET /standin/sms?phone=... . Start: {@code java ... SignInServer [port] [dataDir]}
 * (port 0 = any free port) or {@link #startLocal()}.
 */
public class SignInServer {
    private static final String PHONE = "1\\d{10}";
    private static final long CODE_LIFETIME_S = 300;
    private static final long CODE_RESEND_S = 60;

    private final String key;
    private final long signWindow;
    private final File dataDir;
    private final File uploadDir;
    private final JsonObject data;
    private final Map<String, User> usersByName = new ConcurrentHashMap<>();
    private final Map<String, User> usersByUid = new ConcurrentHashMap<>();
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    private final Map<String, Code> codes = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final Gson gson = new Gson();
    private HttpServer server;
    private String baseUrl;
    private int nextUid = 20001;

    static class User {
        String uid, userName, nickName = "", iconUrl = "", pwdHash, openId;
    }

    static class Code {
        String code, type;
        long sentAt;
    }

    static class Reply extends RuntimeException {
        final int code;

        Reply(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    public SignInServer(File dataDir) throws IOException {
        this.dataDir = dataDir;
        data = gson.fromJson(new String(Files.readAllBytes(new File(dataDir, "data.json").toPath()), StandardCharsets.UTF_8), JsonObject.class);
        key = data.get("key").getAsString();
        signWindow = data.get("signWindowSeconds").getAsLong();
        for (JsonElement e : data.getAsJsonArray("users")) {
            JsonObject o = e.getAsJsonObject();
            User u = new User();
            u.uid = o.get("uid").getAsString();
            u.userName = o.get("userName").getAsString();
            u.nickName = o.get("nickName").getAsString();
            u.pwdHash = hmac(o.get("password").getAsString());
            add(u);
        }
        uploadDir = Files.createTempDirectory("signin-uploads").toFile();
    }

    /** Listens on the loopback interface; returns the base URL (ending with "/"). */
    public String start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "signin-standin");
            t.setDaemon(true);
            return t;
        }));
        server.start();
        baseUrl = "http://localhost:" + server.getAddress().getPort() + "/";
        return baseUrl;
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * Starts one stand-in per JVM (data from system property "signin.data", default
     * stubs/signin; port from "signin.port", default any free one) and points the app at it by
     * setting the system property "yisheng.host", which Address.HOST reads. Later calls return
     * the same URL.
     */
    public static synchronized String startLocal() throws IOException {
        String running = System.getProperty("signin.running");
        if (running != null) {
            return running;
        }
        SignInServer s = new SignInServer(new File(System.getProperty("signin.data", "stubs/signin")));
        String url = s.start(Integer.getInteger("signin.port", 0));
        System.setProperty("signin.running", url);
        System.setProperty("yisheng.host", url);
        return url;
    }

    public static void main(String[] args) throws IOException {
        SignInServer s = new SignInServer(new File(args.length > 1 ? args[1] : "stubs/signin"));
        String url = s.start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Sign-in stand-in at " + url + "  (run the app with -Dyisheng.host=" + url + ")");
    }

    private void add(User u) {
        usersByName.put(u.userName, u);
        usersByUid.put(u.uid, u);
    }

    String hmac(String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            StringBuilder sb = new StringBuilder();
            for (byte b : mac.doFinal(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        try {
            if (path.startsWith("/files/")) {
                serveFile(ex, new File(dataDir, "files"), path.substring("/files/".length()));
            } else if (path.startsWith("/uploads/")) {
                serveFile(ex, uploadDir, path.substring("/uploads/".length()));
            } else if (path.equals("/standin/sms")) {
                Map<String, String> q = parseForm(ex.getRequestURI().getRawQuery());
                Code c = null;
                for (Map.Entry<String, Code> e : codes.entrySet()) {
                    if (e.getKey().startsWith(q.get("phone") + "/") && (c == null || e.getValue().sentAt >= c.sentAt)) {
                        c = e.getValue();
                    }
                }
                send(ex, c == null ? 404 : 200, "text/plain", (c == null ? "" : c.code).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/api/") && ex.getRequestMethod().equals("POST")) {
                Object result;
                try {
                    result = api(ex, path.substring(5));
                    reply(ex, 0, "ok", result);
                } catch (Reply r) {
                    reply(ex, r.code, r.getMessage(), null);
                }
            } else {
                send(ex, 404, "text/plain", new byte[0]);
            }
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private Object api(HttpExchange ex, String call) throws IOException {
        String time = ex.getRequestHeaders().getFirst("time");
        String sign = ex.getRequestHeaders().getFirst("sign");
        if (empty(time)) throw new Reply(1008, "header time missing");
        if (empty(sign)) throw new Reply(1009, "header sign missing");
        long t;
        try {
            t = Long.parseLong(time);
        } catch (NumberFormatException e) {
            throw new Reply(1010, "bad time");
        }
        if (Math.abs(Instant.now().getEpochSecond() - t) > signWindow || !hmac(key + time).equals(sign)) {
            throw new Reply(1010, "bad sign");
        }
        String contentType = ex.getRequestHeaders().getFirst("Content-Type");
        if (call.equals("upload/pic")) {
            return upload(ex, contentType);
        }
        Map<String, String> f = parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String token = ex.getRequestHeaders().getFirst("token");
        switch (call) {
            case "user/login": {
                need(f, "loginType", 2012);
                User u = usersByName.get(need(f, "username", 2000));
                String pwd = need(f, "pwd", 2020);
                if (u == null) throw new Reply(2003, "no such account");
                if (!pwd.equals(u.pwdHash)) throw new Reply(2025, "wrong password");
                return session(u);
            }
            case "user/register": {
                String name = need(f, "username", 2000);
                if (!name.matches(PHONE)) throw new Reply(2005, "bad phone number");
                checkCode(name, "1", need(f, "code", 2001));
                if (usersByName.containsKey(name)) throw new Reply(2002, "account exists");
                User u = newUser(name);
                u.pwdHash = need(f, "pwd", 2020);
                add(u);
                return null;
            }
            case "sms/send": {
                need(f, "lang", 1000);
                String phone = f.get("phoneNumOrEmail");
                if (empty(phone) || !phone.matches(PHONE)) throw new Reply(2005, "bad phone number");
                String type = need(f, "vcodeType", 2004);
                if (type.equals("1") && usersByName.containsKey(phone)) throw new Reply(2002, "account exists");
                if (type.equals("2") && !usersByName.containsKey(phone)) throw new Reply(2003, "no such account");
                if (type.equals("3") && usersByName.containsKey(phone)) throw new Reply(2034, "account exists");
                if (!type.matches("[123]")) throw new Reply(2004, "bad code type");
                Code old = codes.get(phone + "/" + type);
                long now = Instant.now().getEpochSecond();
                if (old != null && now - old.sentAt < CODE_RESEND_S) throw new Reply(2014, "wait a minute");
                Code c = new Code();
                c.code = String.format("%06d", random.nextInt(1000000));
                c.type = type;
                c.sentAt = now;
                codes.put(phone + "/" + type, c);
                System.out.println("[signin stand-in] SMS to " + phone + " (type " + type + "): " + c.code);
                return null;
            }
            case "user/forgetPwd": {
                String phone = need(f, "phoneNumOrEmail", 2000);
                checkCode(phone, "2", need(f, "vcode", 2001));
                String pwd = need(f, "newPwd", 2036);
                if (!pwd.equals(need(f, "surePwd", 2021))) throw new Reply(2022, "passwords differ");
                User u = usersByName.get(phone);
                if (u == null) throw new Reply(2003, "no such account");
                u.pwdHash = pwd;
                return null;
            }
            case "user/guest": {
                need(f, "loginType", 2012);
                String uuid = need(f, "uuid", 2011);
                User u = newUser("guest_" + uuid.replace("-", "").substring(0, 8));
                add(u);
                return session(u);
            }
            case "user/third": {
                String openId = need(f, "openid", 2015);
                need(f, "fromtype", 2016);
                for (User u : usersByUid.values()) {
                    if (openId.equals(u.openId)) return session(u);
                }
                User u = newUser("third_" + openId);
                u.openId = openId;
                u.nickName = f.getOrDefault("nickname", "");
                u.iconUrl = f.getOrDefault("urlstr", "");
                add(u);
                return session(u);
            }
            case "user/logout":
                user(token);
                tokens.remove(token);
                return null;
            case "user/info": {
                User self = user(token);
                String uid = f.get("uid");
                User u = empty(uid) ? self : usersByUid.get(uid);
                if (u == null) throw new Reply(2030, "no such user");
                Map<String, Object> out = new LinkedHashMap<>();
                out.put("userInfo", info(u));
                return out;
            }
            case "product/info":
                user(token);
                return firmware(need(f, "pid", 2052));
            case "user/edit": {
                User u = user(token);
                // Fields left out keep their value.
                if (f.containsKey("headImgUrl")) u.iconUrl = f.get("headImgUrl");
                if (f.containsKey("nickName")) u.nickName = f.get("nickName");
                return null;
            }
            case "user/editAccount": {
                User u = user(token);
                String phone = f.get("phoneNumOrEmail");
                if (empty(phone) || !phone.matches(PHONE)) throw new Reply(2005, "bad phone number");
                checkCode(phone, "3", need(f, "vcode", 2001));
                if (usersByName.containsKey(phone)) throw new Reply(2034, "account exists");
                usersByName.remove(u.userName);
                u.userName = phone;
                usersByName.put(phone, u);
                return null;
            }
            case "user/editPassword": {
                User u = user(token);
                String old = need(f, "oldPwd", 2040);
                String pwd = need(f, "newPwd", 2036);
                if (!old.equals(u.pwdHash)) throw new Reply(2038, "wrong old password");
                u.pwdHash = pwd;
                return null;
            }
            case "user/logoff": {
                User u = user(token);
                usersByName.remove(u.userName);
                usersByUid.remove(u.uid);
                tokens.values().removeIf(u.uid::equals);
                return null;
            }
            case "ad/list": {
                user(token);
                JsonArray out = new JsonArray();
                for (JsonElement e : data.getAsJsonArray("ads")) {
                    JsonObject o = e.getAsJsonObject().deepCopy();
                    o.addProperty("image", baseUrl + o.get("image").getAsString());
                    out.add(o);
                }
                return out;
            }
            case "product/list": {
                user(token);
                String cateId = f.get("cateId");
                JsonArray out = new JsonArray();
                for (JsonElement e : data.getAsJsonArray("products")) {
                    JsonObject o = e.getAsJsonObject().deepCopy();
                    if (!empty(cateId) && !cateId.equals(o.get("cateId").getAsString())) continue;
                    JsonArray images = new JsonArray();
                    for (JsonElement i : o.getAsJsonArray("image")) images.add(baseUrl + i.getAsString());
                    o.add("image", images);
                    out.add(o);
                }
                return out;
            }
            default:
                throw new Reply(1000, "no such call");
        }
    }

    private Object firmware(String pid) {
        for (JsonElement e : data.getAsJsonArray("firmware")) {
            JsonObject o = e.getAsJsonObject();
            if (o.get("pid").getAsString().equals(pid)) {
                Map<String, Object> file = new LinkedHashMap<>();
                file.put("name", o.get("name").getAsString());
                file.put("url", baseUrl + o.get("file").getAsString());
                Map<String, Object> out = new LinkedHashMap<>();
                out.put("firmwareVersion", o.get("version").getAsString());
                out.put("firmwareList", new Object[]{file});
                return out;
            }
        }
        throw new Reply(1000, "no firmware for pid " + pid);
    }

    private Object upload(HttpExchange ex, String contentType) throws IOException {
        user(ex.getRequestHeaders().getFirst("token"));
        int b = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (b < 0) throw new Reply(1020, "no picture");
        try (MultipartReader reader = new MultipartReader(Okio.buffer(Okio.source(ex.getRequestBody())), contentType.substring(b + 9))) {
            MultipartReader.Part part;
            while ((part = reader.nextPart()) != null) {
                String disposition = part.headers().get("Content-Disposition");
                if (disposition != null && disposition.contains("name=\"image\"")) {
                    Buffer bytes = new Buffer();
                    part.body().readAll(bytes);
                    if (bytes.size() == 0) throw new Reply(1020, "no picture");
                    String name = UUID.randomUUID() + ".img";
                    Files.write(new File(uploadDir, name).toPath(), bytes.readByteArray());
                    Map<String, Object> out = new HashMap<>();
                    out.put("path", baseUrl + "uploads/" + name);
                    return out;
                }
            }
        }
        throw new Reply(1020, "no picture");
    }

    private User newUser(String name) {
        User u = new User();
        synchronized (this) {
            u.uid = String.valueOf(nextUid++);
        }
        u.userName = name;
        return u;
    }

    private Map<String, Object> session(User u) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, u.uid);
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("token", token);
        out.put("userInfo", info(u));
        return out;
    }

    private Map<String, Object> info(User u) {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("uid", u.uid);
        out.put("userName", u.userName);
        out.put("nickName", u.nickName);
        out.put("iconUrl", u.iconUrl);
        return out;
    }

    private User user(String token) {
        if (empty(token)) throw new Reply(1002, "token missing");
        String uid = tokens.get(token);
        User u = uid == null ? null : usersByUid.get(uid);
        if (u == null) throw new Reply(1003, "token invalid");
        return u;
    }

    private void checkCode(String phone, String type, String code) {
        Code c = codes.get(phone + "/" + type);
        if (c == null || !c.code.equals(code)) throw new Reply(2009, "wrong code");
        if (Instant.now().getEpochSecond() - c.sentAt > CODE_LIFETIME_S) throw new Reply(2008, "code expired");
        codes.remove(phone + "/" + type);
    }

    private static String need(Map<String, String> f, String name, int code) {
        String v = f.get(name);
        if (empty(v)) throw new Reply(code, name + " missing");
        return v;
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> out = new HashMap<>();
        if (body == null || body.isEmpty()) return out;
        for (String pair : body.split("&")) {
            int i = pair.indexOf('=');
            if (i < 0) continue;
            out.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
        }
        return out;
    }

    private void reply(HttpExchange ex, int code, String message, Object payload) throws IOException {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("errorCode", code);
        out.put("message", message);
        out.put("data", payload);
        send(ex, 200, "application/json; charset=utf-8", gson.toJson(out).getBytes(StandardCharsets.UTF_8));
    }

    private void serveFile(HttpExchange ex, File dir, String name) throws IOException {
        File file = new File(dir, name);
        if (name.contains("/") || name.contains("..") || !file.isFile()) {
            send(ex, 404, "text/plain", new byte[0]);
            return;
        }
        send(ex, 200, name.endsWith(".png") ? "image/png" : "application/octet-stream", Files.readAllBytes(file.toPath()));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }
}
