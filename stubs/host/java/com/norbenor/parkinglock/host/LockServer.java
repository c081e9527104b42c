// Stand-in for the lock server (not to be had here): the five paths of URLConstant on the JDK's
// HttpServer, its members and locks in memory, loaded from stubs/lockserver-data.json.
package com.norbenor.parkinglock.host;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.norbenor.parkinglock.safe.DefaultKey;
import com.norbenor.parkinglock.safe.TokenUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LockServer {

    public static class Lock {
        public long lockId;
        public String lockNo;
        public String lockName;
        public int status;
    }

    public static class Member {
        public String memberId;
        public String phone;
        public List<Lock> locks = new ArrayList<>();
    }

    private static class Data {
        List<Member> members;
    }

    private static final String DATA_FILE = "stubs/lockserver-data.json";
    private static LockServer shared;

    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final Map<String, String> codes = new HashMap<>();
    private final HttpServer server;
    private List<Member> members;

    /**
     * The one server of this process, started on 127.0.0.1 at the first call; the app's
     * BASE_URL (system property parkinglock.base_url) is pointed at it.
     */
    public static synchronized LockServer shared() throws IOException {
        if (shared == null) {
            shared = new LockServer();
            System.setProperty("parkinglock.base_url", shared.baseUrl());
        }
        return shared;
    }

    private LockServer() throws IOException {
        reset();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Back to the data file's members and locks, with no codes sent. */
    public synchronized void reset() throws IOException {
        String json = new String(Files.readAllBytes(Paths.get(DATA_FILE)), StandardCharsets.UTF_8);
        members = gson.fromJson(json, Data.class).members;
        codes.clear();
    }

    /** The last code sent to this phone, as its SMS would show it. */
    public synchronized String sentCode(String phone) {
        return codes.get(phone);
    }

    public synchronized List<Lock> locks() {
        List<Lock> locks = new ArrayList<>();
        for (Member member : members) {
            locks.addAll(member.locks);
        }
        return locks;
    }

    public synchronized Lock lock(long lockId) {
        for (Lock lock : locks()) {
            if (lock.lockId == lockId) {
                return lock;
            }
        }
        return null;
    }

    private Member member(String key, String value) {
        for (Member member : members) {
            if (value != null && value.equals("phone".equals(key) ? member.phone : member.memberId)) {
                return member;
            }
        }
        return null;
    }

    private void handle(HttpExchange exchange) throws IOException {
        JsonObject reply;
        try {
            Map<String, String> params = parseMultipart(exchange);
            String path = exchange.getRequestURI().getPath();
            if (!TokenUtil.checkSign(new DefaultKey(), baseUrl() + path, params)) {
                reply = result("0001", "签名错误");
            } else {
                synchronized (this) {
                    reply = answer(path, params);
                }
            }
        } catch (RuntimeException e) {
            reply = result("0500", "请求错误");
        }
        byte[] body = gson.toJson(reply).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(reply == null ? 404 : 200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JsonObject answer(String path, Map<String, String> params) {
        switch (path) {
            case "/wx/valid/lock/code": {
                String phone = params.get("mobile");
                if (phone == null || !phone.matches("1\\d{10}") || member("phone", phone) == null) {
                    return result("0014", "手机号未注册");
                }
                String code = String.format("%06d", random.nextInt(1000000));
                codes.put(phone, code);
                System.out.println("[lock server] SMS to " + phone + ": verification code " + code);
                return result("0", "验证码已发送");
            }
            case "/lock/login": {
                String phone = params.get("phone");
                String code = codes.get(phone);
                if (code == null || !code.equals(params.get("verifyCode"))) {
                    return result("0012", "验证码错误");
                }
                codes.remove(phone);
                Member member = member("phone", phone);
                JsonObject data = new JsonObject();
                data.addProperty("memberId", member.memberId);
                data.addProperty("phone", member.phone);
                JsonObject reply = result("0", "绑定成功");
                reply.add("data", data);
                return reply;
            }
            case "/lock/getLockList": {
                Member member = member("memberId", params.get("memberId"));
                if (member == null) {
                    return result("0015", "用户不存在");
                }
                JsonObject reply = result("0", "成功");
                reply.add("data", gson.toJsonTree(member.locks));
                return reply;
            }
            case "/lock/update":
            case "/lock/notice": {
                Lock lock = params.get("lockId") == null ? null : lock(Long.parseLong(params.get("lockId")));
                if (lock == null) {
                    return result("0016", "地锁不存在");
                }
                if (path.equals("/lock/update")) {
                    lock.lockName = params.get("lockName");
                } else {
                    lock.status = Integer.parseInt(params.get("status"));
                }
                return result("0", "修改成功");
            }
            default:
                return null;
        }
    }

    private static JsonObject result(String code, String msg) {
        JsonObject reply = new JsonObject();
        reply.addProperty("return_code", code);
        reply.addProperty("return_msg", msg);
        return reply;
    }

    /** The text parts of a multipart/form-data body, by name. */
    private static Map<String, String> parseMultipart(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        if (type == null || !type.contains("boundary=")) {
            return params;
        }
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "").trim();
        for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            int nameAt = part.indexOf("name=\"");
            if (headerEnd < 0 || nameAt < 0 || nameAt > headerEnd) {
                continue;
            }
            String name = part.substring(nameAt + 6, part.indexOf('"', nameAt + 6));
            String value = part.substring(headerEnd + 4);
            params.put(name, value.endsWith("\r\n") ? value.substring(0, value.length() - 2) : value);
        }
        return params;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
